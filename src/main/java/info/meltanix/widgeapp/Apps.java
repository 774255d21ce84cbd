/*
 * Shows the app launcher opened by tapping a home-screen widget. It reads the widget's style and
 * scale from default shared preferences, draws one ring of app icons for each enabled layer, and
 * starts the app whose icon is tapped. onCreate parses the widget ID from the intent action, loads
 * the style and scale, then calls drawWA, which gets each layer's icons from getAppIcons and hands
 * them to CircularViewAdapter. Picking a scale in the spinner stores it under the widget's key and
 * redraws every ring. A banner ad is added unless SystemEssentialsAndroid.isAdFree reports true,
 * and destroyAd releases it in onDestroy.
 */
package info.meltanix.widgeapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sababado.circularview.CircularView;
import com.sababado.circularview.Marker;

import info.meltanix.core.essentials.SystemEssentialsAndroid;

public class Apps extends Activity
{
    /**
     * Widget ID taken from the launch intent's action, kept as a string and used as the suffix of
     * the per-widget preference keys.
     */
    private String widgetID;
    /**
     * Style name chosen for this widget; drawWA uses it as the suffix of the layer and package
     * keys it reads.
     */
    private String style;
    /**
     * Size factor passed to every CircularView and adapter; it is 1.0 when no scale has been
     * stored.
     */
    private float scale;
    private Spinner spinnerScales;
    private SharedPreferences pref;
    private PublisherAdView adView;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps);

        // Darkens the parent of the window's title view, but only when the window has one.
        final View titleView = getWindow().findViewById(android.R.id.title);
        if (titleView != null)
        {
            final ViewParent parent = titleView.getParent();
            if (parent != null && parent instanceof View)
            {
                ((View) parent).setBackgroundColor(Color.DKGRAY);
            }
        }

        // The action is WidgetProvider.ACTION_WIDGET_CLICKED plus the widget ID, e.g.
        // "info.meltanix.widgeapp.CLICKED_42" gives "42". Index 1 is only right while the
        // prefix has exactly one underscore.
        widgetID = getIntent().getAction().split("_")[1];
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both keys are per widget, so a widget that was never configured gets style "untitled"
        // and scale 1.0.
        style = pref.getString("style_" + widgetID, "untitled");
        scale = pref.getFloat("scale_" + widgetID, 1.f);

        spinnerScales = (Spinner) findViewById(R.id.SpinnerScales);

        // Turns the scale into a spinner index as scale*10-10, so 1.0 selects entry 0 and 1.5
        // selects entry 5.
        spinnerScales.setSelection((int) (scale * 10.f - 10));
        setTitle("WidgeApp: " + style);

        drawWA();

        spinnerScales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Drops the entry's first character, then parses, so "x1.5" becomes 1.5.
                scale = Float.parseFloat(((String) spinnerScales.getSelectedItem()).substring(1));
                // Saves the new scale under this widget's key so the next launch restores it, then
                // redraws all rings at that size.
                SharedPreferences.Editor editor = pref.edit();
                editor.putFloat("scale_" + widgetID, scale);
                editor.apply();
                drawWA();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    
        // The ad view is only created here, so adView stays null when the app is ad-free, and
        // destroyAd relies on that.
        if (!SystemEssentialsAndroid.isAdFree(this))
        {
            // Create a View
            adView = new PublisherAdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSizes(AdSize.SMART_BANNER);
            
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.DfpAD);
            relativeLayout.addView(adView);

            adView.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the ad before the activity is torn down; nothing happens when no ad was
        // created.
        destroyAd();
        super.onDestroy();
    }

    private void destroyAd()
    {
        if (adView != null)
        {
            // Detaches the ad from its layout before destroying it.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null)
            {
                parent.removeView(adView);
            }

            adView.destroy();
        }
    }

    /**
     * Returns one icon per entry, in the same order, so position i of a ring matches packages[i].
     * Each entry is "package:activity", and "0" or null marks an empty slot that gets null_icon.
     * An entry whose activity can't be resolved, or that lacks the ':' part and so throws, yields
     * null, which CircularViewAdapter shows as not_found.
     */
    private Drawable[] getAppIcons(String[] packages)
    {
        Drawable[] res = new Drawable[packages.length];

        for (int i = 0; i < res.length; i++)
        {
            if (packages[i] == null || packages[i].equals("0"))
            {
                @SuppressWarnings("deprecation")
                Drawable temp = getResources().getDrawable(R.drawable.null_icon);
                res[i] = temp;
            }
            else
            {
                try
                {
                    Intent mainIntent = new Intent().setComponent(new ComponentName(packages[i].split(":")[0], packages[i].split(":")[1]));
                    ResolveInfo info = getPackageManager().resolveActivity(mainIntent, 0);
                    if (info == null)
                    {
                        res[i] = null;
                    }
                    else
                    {
                        res[i] = info.loadIcon(getPackageManager());
                    }
                }
                catch (Exception e)
                {
                    res[i] = null;
                }
            }
        }

        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.apps, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being shown, even though onCreateOptionsMenu
        // inflates it.
        return false;
    }

    /**
     * Rebuilds the rings from scratch. It removes the old views, then adds one CircularView per
     * enabled layer, all stacked in the same layout and sharing one full-size params object. Layer
     * 1 is on by default and layers 2 to 4 are off.
     */
    private void drawWA()
    {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.widget_layout);
        layout.removeAllViews();

        boolean[] layer = new boolean[] {
                pref.getBoolean("layer1_" + style, true), pref.getBoolean("layer2_" + style, false), pref.getBoolean("layer3_" + style, false),
                pref.getBoolean("layer4_" + style, false)
        };

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BASELINE, R.id.empty_view);

        // Layer n, counted from 1, holds 4n slots to match CircularViewAdapter's count, and its
        // default list is 4n zeros, so layer 3 gets twelve empty slots.
        for (int i = 0; i < 4; i++)
            if (layer[i])
            {
                String def;
                if (i == 0)
                {
                    def = "0,0,0,0";
                }
                else if (i == 1)
                {
                    def = "0,0,0,0,0,0,0,0";
                }
                else if (i == 2)
                {
                    def = "0,0,0,0,0,0,0,0,0,0,0,0";
                }
                else
                {
                    def = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
                }

                // Read as a comma-separated list from packages_<layer>_<style>. It is final
                // because the click listener below indexes it by marker position.
                final String[] packages = pref.getString("packages_" + (i + 1) + "_" + style, def).split(",");

                CircularView circularView = new CircularView(this, i + 1, scale);
                circularView.setBackgroundColor(Color.TRANSPARENT);
                circularView.setLayoutParams(params);

                CircularViewAdapter adapter = new CircularViewAdapter(getApplicationContext(), i + 1, getAppIcons(packages), scale);
                circularView.setAdapter(adapter);
                circularView.setOnCircularViewObjectClickListener(new CircularView.OnClickListener()
                {
                    @Override
                    public void onClick(CircularView view)
                    {
                    }

                    @Override
                    public void onMarkerClick(CircularView view, Marker marker, int position)
                    {
                        // Tapping an empty slot does nothing.
                        if (packages[position].equals("0"))
                        {
                            return;
                        }

                        try
                        {
                            ComponentName component = new ComponentName(packages[position].split(":")[0], packages[position].split(":")[1]);

                            System.out.println("NAME: " + component);

                            // Starts the chosen component as a launcher entry in a new task.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setComponent(component);
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            // When the component can't be parsed or started, this tells the user
                            // and tries to open the store listing for the package part. It ignores
                            // any failure of that too, then closes this activity.
                            Toast.makeText(Apps.this, getString(R.string.app_not_found), Toast.LENGTH_LONG).show();

                            Intent applicStore = new Intent(Intent.ACTION_VIEW);
                            applicStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            applicStore.setData(Uri.parse("market://details?id=" + packages[position].split(":")[0]));

                            try
                            {
                                startActivity(applicStore);
                            }
                            catch (Exception f)
                            {

                            }

                            finish();
                        }
                    }
                });

                layout.addView(circularView);
            }
    }
}
