/*
 * Reads a widget id from an intent, giving INVALID_APPWIDGET_ID when it is absent, and converts
 * density-independent pixels to pixels.
 */
package info.meltanix.core.essentials;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class UIEssentialsAndroid
{
    public static int getWidgetID(Intent intent)
    {
        return intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public static float dpToPx(Context context, float dp)
    {
        // Scales by screen density, e.g. 10 dp at density 2.0 gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
