/*
 * Queries the package manager: getInstalledActivities lists launchable activities, and isAdFree
 * tests whether the unlock package is present and signed like this app.
 */
package info.meltanix.core.essentials;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class SystemEssentialsAndroid
{
    /**
     * The separate unlock package whose presence makes the app ad-free.
     */
    private static final String AD_FREE_PACKAGE = "info.meltanix.widgeapp.adfree";

    public static List<ResolveInfo> getInstalledActivities(Context context)
    {
        // Matches activities that declare ACTION_MAIN with CATEGORY_LAUNCHER, the entries a home
        // screen shows; flags 0 adds no extra filtering.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean isAdFree(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        // SIGNATURE_MATCH needs both packages installed with matching certificates, so a missing
        // or differently signed unlock package gives false.
        return packageManager.checkSignatures(context.getPackageName(), AD_FREE_PACKAGE) == PackageManager.SIGNATURE_MATCH;
    }
}
