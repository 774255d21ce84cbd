/*
 * Configuration screen for a newly placed widget: the user picks a style, a background icon index
 * and a text color index. These are saved under the widget's ID for WidgetProvider and Apps to
 * read. Style names come from the "styles" preference split on "#:#", giving just "untitled" when
 * none are stored. Pressing OK saves the choices, reports success with the widget ID, asks
 * WidgetProvider to redraw that widget and closes the screen.
 */
package info.meltanix.widgeapp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import info.meltanix.core.essentials.UIEssentialsAndroid;

public class WidgetConfiguration extends Activity
{
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Button button_OK;
    private Spinner spinner_Styles;
    private Spinner spinner_StyleIcons;
    private Spinner spinner_StyleTextColors;
    
    private String[] styles;
    
    private int widgetID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        widgetID = UIEssentialsAndroid.getWidgetID(getIntent());
        // Set first so that leaving without pressing OK returns RESULT_CANCELED, which tells the
        // launcher not to add the widget.
        setResult(RESULT_CANCELED);
        
        setContentView(R.layout.widget_configuration);
        
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();
        
        styles = pref.getString("styles", "untitled").split("#:#");
        
        button_OK = (Button) findViewById(R.id.Button_StyleConfiguration);
        spinner_Styles = (Spinner) findViewById(R.id.Spinner_Styles);
        spinner_StyleIcons = (Spinner) findViewById(R.id.Spinner_StyleIcons);
        spinner_StyleTextColors = (Spinner) findViewById(R.id.Spinner_StyleTextColors);
        
        button_OK.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editor.putString("style_" + widgetID, (String) spinner_Styles.getSelectedItem());
                // Spinner positions are stored as raw indexes. WidgetProvider maps 0 to 10 to
                // colors and drawables and sends any other value to the case-0 choice.
                editor.putInt("icon_" + widgetID, spinner_StyleIcons.getSelectedItemPosition());
                editor.putInt("textColor_" + widgetID, spinner_StyleTextColors.getSelectedItemPosition());
                editor.apply();
                
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
                setResult(RESULT_OK, resultValue);
                
                Intent initIntent = new Intent(WidgetConfiguration.this, WidgetProvider.class);
                // Sends the standard update broadcast carrying only this ID, so
                // WidgetProvider.onUpdate draws the new widget at once with the saved settings.
                initIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = new int[] {
                    widgetID
                };
                initIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(initIntent);
                
                finish();
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.widget_configuration, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return false;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        resume();
    }
    
    private void resume()
    {
        // Runs on every resume, so each return to this screen resets the choices to the first
        // style and to index 9 for both icon and text color, which matches WidgetProvider's
        // default of 9.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(WidgetConfiguration.this, android.R.layout.simple_spinner_item, styles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_Styles.setAdapter(adapter);
        spinner_Styles.setSelection(0);
        spinner_StyleIcons.setSelection(9);
        spinner_StyleTextColors.setSelection(9);
    }
}
