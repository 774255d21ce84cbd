package info.meltanix.core.essentials;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class UIEssentialsAndroid
{
    public static int getWidgetID(Intent intent)
    {
        if (intent == null || intent.getExtras() == null)
        {
            return AppWidgetManager.INVALID_APPWIDGET_ID;
        }
        return intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public static float dpToPx(Context context, float dp)
    {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
