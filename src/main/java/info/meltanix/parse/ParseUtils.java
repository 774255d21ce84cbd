/*
 * Sets up the Parse client once per process from manifest meta-data and, on each initialize call,
 * prompts for a login while no user is logged in. The static dialog field lets later calls see
 * that a prompt is already on screen, and persistentLogin, once cleared by disablePersistentLogin,
 * stops further prompts. Other code reads the login state through isSuccessfulLogin,
 * getCurrentUser and isStaff, which all ask the Parse SDK for its current user.
 */
package info.meltanix.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Sets up Parse from the manifest's meta-data and asks for a login while nobody is logged in.
 */
public class ParseUtils
{
    /**
     * Static, so Parse.initialize runs only on the first initialize call in the process.
     */
    private static boolean initialized = false;
    private static boolean persistentLogin = true;
    /**
     * The last prompt shown, kept so isDialogShowing can stop a second prompt stacking on one
     * already open.
     */
    private static AlertDialog dialog;

    public static void initialize(Activity activity)
    {
        if (!initialized)
        {
            Bundle settings;
            try
            {
                // The application id, client key and server address come from meta-data entries in
                // this app's own manifest.
                settings = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // The app's own package is installed whenever this runs, so a lookup failure is
                // unexpected and becomes an unchecked exception.
                throw new IllegalStateException(e);
            }
            Parse.initialize(new Parse.Configuration.Builder(activity.getApplicationContext())
                    .applicationId(settings.getString("com.parse.APPLICATION_ID"))
                    .clientKey(settings.getString("com.parse.CLIENT_KEY"))
                    .server(settings.getString("com.parse.SERVER_URL"))
                    .build());
            initialized = true;
        }
        // Checked on every call, not only the first, so a later initialize prompts again while
        // nobody is logged in.
        if (persistentLogin && !isSuccessfulLogin() && !isDialogShowing())
        {
            showLoginDialog(activity);
        }
    }

    private static void showLoginDialog(final Activity activity)
    {
        // A null parent inflates the layout alone, since the dialog supplies its own frame.
        final View view = activity.getLayoutInflater().inflate(R.layout.login, null);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.login_title)
                .setIcon(R.drawable.ic_launcher)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // The e-mail is trimmed of surrounding spaces; the password is used
                        // exactly as typed.
                        String email = ((EditText) view.findViewById(R.id.Emails)).getText().toString().trim();
                        String password = ((EditText) view.findViewById(R.id.Password)).getText().toString();
                        int message;
                        try
                        {
                            // On success the SDK makes this user current, which isSuccessfulLogin
                            // then sees; any ParseException, bad credentials included, shows the
                            // invalid-login toast instead.
                            ParseUser.logIn(email, password);
                            message = R.string.successful_login;
                        }
                        catch (ParseException e)
                        {
                            message = R.string.invalid_login;
                        }
                        Toast.makeText(activity.getApplicationContext(), activity.getString(message), Toast.LENGTH_LONG).show();
                    }
                })
                // Cancel leaves the app working with its local styles.
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static boolean isDialogShowing()
    {
        return dialog != null && dialog.isShowing();
    }

    public static boolean isSuccessfulLogin()
    {
        return getCurrentUser() != null;
    }

    public static ParseUser getCurrentUser()
    {
        return ParseUser.getCurrentUser();
    }

    public static boolean isStaff()
    {
        ParseUser user = getCurrentUser();
        // A user row without a true "staff" value counts as non-staff.
        return user != null && user.getBoolean("staff");
    }

    /**
     * Later initialize calls no longer ask for a login.
     */
    public static void disablePersistentLogin()
    {
        persistentLogin = false;
    }
}
