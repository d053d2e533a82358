/*
 * Shows the app's preference screen, and also acts as a home-screen widget configuration screen
 * when it is started with a widget id. onCreate restores or creates the preference fragment, marks
 * the result cancelled and reads the widget id from the intent extras. Only in widget mode does it
 * show the add button, whose click returns that id with RESULT_OK and closes the screen. The
 * fragment is saved into the instance state under a fixed key so that a recreated activity reuses
 * it. The nested fragment fills in a version summary and opens external pages when two preferences
 * are clicked.
 */
package com.minolor.barometersensor;

import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

public class SettingsActivity extends FragmentActivity {

//	 == Constants ============================================
	private static final String TAG = "Settings Activity";
	private static final boolean DEBUG = false;
	
//	Strings -----------------------------------
	private static final String FRAGMENT_KEY = "mPrefContent";

//	Integers ----------------------------------
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
//	Views -------------------------------------
	private Fragment mContent;
	
	

	
//	= App cycle =============================================
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preferences_activity);
		
		if (savedInstanceState != null) {
			// Fetches the fragment that onSaveInstanceState stored under FRAGMENT_KEY, so the
			// recreated activity reuses the fragment it already had.
			mContent = getFragmentManager().getFragment(savedInstanceState, FRAGMENT_KEY);
		}
		if (mContent == null) {
			// On a first launch, or when nothing was restored, starts with a fresh preference
			// fragment.
			mContent = new PrefsFragment();
		}
		
		// Uses replace rather than add, so the list container holds just this fragment after
		// recreation.
		getFragmentManager().beginTransaction().replace(R.id.list, mContent).commit();
		
		
		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);
		
		// Find the widget id from the intent. 
		Intent intent = getIntent();
		// With no id extra, mAppWidgetId stays INVALID_APPWIDGET_ID and the screen is plain
		// settings; a supplied extra replaces it.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// When extras exist but lack the widget id key, this falls back to
				// INVALID_APPWIDGET_ID and the screen stays in plain settings mode.
				mAppWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}
		
		// Widget mode gets no up arrow, so the only ways out are the add button (OK) or back
		// (CANCELED).
		getActionBar().setDisplayHomeAsUpEnabled(!isForSetWidget());
		
		// The layout must contain this button, because it is looked up and used in both branches.
		Button setWidgetButton = (Button) findViewById(R.id.add_widget_button);
		if (isForSetWidget()) {
			setWidgetButton.setOnClickListener(mButtonClickListener);
			setWidgetButton.setVisibility(View.VISIBLE);
		} else {
			setWidgetButton.setVisibility(View.GONE);
		}
	}
    
	/**
	 * True when the screen was started with a widget id, that is, to configure a widget.
	 */
	public boolean isForSetWidget() {
		return (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID);
	}
	
	
	
//	= Life cycle =========================
	//
	
    final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Respond to a button click by finishing the widget configuration.
        	appConfigFinish();
        }
    };
    
    private void appConfigFinish() {
        // Return the configured widget id to the widget host
    	final Intent resultValue = new Intent();
    	// Sends back the same id that arrived in the intent, and RESULT_OK replaces the CANCELED
    	// result set in onCreate.
    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
	

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// mContent is non-null here because onCreate always assigns it, so getFragment can return
		// it on the next onCreate.
		getFragmentManager().putFragment(outState, FRAGMENT_KEY, mContent);
	}
	
	
//	= Preferences ===========================================

	 public static class PrefsFragment extends PreferenceFragment {
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.barometer_preferences);
            
            Preference mPrefVer = findPreference("app_preferences_info_description");
            String appVer = "<b> " + getAppVersionName(getActivity()) + "</b>" 
            		+ getAppVersionCode(getActivity()) + " " + getString(R.string.m_copy);
            // findPreference gives null for an unknown key, so this key must match one in
            // barometer_preferences.
            mPrefVer.setSummary(AppUtils.fromHtml(appVer));
            mPrefVer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
    		{
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openAppDetails();
					// Returning true marks the click as handled.
					return true;
				}
    	    });
            
            Preference mPrefWeb = findPreference("authors_webite");
            mPrefWeb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
    		{
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openSite();
					return true;
				}
    	    });
        }
        
        
        public static String getAppVersionName(Context c) {
            String v = "";
            try {
                // Looks up this app's own package, and a NameNotFoundException leaves the empty
                // string as the result.
                v = c.getPackageManager().
                        getPackageInfo(c.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // nothing
            }
            return v;
        }
        
        public static String getAppVersionCode(Context c) {
            String code = "";
            try {
            	
            	// Wraps the integer code in parentheses with a leading space, so a versionCode of
            	// 5 becomes " (5)".
            	code = " (" + c.getPackageManager().
            			getPackageInfo(c.getPackageName(), 0).versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                // nothing
            }
            return code;
    	}
        
        final void openAppDetails() {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		  intent.setData(Uri.parse("market://details?id=com.minolor.barometersensor"));
    		  // NEW_TASK starts the viewer in its own task, and the catch below drops any launch
    		  // failure, such as no app able to view the URI, instead of crashing the screen.
    		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		  try {
    		    startActivity(intent);
    		  } catch(Exception e) {
    		    
    		  }
    	}
        
        final void openSite() {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		  // Follows the same launch pattern as openAppDetails, but points at a web page.
    		  intent.setData(Uri.parse("http://author-site.example/home"));
    		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		  try {
    		    startActivity(intent);
    		  } catch(Exception e) {
    		    
    		  }
    	}
    }
	
}
