/*
 * Lets the user keep named styles, each made of up to four ring layers of app slots, preview the
 * selected style as stacked CircularView rings, and sync the styles with a per-user cloud row. All
 * state lives in the default SharedPreferences: "styles" holds the names joined by "#:#",
 * "layerN_<style>" holds whether ring N is shown, and "packages_N_<style>" holds a comma list of
 * "package:activity" entries or "0" for an empty slot. onResume waits for the ParseUtils dialog,
 * starts sync on a worker thread, counts the run, loads installed apps, then fills the spinner,
 * redraws and may ask for a rating. onPause pushes the same keys to the cloud through saveOnCloud,
 * and onDestroy may show an interstitial ad.
 */
package info.meltanix.widgeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sababado.circularview.CircularView;
import com.sababado.circularview.Marker;

import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.LocaleEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.essentials.UIEssentialsAndroid;
import info.meltanix.parse.ParseUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity 
{
	/**
	 * Filled and sorted by label in resume, before that method's first redraw; the slot chooser
	 * dialog lists these entries.
	 */
	private List<ResolveInfo> installedApps;
	/**
	 * Replaced in resume by the stored count plus one; onDestroy shows the ad only above 3 and
	 * rateApp prompts only at exactly 7.
	 */
	protected int runCount = 1;
	private SharedPreferences pref;
	/**
	 * One shared editor for the UI thread; each change is followed by apply, so writes are saved
	 * asynchronously.
	 */
	private SharedPreferences.Editor editor;
	private ToggleButton l1;
	private ToggleButton l2;
	private ToggleButton l3;
	private ToggleButton l4;
	private ImageButton addStyle;
	private ImageButton removeStyle;
	private Spinner spinnerStyles;
	private Handler handler;
	/**
	 * The user's cloud row, assigned by both sync and saveOnCloud; both are synchronized on the
	 * activity, so only one of them uses it at a time.
	 */
	private ParseObject parseObject;
	/**
	 * Set in onPause and cleared in onResume; the delayed rating prompt reads it to skip showing
	 * over a paused screen.
	 */
	private static volatile boolean activityStopped = false;
	/**
	 * Null when ads are off, either from the start or because resume found a staff or ad-free
	 * user, so onDestroy skips the ad.
	 */
	private InterstitialAd interstitial = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if(customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
			// Remove the padding the system adds around the custom title bar
			int titlebarId = -1000;
			try 
			{
				// Reads a platform-internal view id through reflection; if the lookup fails the
				// -1000 sentinel stays and the padding step is skipped.
				titlebarId = (Integer) Class.forName("com.android.internal.R$id").getField("title_container").get(null);
			} 
			catch (Exception e) { e.printStackTrace(); }
			if(titlebarId != -1000)
			{
				ViewGroup vg = (ViewGroup)getWindow().findViewById(titlebarId);
				if(vg != null) vg.setPadding(0, 0, 0, 0);
			}
		}
		handler = new Handler();
		pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		editor = pref.edit();
		addStyle = (ImageButton) findViewById(R.id.ImageButton_AddStyle);
		removeStyle = (ImageButton) findViewById(R.id.ImageButton_RemoveStyle);
		l1 = (ToggleButton) findViewById(R.id.ToggleButton_Layer1);
		l2 = (ToggleButton) findViewById(R.id.ToggleButton_Layer2);
		l3 = (ToggleButton) findViewById(R.id.ToggleButton_Layer3);
		l4 = (ToggleButton) findViewById(R.id.ToggleButton_Layer4);
		spinnerStyles = (Spinner) findViewById(R.id.Spinner_Styles);
		Button btnVisitWebsite = (Button) findViewById(R.id.title_bar_website);
		// Opens a store search; a device with no app for market: links throws
		// ActivityNotFoundException, which is ignored so the tap does nothing.
		btnVisitWebsite.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:examplepublisher"));
				try
				{
					startActivity(intent);
				} 
				catch (ActivityNotFoundException e) { }
			}
		});
		ImageButton icon = (ImageButton) findViewById(R.id.title_icon);
		// Opens this app's own store page, with the same quiet handling when no store app exists.
		icon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) { }
			}
		});
		// Each layer toggle saves its state under the currently selected style, then redraw
		// rebuilds the preview from preferences; the other three toggles work the same with their
		// own number.
		l1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				editor.putBoolean("layer1_" + spinnerStyles.getSelectedItem(), l1.isChecked());
				editor.apply();
				redraw();
			}
		});
		
		l2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				editor.putBoolean("layer2_" + spinnerStyles.getSelectedItem(), l2.isChecked());
				editor.apply();
				redraw();
			}
		});
		
		l3.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				editor.putBoolean("layer3_" + spinnerStyles.getSelectedItem(), l3.isChecked());
				editor.apply();
				redraw();
			}
		});
		
		l4.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				editor.putBoolean("layer4_" + spinnerStyles.getSelectedItem(), l4.isChecked());
				editor.apply();
				redraw();
			}
		});
		
		// Asks for a new style name in a dialog; both the OK button and the keyboard Done action
		// save it.
		addStyle.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final AlertDialog.Builder editalert = new AlertDialog.Builder(MainActivity.this);
				editalert.setTitle(getString(R.string.add_style));
				final EditText input = new EditText(MainActivity.this);
				
				input.setHint(R.string.style_name);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				if(LanguageEssentials.isRightToLeftLanguage(LocaleEssentials.LANGUAGE_DEFAULT)) input.setGravity(Gravity.RIGHT);
				else input.setGravity(Gravity.LEFT);
				input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins((int)UIEssentialsAndroid.dpToPx(getApplicationContext(), 6), 0, (int)UIEssentialsAndroid.dpToPx(getApplicationContext(), 6), 0);
				input.setLayoutParams(lp);
		        editalert.setView(input);
		        
		        editalert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
		        {
		        	@Override
		            public void onClick(DialogInterface dialog, int whichButton) 
		        	{
		            	String in = input.getText().toString();
		            	// Names are cut to 12 characters, e.g. "MyFavouriteApps1" (16) becomes
		            	// "MyFavouriteA", before the duplicate check.
		            	if(in.length() > 12) in = in.substring(0, 12);
		            	// With no stored list the default is "untitled", so adding "Work" the
		            	// first time stores "untitled#:#Work"; a name already in the list only
		            	// shows a toast and saves nothing.
		            	String[] styles = pref.getString("styles", "untitled").split("#:#");
		            	if(StringEssentials.contains(styles, in)) Toast.makeText(getApplicationContext(), getString(R.string.style_already_exists), Toast.LENGTH_LONG).show();
		            	else
		            	{
		            		editor.putString("styles", StringEssentials.glue(styles, "#:#") + "#:#" + in);
		            		editor.apply();
		            		// Rebuilding the adapter and then selecting the last entry picks the
		            		// newly appended style, and the selection listener redraws it.
		            		loadSpinner();
		            		spinnerStyles.setSelection(spinnerStyles.getCount() - 1);
		            	}
		            }
		        });
		        editalert.setNegativeButton(getString(android.R.string.cancel), null);
		        
		        final AlertDialog alert = editalert.create();
		        // Repeats the OK button's steps for the Done or Enter key and then dismisses the
		        // dialog; returning true consumes every editor action.
		        input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		        {
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		            {
		                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		                {
		                    String in = input.getText().toString();
		                    if(in.length() > 12) in = in.substring(0, 12);
		                    String[] styles = pref.getString("styles", "untitled").split("#:#");
		                    if(StringEssentials.contains(styles, in)) Toast.makeText(getApplicationContext(), getString(R.string.style_already_exists), Toast.LENGTH_LONG).show();
		                    else
		                    {
		                    	editor.putString("styles", StringEssentials.glue(styles, "#:#") + "#:#" + in);
		                    	editor.apply();
		                    	loadSpinner();
		                    	spinnerStyles.setSelection(spinnerStyles.getCount() - 1);
		                    }
		                    alert.dismiss();
		                }
		                return true;
		            }
		        });
		        // Keeps the soft keyboard open while the dialog is up so the name can be typed at
		        // once.
		        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        alert.show();
			}
		});
		
		removeStyle.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Removal is refused while the spinner holds a single style, so this path never
				// empties the style list.
				if(spinnerStyles.getAdapter().getCount() == 1) Toast.makeText(getApplicationContext(), getString(R.string.one_style_required), Toast.LENGTH_LONG).show();
				else new AlertDialog.Builder(MainActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.remove_style).setMessage(R.string.remove_style_confirmation)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) 
				    {
				    	String style = (String) spinnerStyles.getSelectedItem();
				    	String[] styles = pref.getString("styles", "untitled").split("#:#");
				    	// Drops every entry equal to the selected name, then deletes that style's
				    	// slot lists and layer flags so a later style with the same name starts
				    	// from the defaults.
				    	styles = StringEssentials.removeEntriesFromArray(styles, style);
				    	editor.putString("styles", StringEssentials.glue(styles, "#:#"));
				    	for(int x = 1; x <= 4; x++) editor.remove("packages_" + x + "_" + style);
				    	editor.remove("layer1_" + style);
				    	editor.remove("layer2_" + style);
				    	editor.remove("layer3_" + style);
				    	editor.remove("layer4_" + style);
				    	editor.apply();
				        // Rebuilds the spinner from the shortened list.
				        loadSpinner();
				    }
				}).setNegativeButton(android.R.string.no, null).show();
			}
		});
		
		// Choosing a style re-reads its layer flags and slots through redraw.
		spinnerStyles.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				redraw();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
		
		// The ad starts loading here so it can be ready by the time onDestroy checks isLoaded.
		if(!SystemEssentialsAndroid.isAdFree(this))
		{
			interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    AdRequest adRequest = new AdRequest.Builder().build();
		    interstitial.loadAd(adRequest);
		}
	}
	
	private void loadSpinner()
	{
		// A missing key yields the single style "untitled", so the spinner always has at least one
		// entry.
		String[] styles = pref.getString("styles", "untitled").split("#:#");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, styles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStyles.setAdapter(adapter);
	}
	
	/**
	 * Rebuilds the preview: clears it, syncs the four toggles with the selected style's layer
	 * flags, then adds one CircularView per enabled layer.
	 */
	private void redraw()
	{
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.CircularViewPreview);
		mainLayout.removeAllViews();
		String def;
		String style = (String) spinnerStyles.getSelectedItem();
		boolean[] layers = new boolean[4];
		for(int k = 1; k <= 4; k++)
		{
			if(k == 1)
			{
				// Layer 1 defaults to shown and layers 2 to 4 to hidden; saveOnCloud uses the same
				// defaults.
				layers[0] = pref.getBoolean("layer1_" + spinnerStyles.getSelectedItem(), true);
				l1.setChecked(layers[0]);
			}
			else if(k == 2)
			{
				layers[1] = pref.getBoolean("layer2_" + spinnerStyles.getSelectedItem(), false);
				l2.setChecked(layers[1]);
			}
			else if(k == 3)
			{
				layers[2] = pref.getBoolean("layer3_" + spinnerStyles.getSelectedItem(), false);
				l3.setChecked(layers[2]);
			}
			else
			{
				layers[3] = pref.getBoolean("layer4_" + spinnerStyles.getSelectedItem(), false);
				l4.setChecked(layers[3]);
			}
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
        // All enabled layers share these params, so they cover the same area and are drawn in
        // order 1 to 4, later ones on top.
        params.addRule(RelativeLayout.ALIGN_BASELINE, R.id.empty_view2);
        params.setMargins(0, 0, 0, (int) UIEssentialsAndroid.dpToPx(getApplicationContext(), 64));
		for(int i = 0; i < 4; i++)
		{
			if(layers[i])
			{
				// Layer n holds 4 * n slots
				if(i == 0) def = "0,0,0,0";
				else if(i == 1) def = "0,0,0,0,0,0,0,0";
				else if(i == 2) def = "0,0,0,0,0,0,0,0,0,0,0,0";
				else def = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
				// An unset layer gets all "0" slots, e.g. layer 2 gives eight empty entries.
				String[] packages = pref.getString("packages_" + (i + 1) + "_" + style, def).split(",");
				CircularView circularView = new CircularView(this, i + 1);
				circularView.setBackgroundColor(Color.TRANSPARENT);
				circularView.setLayoutParams(params);
				// The icon array keeps slot order, so marker position i maps to entry i of the
				// stored list.
				circularView.setAdapter(new CircularViewAdapter(getApplicationContext(), i + 1, getAppIcons(packages)));
				circularView.setOnCircularViewObjectClickListener(new CircularView.OnClickListener()
				{
					@Override
					public void onClick(CircularView view){}

					@Override
					public void onMarkerClick(final CircularView view, Marker marker, final int position) 
					{
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainActivity.this);
		        		builderSingle.setTitle(getString(R.string.choose_app_for_slot));
		        		
		        		final AppSelectionAdapter arrayAdapter = new AppSelectionAdapter(MainActivity.this, android.R.layout.select_dialog_singlechoice, installedApps);
		        		
		        		builderSingle.setNegativeButton(android.R.string.cancel, null);
		        		
		        		builderSingle.setNeutralButton(R.string.CLEAR, new DialogInterface.OnClickListener()
		        		{
		        			@Override
		        			public void onClick(DialogInterface dialog, int which)
		        			{
		        				// The layer number comes from the slot count at four slots per
		        				// layer, e.g. 12 slots give layer 3.
		        				int layer = view.getAdapter().getCount()/4;
		        				// The fallback is 4 * layer zeros, matching the defaults in
		        				// redraw; the slot is set to "0" and the list is saved under the
		        				// style selected at click time.
		        				String[] packages = pref.getString("packages_" + layer + "_" + spinnerStyles.getSelectedItem(), TextUtils.join(",", Collections.nCopies(4 * layer, "0"))).split(",");
		        				packages[position] = "0";
		        				editor.putString("packages_" + layer + "_" + spinnerStyles.getSelectedItem(), StringEssentials.glue(packages, ","));
		        				editor.apply();
        						redraw();
		        			}
		        		});
		        		
		        		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() 
		        		{
			                    @Override
			                    public void onClick(DialogInterface dialog, int which)
			                    {
			                    	int layer = view.getAdapter().getCount()/4;
			                    	// Stored as "package:activityName", the form getAppIcons
			                    	// splits on ':'.
			                    	String p = arrayAdapter.getItem(which).activityInfo.packageName + ":" + arrayAdapter.getItem(which).activityInfo.name;
			                    	String[] packages = pref.getString("packages_" + layer + "_" + spinnerStyles.getSelectedItem(), TextUtils.join(",", Collections.nCopies(4 * layer, "0"))).split(",");
			                    	packages[position] = p;
			                    	editor.putString("packages_" + layer + "_" + spinnerStyles.getSelectedItem(), StringEssentials.glue(packages, ","));
			                    	editor.apply();
	        						redraw();
			                    }
		           		 });
		        		
		        		builderSingle.show();
					}		
				});
				mainLayout.addView(circularView);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Shown on destroy only after more than three runs, once the ad has loaded, and at most
		// once a day.
		if(runCount > 3 && interstitial != null && interstitial.isLoaded())
		{
			// A missing timestamp reads as 0, so the first check always finds at least a day has
			// passed; the time is saved before the ad is shown.
			long interstitialLastRun = pref.getLong("InterstitialLastRun", 0L);
			if(System.currentTimeMillis() - interstitialLastRun >= DateUtils.DAY_IN_MILLIS) 
			{
				editor.putLong("InterstitialLastRun", System.currentTimeMillis());
				editor.apply();
				interstitial.show();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
	    // Returning false keeps the inflated menu from being displayed.
	    return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A pause of an earlier run must not keep this run's rating prompt away.
		activityStopped = false;
		// Initialized before resume, which polls ParseUtils for its dialog.
		ParseUtils.initialize(this);
		resume();
	}
	
	private void resume()
	{
		// While the ParseUtils dialog is up, this retries every 100 ms and the rest of resume
		// waits until it closes.
		if(ParseUtils.isDialogShowing())
		{
			handler.postDelayed(new Runnable() 
			{
				@Override
                public void run() 
				{
					resume();
				}
			}, 100);
		}
		else
		{
			// The cloud query runs off the UI thread, so a slow network can't freeze the screen.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					sync();
				}
			}).start();
			// Staff and ad-free users lose the interstitial here, even when onCreate loaded one.
			if(ParseUtils.isStaff() || SystemEssentialsAndroid.isAdFree(this)) interstitial = null;
			// Counts resumes rather than launches: a stored 6 becomes 7, which triggers rateApp.
			runCount = pref.getInt("runCount", 0) + 1;
			editor.putInt("runCount", runCount);
			editor.apply();
			installedApps = SystemEssentialsAndroid.getInstalledActivities(this);
			Collections.sort(installedApps, new Comparator<ResolveInfo>() 
			{
    			@Override
		        public int compare(ResolveInfo lhs, ResolveInfo rhs)
		        {
		            // Sorts by visible label; labels are reloaded from the package manager on each
		            // comparison.
		            return lhs.activityInfo.loadLabel(getPackageManager()).toString().compareTo(rhs.activityInfo.loadLabel(getPackageManager()).toString());
		        }
		    });
			// The spinner is filled before redraw so redraw reads a selected style.
			loadSpinner();
			redraw();
			rateApp();
		}
	}
	
	@Override
	protected void onPause()
	{
		// The current styles are pushed to the cloud each time the activity pauses, off the UI
		// thread; the login prompt is stopped here so the next resume can't come before it.
		ParseUtils.disablePersistentLogin();
		// Runs the cloud save on a worker thread so network work stays off the UI thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				saveOnCloud();
			}
		}).start();
		activityStopped = true;
		super.onPause();
	}
	
	/**
	 * Pulls the cloud row and overwrites local styles only when its update time is newer than
	 * "lastSync", the time saveOnCloud stored after its last save.
	 */
	private synchronized void sync()
	{
		if(ParseUtils.isSuccessfulLogin())
		{
			// Looks up the first "WidgeApp" row for the current user; a failed query is ignored.
			ParseQuery<ParseObject> query = ParseQuery.getQuery("WidgeApp");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			try 
			{
				parseObject = query.getFirst();
			} 
			catch (ParseException e1) { }
			if(parseObject != null && parseObject.getUpdatedAt().getTime() > pref.getLong("lastSync", 0L))
			{
				// A separate editor so this worker thread does not use the UI thread's shared one.
				SharedPreferences.Editor editor = pref.edit();
				String style = parseObject.getString("styles");
				if(style != null)
				{
					String[] styles = style.split("#:#");
					for(int i = 0; i < styles.length; i++)
					{
						for(int x = 0; x < 4; x++) 
						{
							// Copies the four slot lists and four layer flags of each cloud style
							// into the matching local keys.
							editor.putString("packages_" + (x + 1) + "_" + styles[i], parseObject.getString("packages_" + (x + 1) + "_" + styles[i]));
						}
						editor.putBoolean("layer1_" + styles[i], parseObject.getBoolean("layer1_" + styles[i]));
						editor.putBoolean("layer2_" + styles[i], parseObject.getBoolean("layer2_" + styles[i]));
						editor.putBoolean("layer3_" + styles[i], parseObject.getBoolean("layer3_" + styles[i]));
						editor.putBoolean("layer4_" + styles[i], parseObject.getBoolean("layer4_" + styles[i]));
					}
					// The style list is written last, in the same apply as the per-style keys it
					// names.
					editor.putString("styles", style);
					editor.apply();
					// Posted through runOnUiThread, so the toast and the redrawn styles are shown
					// on the UI thread whichever thread calls sync.
					this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadSpinner();
							redraw();
							Toast.makeText(getApplicationContext(), getString(R.string.RETRIEVED_FROM_CLOUD), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Prompts only when runCount is exactly 7, after a 3500 ms delay, and skips it if the activity
	 * was paused meanwhile.
	 */
	private void rateApp()
	{
		if(runCount == 7)
		{
			handler.postDelayed(new Runnable() 
			{
				public void run() 
				{
					if(!activityStopped)
					{
						// Not cancelable, so the user must answer; Yes opens this app's store page
						// and No only closes the dialog.
						AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
				    	.setCancelable(false)
				        .setMessage(getResources().getString(R.string.RATEAPP))
				        .setIcon(android.R.drawable.ic_dialog_info)
				        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int whichButton) 
				            {
				                Intent i = new Intent(Intent.ACTION_VIEW);
				    			i.setData(Uri.parse("market://details?id=" + getPackageName()));
				    			try
				    			{
				    				startActivity(i);
				    			}
				    			catch (ActivityNotFoundException e) { }
				            }
				        })
				        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int whichButton) { }
				        }).show();
						 
						 ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
						   
						 if(dialog != null && !dialog.isShowing()) dialog.show();
					}
				}
			}, 3500);
			
		}
	}
	
	/**
	 * Pushes every local style to the user's cloud row, creating the row when the lookup finds
	 * none, and records the saved time as "lastSync".
	 */
	private synchronized void saveOnCloud()
	{
		// Called again here as well as in onPause before the thread starts.
		ParseUtils.disablePersistentLogin();
		if(ParseUtils.isSuccessfulLogin())
		{
			ParseQuery<ParseObject> query = ParseQuery.getQuery("WidgeApp");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			try 
			{
				parseObject = query.getFirst();
			} 
			// Only a lookup that found no row may create one; any other error would duplicate it.
			catch (ParseException e1) { if(e1.getCode() != ParseException.OBJECT_NOT_FOUND) return; }
			// No existing row means a first save, so a new "WidgeApp" object is created for this
			// user.
			if(parseObject == null) parseObject = new ParseObject("WidgeApp");
			parseObject.put("user", ParseUtils.getCurrentUser());
			parseObject.put("runCount", pref.getInt("runCount", 0));
			// Each style's flags and slot lists are uploaded with the same defaults redraw uses,
			// so unset values arrive as layer 1 on, others off, and all-zero slots.
			String[] styles = pref.getString("styles", "untitled").split("#:#");
			for(int i = 0; i < styles.length; i++)
			{
				parseObject.put("layer1_" + styles[i], pref.getBoolean("layer1_" + styles[i], true));
				parseObject.put("layer2_" + styles[i], pref.getBoolean("layer2_" + styles[i], false));
				parseObject.put("layer3_" + styles[i], pref.getBoolean("layer3_" + styles[i], false));
				parseObject.put("layer4_" + styles[i], pref.getBoolean("layer4_" + styles[i], false));
				for(int j = 0; j < 4; j++)
				{
					String def;
					if(j == 0) def = "0,0,0,0";
					else if(j == 1) def = "0,0,0,0,0,0,0,0";
					else if(j == 2) def = "0,0,0,0,0,0,0,0,0,0,0,0";
					else def = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
					parseObject.put("packages_" + (j + 1) + "_" + styles[i], pref.getString("packages_" + (j + 1) + "_" + styles[i], def));
				}
			}
			parseObject.put("styles", StringEssentials.glue(styles, "#:#"));
			try 
			{
				parseObject.save();
				// Storing the server's update time means a later sync pulls only when the cloud
				// row has changed since this save.
				editor.putLong("lastSync", parseObject.getUpdatedAt().getTime());
				editor.apply();
				// Toasts must be shown from the UI thread, while this method runs on a worker
				// thread.
				this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(), getString(R.string.SAVED_TO_CLOUD), Toast.LENGTH_SHORT).show();
					}
				});
			} 
			catch (ParseException e) { }
		}
	}
	
	/**
	 * Returns one icon per slot in order: "0" or null gives the placeholder icon, and an entry
	 * that does not resolve to an installed activity gives null.
	 */
	private Drawable[] getAppIcons(String[] packages)
	{
		Drawable[] res = new Drawable[packages.length];
		for(int i = 0; i < res.length; i++)
		{
			if(packages[i] == null || packages[i].equals("0"))
			{
				res[i] = getResources().getDrawable(R.drawable.null_icon);
			}
			else
			{
				try
				{
					// Entries are stored as "package:activity"
					Intent intent = new Intent();
				    // An entry without ':' makes the second split index fail; that exception is
				    // caught below and the slot gets null, like an uninstalled app.
				    intent.setComponent(new ComponentName(packages[i].split(":")[0], packages[i].split(":")[1]));
				    ResolveInfo app = getPackageManager().resolveActivity(intent, 0);
				    if(app == null) res[i] = null;
				    else res[i] = app.loadIcon(getPackageManager());
				}
				catch(Exception e)
				{
					res[i] = null;
				}
			}
		}
		return res;
	}

}
