/*
 * Draws each home-screen widget from its saved settings: a background drawable and a text color
 * picked by index, the style name as the label, and a tap action that opens Apps for that widget.
 * onUpdate loads the default shared preferences into pref, which getColor and getBackground then
 * read. Those two must therefore run only after onUpdate has set pref. Settings are keyed by
 * widget ID, as WidgetConfiguration writes them.
 */
package info.meltanix.widgeapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider
{
    private SharedPreferences pref;
    /**
     * Each widget's click action is this prefix with the widget ID appended.
     */
    public static final String ACTION_WIDGET_CLICKED = "info.meltanix.widgeapp.CLICKED_";
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        
        for (int i = 0; i < appWidgetIds.length; ++i)
        {
            int appWidgetId = appWidgetIds[i];
            
            Intent intent = new Intent(context, Apps.class);
            // A distinct action per widget makes each PendingIntent distinct even though they
            // share request code 0, so every widget opens Apps with its own ID.
            intent.setAction(ACTION_WIDGET_CLICKED + appWidgetId);
            
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setOnClickPendingIntent(R.id.widget_frame, pendingIntent);
            views.setInt(R.id.widget_frame, "setBackgroundResource", getBackground(appWidgetId));
            views.setTextColor(R.id.widget_text, getColor(appWidgetId));
            // A widget that has no saved style shows an empty label.
            views.setTextViewText(R.id.widget_text, pref.getString("style_" + appWidgetId, ""));
            
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
    
    /**
     * Maps the stored textColor index to an RGB color. An unset value means 9, light gray
     * (192,192,192), and any index outside 0 to 10 falls through to the case-0 red (252,60,65).
     */
    private int getColor(int ID)
    {
        switch (pref.getInt("textColor_" + ID, 9))
        {
            case 1:
                return Color.rgb(240, 159, 82);
                
            case 2:
                return Color.rgb(255, 255, 77);
                
            case 3:
                return Color.rgb(114, 189, 108);
                
            case 4:
                return Color.rgb(84, 171, 249);
                
            case 5:
                return Color.rgb(82, 80, 179);
                
            case 6:
                return Color.rgb(150, 69, 230);
                
            case 7:
                return Color.rgb(0, 0, 0);
                
            case 8:
                return Color.rgb(131, 131, 131);
                
            case 9:
                return Color.rgb(192, 192, 192);
                
            case 10:
                return Color.rgb(255, 255, 255);
                
            default:
            case 0:
                return Color.rgb(252, 60, 65);
        }
    }
    
    /**
     * Uses the same index scheme as getColor to pick the background drawable. An unset value gives
     * lightgray_widgeapp and out-of-range values give red_widgeapp.
     */
    private int getBackground(int ID)
    {
        switch (pref.getInt("icon_" + ID, 9))
        {
            case 1:
                return R.drawable.orange_widgeapp;
                
            case 2:
                return R.drawable.yellow_widgeapp;
                
            case 3:
                return R.drawable.green_widgeapp;
                
            case 4:
                return R.drawable.blue_widgeapp;
                
            case 5:
                return R.drawable.indigo_widgeapp;
                
            case 6:
                return R.drawable.purple_widgeapp;
                
            case 7:
                return R.drawable.black_widgeapp;
                
            case 8:
                return R.drawable.darkgray_widgeapp;
                
            case 9:
                return R.drawable.lightgray_widgeapp;
                
            case 10:
                return R.drawable.white_widgeapp;
                
            default:
            case 0:
                return R.drawable.red_widgeapp;
        }
    }
}
