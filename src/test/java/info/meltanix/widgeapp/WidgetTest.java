/*
 * Checks the home-screen widget under Robolectric: WidgetConfiguration storing per-widget style,
 * icon and text-colour choices keyed by widget id and returning its result, WidgetProvider drawing
 * the widget and wiring its tap to Apps, and Apps drawing the chosen style's rings at the stored
 * scale and launching the app in a tapped slot. Widgets are created through the shadow
 * AppWidgetManager, which also returns each widget's drawn view.
 */
package info.meltanix.widgeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sababado.circularview.CircularView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
    private SharedPreferences pref;
    private AppWidgetManager appWidgetManager;

    @Before
    public void setUp()
    {
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        appWidgetManager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Shorthand for the Robolectric shadow, which creates widgets and gives back their drawn
     * views.
     */
    private ShadowAppWidgetManager widgets()
    {
        return shadowOf(appWidgetManager);
    }

    @Test
    public void configurationStoresTheChoicesAndUpdatesTheWidget()
    {
        pref.edit().putString("styles", "untitled#:#work").apply();
        // Creates a widget bound to WidgetProvider and the widget layout, returning its new id.
        int widgetId = widgets().createWidget(WidgetProvider.class, R.layout.widget);
        // The configure intent a launcher sends, carrying the id the activity reads.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfiguration activity = Robolectric.buildActivity(WidgetConfiguration.class, configure).setup().get();

        ((Spinner) activity.findViewById(R.id.Spinner_Styles)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.Spinner_StyleIcons)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.Spinner_StyleTextColors)).setSelection(10);
        // After choosing style 1 ("work"), icon 4 and text colour 10, the button confirms them.
        activity.findViewById(R.id.Button_StyleConfiguration).performClick();
        MainActivityTest.idle(100);

        // Each choice is stored under a key ending in the widget id, so several widgets keep
        // separate settings.
        assertEquals("work", pref.getString("style_" + widgetId, null));
        assertEquals(4, pref.getInt("icon_" + widgetId, -1));
        assertEquals(10, pref.getInt("textColor_" + widgetId, -1));
        // RESULT_OK with the same id tells the host the widget is configured.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        TextView label = widgets().getViewFor(widgetId).findViewById(R.id.widget_text);
        assertEquals("work", label.getText().toString());
        // Text colour choice 10 draws white text, and icon choice 4 the blue background.
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        assertEquals(R.drawable.blue_widgeapp, shadowOf(widgets().getViewFor(widgetId).getBackground()).getCreatedFromResId());

        WidgetConfiguration left = Robolectric.buildActivity(WidgetConfiguration.class, configure).setup().get();
        // Leaving without confirming keeps RESULT_CANCELED, which tells the host not to add the
        // widget.
        left.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }

    @Test
    public void unconfiguredWidgetIsGreyAndItsTapOpensApps()
    {
        int widgetId = widgets().createWidget(WidgetProvider.class, R.layout.widget);
        View widget = widgets().getViewFor(widgetId);
        TextView label = widget.findViewById(R.id.widget_text);

        // With no stored settings the widget shows an empty label, light grey text (192, 192, 192)
        // and the light grey background.
        assertEquals("", label.getText().toString());
        assertEquals(Color.rgb(192, 192, 192), label.getCurrentTextColor());
        assertEquals(R.drawable.lightgray_widgeapp, shadowOf(widget.getBackground()).getCreatedFromResId());

        widget.performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The widget id is part of the action string, so the action alone tells Apps which widget
        // was tapped.
        assertEquals("info.meltanix.widgeapp.CLICKED_" + widgetId, tap.getAction());
        assertEquals(Apps.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void appsShowsTheRingsAtTheStoredScaleAndStartsApps()
    {
        MainActivityTest.installLauncherApp("com.example.alpha", "Alpha");
        // A market-scheme VIEW filter on alpha gives the store intent a target once activity
        // checks are turned on below.
        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addCategory(Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.alpha", "com.example.alpha.Main"), store);
        // Widget 7 uses "work" at scale 1.5 with layer 2 on; slot 0 holds alpha, slot 1 an app
        // that is not installed, and slots 2 and 3 are empty.
        pref.edit().putString("style_7", "work").putBoolean("layer2_work", true).putFloat("scale_7", 1.5f)
                .putString("packages_1_work", "com.example.alpha:com.example.alpha.Main,com.example.gone:com.example.gone.Main,0,0").apply();
        // The action suffix 7 selects that widget's stored settings.
        Apps activity = Robolectric.buildActivity(Apps.class, new Intent(WidgetProvider.ACTION_WIDGET_CLICKED + 7)).setup().get();
        MainActivityTest.idle(100);
        RelativeLayout rings = activity.findViewById(R.id.widget_layout);

        // Two rings, for layers 1 and 2.
        assertEquals(2, rings.getChildCount());
        // At scale 1.5 a marker's radius is 30 * 1.5 = 45.
        assertEquals(45.f, ((CircularView) rings.getChildAt(0)).getMarker(0).getRadius(), 0.01f);
        // The ad container holds exactly one ad view.
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.DfpAD)).getChildCount());
        assertTrue(((RelativeLayout) activity.findViewById(R.id.DfpAD)).getChildAt(0) instanceof PublisherAdView);

        ((Spinner) activity.findViewById(R.id.SpinnerScales)).setSelection(0);
        MainActivityTest.idle(100);
        assertEquals(1.f, pref.getFloat("scale_7", 0), 0.001f);
        assertEquals(30.f, ((CircularView) rings.getChildAt(0)).getMarker(0).getRadius(), 0.01f);

        MainActivityTest.tap(rings, (CircularView) rings.getChildAt(0), 2);
        // An empty slot starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        MainActivityTest.tap(rings, (CircularView) rings.getChildAt(0), 0);
        assertEquals("com.example.alpha.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // From here, starting an activity that nothing resolves throws, as it would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivityTest.tap(rings, (CircularView) rings.getChildAt(0), 1);
        // For a missing app the screen shows a toast, opens the store page for that package and
        // then closes.
        assertEquals(activity.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.example.gone", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
