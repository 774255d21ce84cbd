/*
 * Runs MainActivity under Robolectric with the login prompt cancelled, so the checks cover local
 * behaviour: styles kept as a "#:#"-joined preference with per-style keys layerN_<style> and
 * packages_N_<style>, a ring of 4 * N app slots drawn for each enabled layer N, the app chooser,
 * the store links, the rating prompt and the exit interstitial. The static idle, tap and
 * installLauncherApp helpers are also used by CloudTest and WidgetTest.
 */
package info.meltanix.widgeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;

import com.sababado.circularview.CircularView;
import com.sababado.circularview.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private SharedPreferences pref;

    @Before
    public void setUp()
    {
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the screen as the launcher does and leaves the login prompt, so the app works locally.
     */
    static ActivityController<MainActivity> start()
    {
        // setup runs create, start and resume and may show the login prompt; Cancel dismisses it,
        // and a missing or closed dialog is left alone.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog login = ShadowDialog.getLatestDialog();
        if (login != null && login.isShowing())
        {
            ((AlertDialog) login).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        // Lets posted UI work, such as spinner selection callbacks, run before the test looks at
        // the screen.
        idle(200);
        return controller;
    }

    static void idle(long milliseconds)
    {
        // Runs main-looper tasks that fall due within the given time, moving the clock on; idle(0)
        // runs only tasks already due.
        ShadowLooper.idleMainLooper(milliseconds, TimeUnit.MILLISECONDS);
    }

    static void tap(RelativeLayout rings, CircularView ring, int position)
    {
        // The marker's own coordinates give the touch point.
        Marker marker = ring.getMarker(position);
        long now = SystemClock.uptimeMillis();
        // Both events go to the layout that holds the rings, so normal touch dispatch decides
        // which ring gets them; down and up 50 ms apart make a short tap.
        rings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, marker.getX(), marker.getY(), 0));
        rings.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, marker.getX(), marker.getY(), 0));
    }

    private static int ringCount(MainActivity activity)
    {
        // One child view per enabled layer's ring.
        return ((RelativeLayout) activity.findViewById(R.id.CircularViewPreview)).getChildCount();
    }

    private static AlertDialog latestDialog()
    {
        // Robolectric's most recently created dialog, cast so its buttons and list can be reached.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensWithTitleBarSpinnerAndFirstRing()
    {
        MainActivity activity = start().get();

        // The title icon is found through the window, which covers the title area as well as the
        // content view.
        assertNotNull(activity.getWindow().findViewById(R.id.title_icon));
        Spinner spinner = activity.findViewById(R.id.Spinner_Styles);
        // With no stored styles the only style is "untitled" with just layer 1 on, giving one ring
        // of 4 slots.
        assertEquals("untitled", spinner.getSelectedItem());
        RelativeLayout preview = activity.findViewById(R.id.CircularViewPreview);
        assertEquals(1, preview.getChildCount());
        assertEquals(4, ((CircularView) preview.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void addsStylesByOkAndByDoneAndRefusesDuplicates()
    {
        MainActivity activity = start().get();
        Spinner spinner = activity.findViewById(R.id.Spinner_Styles);

        activity.findViewById(R.id.ImageButton_AddStyle).performClick();
        ((EditText) shadowOf(latestDialog()).getView()).setText("work");
        // The OK path stores the joined list and selects the new style.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("untitled#:#work", pref.getString("styles", null));
        assertEquals("work", spinner.getSelectedItem());

        activity.findViewById(R.id.ImageButton_AddStyle).performClick();
        EditText input = (EditText) shadowOf(latestDialog()).getView();
        input.setText("home");
        // The keyboard's Done action is the second way to confirm, and it also closes the dialog.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
        assertEquals("untitled#:#work#:#home", pref.getString("styles", null));
        assertEquals("home", spinner.getSelectedItem());
        assertFalse(latestDialog().isShowing());

        activity.findViewById(R.id.ImageButton_AddStyle).performClick();
        ((EditText) shadowOf(latestDialog()).getView()).setText("work");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // A name already present is refused with a toast and leaves the stored list untouched.
        assertEquals(activity.getString(R.string.style_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("untitled#:#work#:#home", pref.getString("styles", null));
    }

    @Test
    public void removesStyleWithItsKeysButKeepsTheLastOne()
    {
        // A second style with a layer flag and a slot list, so removing it must also delete those
        // keys.
        pref.edit().putString("styles", "untitled#:#work").putBoolean("layer2_work", true).putString("packages_1_work", "a:b,0,0,0").apply();
        MainActivity activity = start().get();
        Spinner spinner = activity.findViewById(R.id.Spinner_Styles);
        // Index 1 selects "work"; the idle lets the selection take effect.
        spinner.setSelection(1);
        idle(100);

        activity.findViewById(R.id.ImageButton_RemoveStyle).performClick();
        // Confirms removal in the dialog the remove button opened.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("untitled", pref.getString("styles", null));
        assertFalse(pref.contains("layer2_work"));
        assertFalse(pref.contains("packages_1_work"));

        Dialog confirmation = latestDialog();
        activity.findViewById(R.id.ImageButton_RemoveStyle).performClick();
        assertEquals(activity.getString(R.string.one_style_required), ShadowToast.getTextOfLatestToast());
        // The same dialog object as before means no new confirmation appeared once only one style
        // remained.
        assertTrue(confirmation == ShadowDialog.getLatestDialog());
        assertEquals("untitled", pref.getString("styles", null));
    }

    @Test
    public void selectingAStyleShowsItsLayers()
    {
        // For "work", layer 1 off and layers 3 and 4 on: two rings, of 4 * 3 = 12 and 4 * 4 = 16
        // slots.
        pref.edit().putString("styles", "untitled#:#work").putBoolean("layer1_work", false).putBoolean("layer3_work", true).putBoolean("layer4_work", true).apply();
        MainActivity activity = start().get();

        ((Spinner) activity.findViewById(R.id.Spinner_Styles)).setSelection(1);
        idle(100);

        assertFalse(((ToggleButton) activity.findViewById(R.id.ToggleButton_Layer1)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.ToggleButton_Layer4)).isChecked());
        RelativeLayout preview = activity.findViewById(R.id.CircularViewPreview);
        assertEquals(2, preview.getChildCount());
        assertEquals(12, ((CircularView) preview.getChildAt(0)).getAdapter().getCount());
        assertEquals(16, ((CircularView) preview.getChildAt(1)).getAdapter().getCount());
    }

    @Test
    public void togglingLayersStoresTheFlagAndRedraws()
    {
        MainActivity activity = start().get();

        // A click stores the layerN_untitled flag and redraws at once, with no idle needed.
        activity.findViewById(R.id.ToggleButton_Layer2).performClick();
        activity.findViewById(R.id.ToggleButton_Layer3).performClick();
        assertTrue(pref.getBoolean("layer2_untitled", false));
        // Layers 1 to 3 on give three rings.
        assertEquals(3, ringCount(activity));

        activity.findViewById(R.id.ToggleButton_Layer1).performClick();
        assertFalse(pref.getBoolean("layer1_untitled", true));
        assertEquals(2, ringCount(activity));
    }

    static void installLauncherApp(String packageName, String label)
    {
        // A bare activity under the given package with a fixed label, which loadLabel returns.
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = packageName + ".Main";
        info.nonLocalizedLabel = label;
        ComponentName component = new ComponentName(packageName, info.name);
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // MAIN with LAUNCHER is what getInstalledActivities queries, so the app shows up in the
        // chooser.
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void fillsAndClearsASlotFromTheSortedAppList()
    {
        installLauncherApp("com.example.zeta", "Zeta");
        installLauncherApp("com.example.alpha", "Alpha");
        // Turns layer 2 on so the preview has a second ring, of 8 slots.
        pref.edit().putBoolean("layer2_untitled", true).apply();
        MainActivity activity = start().get();
        RelativeLayout preview = activity.findViewById(R.id.CircularViewPreview);

        // Tapping slot 2 of the first ring opens the app chooser.
        tap(preview, (CircularView) preview.getChildAt(0), 2);
        AlertDialog chooser = latestDialog();
        ListView list = chooser.getListView();
        assertTrue(list.getAdapter() instanceof AppSelectionAdapter);
        int alpha = -1;
        int zeta = -1;
        // Finds each label's row wherever it sits; Zeta, registered first, must still come after
        // Alpha.
        for (int position = 0; position < list.getAdapter().getCount(); position++)
        {
            String label = ((android.widget.TextView) list.getAdapter().getView(position, null, list)).getText().toString();
            if (label.equals("Alpha")) alpha = position;
            if (label.equals("Zeta")) zeta = position;
        }
        assertTrue(alpha >= 0 && zeta > alpha);
        shadowOf(chooser).clickOnItem(alpha);
        idle(100);
        // A chosen app is stored as "package:activity" in its slot of the comma list, which keeps
        // the ring's 4 entries.
        assertEquals("com.example.alpha:com.example.alpha.Main", pref.getString("packages_1_untitled", "").split(",")[2]);
        assertEquals(4, pref.getString("packages_1_untitled", "").split(",").length);

        preview = activity.findViewById(R.id.CircularViewPreview);
        tap(preview, (CircularView) preview.getChildAt(0), 2);
        // The neutral button empties the slot, writing "0".
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertEquals("0", pref.getString("packages_1_untitled", "").split(",")[2]);

        // A layer with no stored list keeps its own slot count: 4 * n.
        preview = activity.findViewById(R.id.CircularViewPreview);
        // Ring index 1 is layer 2, and its slot 5 exists only in an 8-slot ring.
        tap(preview, (CircularView) preview.getChildAt(1), 5);
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        // Clearing writes a full 8-entry list, and the redrawn ring shows 8 slots.
        assertEquals(8, pref.getString("packages_2_untitled", "").split(",").length);
        assertEquals(8, ((CircularView) ((RelativeLayout) activity.findViewById(R.id.CircularViewPreview)).getChildAt(1)).getAdapter().getCount());
    }

    @Test
    public void titleBarOpensTheStorePages()
    {
        MainActivity activity = start().get();

        // The title icon opens this app's store page and the website button the publisher's store
        // search; each is read back as the data of the next started activity.
        activity.getWindow().findViewById(R.id.title_icon).performClick();
        assertEquals("market://details?id=info.meltanix.widgeapp", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.getWindow().findViewById(R.id.title_bar_website).performClick();
        assertEquals("market://search?q=pub:examplepublisher", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptComesOnTheSeventhRunUnlessTheScreenWasLeft()
    {
        // Each start adds one to runCount, so 5 becomes 6 on this run.
        pref.edit().putInt("runCount", 5).apply();
        ActivityController<MainActivity> sixth = start();
        assertEquals(6, pref.getInt("runCount", 0));
        sixth.pause().stop().destroy();

        ActivityController<MainActivity> seventh = start();
        Dialog before = ShadowDialog.getLatestDialog();
        // On the seventh run the rating dialog appears after a delay of at most 3.5 seconds.
        idle(3500);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating != before && rating.isShowing());
        // With no store app installed, "yes" must not crash the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((AlertDialog) rating).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        seventh.pause().stop().destroy();

        // Back to 6, so the next start is the seventh run again.
        pref.edit().putInt("runCount", 6).apply();
        // Pausing at once, before the delay runs out, must keep the rating dialog from showing.
        start().pause();
        before = ShadowDialog.getLatestDialog();
        idle(3500);
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialComesOnExitFromTheFourthRunOnceADay()
    {
        // 2 becomes 3 on this start, one short of the run that shows an interstitial on exit.
        pref.edit().putInt("runCount", 2).apply();
        start().pause().stop().destroy();
        assertFalse(pref.contains("InterstitialLastRun"));

        // The fourth run's exit records when the interstitial was shown.
        start().pause().stop().destroy();
        long shown = pref.getLong("InterstitialLastRun", 0);
        assertTrue(System.currentTimeMillis() - shown < 60000);

        // A time one second older is still well within a day, so the fifth exit must leave it
        // unchanged.
        pref.edit().putLong("InterstitialLastRun", shown - 1000).apply();
        start().pause().stop().destroy();
        assertEquals(shown - 1000, pref.getLong("InterstitialLastRun", 0));
    }
}
