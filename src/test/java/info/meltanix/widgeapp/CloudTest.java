/*
 * Drives MainActivity through Robolectric against a live Parse Server: each test signs up a fresh
 * user over REST, logs in through the app's own prompt, then checks the login state, the per-user
 * cloud row of style settings and the last-sync time. Cloud saves and reads finish off the UI
 * thread, so their results are awaited by polling the main looper for the expected toast. Each
 * test ends with a logout so the next one meets the login prompt again.
 */
package info.meltanix.widgeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import info.meltanix.parse.ParseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs against the Parse Server that server/start starts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest
{
    /**
     * The app's default shared preferences, where the tests seed and read styles, layer flags,
     * slot lists, run counts and the sync time.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception
    {
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // ParseUtils keeps its prompt state for the whole process, which here spans all tests.
        java.lang.reflect.Field persistentLogin = ParseUtils.class.getDeclaredField("persistentLogin");
        // Reflection because the field is private; a test that left it false would stop the prompt
        // that startAndLogIn expects.
        persistentLogin.setAccessible(true);
        persistentLogin.set(null, true);
    }

    @After
    public void logOut()
    {
        // Clears the Parse current user so the next test starts logged out and gets the prompt.
        ParseUser.logOut();
    }

    /**
     * Signs a user up through the server's REST API and gives back the e-mail it logs in with.
     */
    private static String createUser(String password, boolean staff) throws Exception
    {
        // nanoTime makes each address unique, so repeated runs against the same server do not
        // collide with users signed up earlier.
        String email = "user" + System.nanoTime() + "@example.com";
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/users").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Parse-Application-Id", "widgeapp");
        connection.setRequestProperty("X-Parse-Client-Key", "widgeapp-client-key");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = connection.getOutputStream())
        {
            // The e-mail doubles as the username the app logs in with, and staff becomes the
            // column that isStaff reads.
            body.write(("{\"username\":\"" + email + "\",\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"staff\":" + staff + "}").getBytes(StandardCharsets.UTF_8));
        }
        // 201 is the REST reply for a created user; any other code fails the test here.
        assertEquals(201, connection.getResponseCode());
        return email;
    }

    /**
     * Waits for the toast of the cloud work that MainActivity runs off the UI thread.
     */
    private static void awaitToast(int text) throws InterruptedException
    {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // Up to 100 rounds of 50 ms, about five seconds, each also idling the main looper so a
        // toast posted from background work gets shown.
        for (int tries = 0; tries < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); tries++)
        {
            Thread.sleep(50);
            MainActivityTest.idle(0);
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // Clears the toast so a later awaitToast cannot pass on this same one.
        ShadowToast.reset();
    }

    private static ActivityController<MainActivity> startAndLogIn(String email, String password)
    {
        // setup runs create, start and resume, which shows the login prompt since nobody is logged
        // in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both the dialog shadow and ParseUtils must agree the prompt is up before anything is
        // typed.
        assertTrue(login.isShowing() && ParseUtils.isDialogShowing());
        ((EditText) login.findViewById(R.id.Emails)).setText(email);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the OK click.
        MainActivityTest.idle(200);
        return controller;
    }

    @Test
    public void goodCredentialsLogIn() throws Exception
    {
        String email = createUser("secret", false);
        MainActivity activity = startAndLogIn(email, "secret").get();

        assertEquals(activity.getString(R.string.successful_login), ShadowToast.getTextOfLatestToast());
        assertTrue(ParseUtils.isSuccessfulLogin());
        // The username equals the e-mail because createUser sets both to the same value.
        assertEquals(email, ParseUtils.getCurrentUser().getUsername());
    }

    @Test
    public void badCredentialsAreRefusedAndThePromptStopsAfterAPause() throws Exception
    {
        String email = createUser("secret", false);
        ActivityController<MainActivity> controller = startAndLogIn(email, "wrong");

        assertEquals(controller.get().getString(R.string.invalid_login), ShadowToast.getTextOfLatestToast());
        assertFalse(ParseUtils.isSuccessfulLogin());
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // The identity check shows that a pause and resume after the failed login brings up no new
        // prompt.
        controller.pause().resume();
        assertTrue(login == ShadowDialog.getLatestDialog());
    }

    @Test
    public void pauseSavesTheStylesInTheUsersRow() throws Exception
    {
        // Seeds a second style with a layer flag and a slot list, so the saved row must carry keys
        // named after that style.
        pref.edit().putString("styles", "untitled#:#work").putBoolean("layer2_work", true).putString("packages_1_work", "a:b,0,0,0").apply();
        ActivityController<MainActivity> controller = startAndLogIn(createUser("secret", false), "secret");

        controller.pause();
        // The pause starts the cloud save off the UI thread; the toast marks its end.
        awaitToast(R.string.SAVED_TO_CLOUD);

        ParseObject row = ParseQuery.getQuery("WidgeApp").whereEqualTo("user", ParseUser.getCurrentUser()).getFirst();
        assertEquals("untitled#:#work", row.getString("styles"));
        assertTrue(row.getBoolean("layer2_work"));
        assertEquals("a:b,0,0,0", row.getString("packages_1_work"));
        // lastSync holds the server's update time of the row, not a local clock reading.
        assertEquals(row.getUpdatedAt().getTime(), pref.getLong("lastSync", 0));
    }

    @Test
    public void resumeReadsBackANewerServerCopyOnly() throws Exception
    {
        ActivityController<MainActivity> controller = startAndLogIn(createUser("secret", false), "secret");
        controller.pause();
        awaitToast(R.string.SAVED_TO_CLOUD);
        ParseObject row = ParseQuery.getQuery("WidgeApp").whereEqualTo("user", ParseUser.getCurrentUser()).getFirst();
        // Editing and saving the row on the server makes its update time newer than the stored
        // lastSync.
        row.put("styles", "cloud");
        row.put("layer1_cloud", false);
        row.put("layer4_cloud", true);
        row.put("packages_4_cloud", "x:y,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        row.save();

        // The resume sees the newer server copy and replaces the local styles, flags and slot
        // lists, then reselects the style in the spinner.
        controller.resume();
        awaitToast(R.string.RETRIEVED_FROM_CLOUD);
        assertEquals("cloud", pref.getString("styles", null));
        assertTrue(pref.getBoolean("layer4_cloud", false));
        assertEquals("x:y,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0", pref.getString("packages_4_cloud", null));
        assertEquals("cloud", ((Spinner) controller.get().findViewById(R.id.Spinner_Styles)).getSelectedItem());

        // This save sets lastSync to the row's fresh update time, so the server copy is no longer
        // newer.
        controller.pause();
        awaitToast(R.string.SAVED_TO_CLOUD);
        pref.edit().putBoolean("layer4_cloud", false).apply();
        controller.resume();
        // With no toast to wait for, a fixed pause gives any background read a chance to run
        // before the checks.
        Thread.sleep(500);
        MainActivityTest.idle(100);
        assertNotEquals(controller.get().getString(R.string.RETRIEVED_FROM_CLOUD), ShadowToast.getTextOfLatestToast());
        // The local change survives because nothing was read back.
        assertFalse(pref.getBoolean("layer4_cloud", true));
    }

    @Test
    public void staffGetNoInterstitial() throws Exception
    {
        // runCount 5 puts this exit past the fourth run, from which a non-staff user gets an
        // interstitial on exit.
        pref.edit().putInt("runCount", 5).apply();
        ActivityController<MainActivity> controller = startAndLogIn(createUser("secret", true), "secret");

        assertTrue(ParseUtils.isStaff());
        controller.pause().stop().destroy();
        // No recorded interstitial time means the staff user saw none; the save toast from the
        // pause is awaited last.
        assertFalse(pref.contains("InterstitialLastRun"));
        awaitToast(R.string.SAVED_TO_CLOUD);
    }
}
