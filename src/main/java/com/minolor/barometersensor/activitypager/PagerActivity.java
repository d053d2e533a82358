/*
 * Abstract base for an activity that shows pages in a ViewPager, navigated from the action bar
 * either as tabs or as a drop-down list, as a stored preference chooses. Subclasses register pages
 * with setPage, and onCreate then builds one tab and one list label per page and hands both to a
 * TabsAdapter bound to the pager. On recreation the selected page comes from the instance state;
 * otherwise it comes from a stored page index. A static SharedPreferences reference, set in
 * onCreate, backs the static save helpers.
 */
package com.minolor.barometersensor.activitypager;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ArrayAdapter;

import com.minolor.barometersensor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerActivity extends FragmentActivity {
	
//	 == Constants ============================================
	
    private static final String TAB_KEY = "tab";
    private static final String PREF_PAGE_INDEX = "page_index";
    private static final String TABS_NAVIGATION_MODE = "tab_navi_mode";
    
	/**
	 * It is static so the static helpers can reach it, and it stays null until an instance's
	 * onCreate runs; until then every save helper does nothing.
	 */
	private static SharedPreferences prefs;
//	 == Variables ============================================
	
	private final List<PageFragment> mFragments = new ArrayList<PageFragment>();

	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;
	

	

//	= App cycle =============================================
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bar);
		
		// This must run before setNavigationMode, which reads prefs without a null check.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		setNavigationMode();
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setDrawingCacheEnabled(false);
		mViewPager.requestTransparentRegion(mViewPager);
		
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		
		// mFragments is read only here, so setPage must be called before this point, for example
		// in a subclass's onCreate before super.onCreate. Pages added later get no tab or list
		// entry.
		setFragments();
		
		if (savedInstanceState != null) {
            ActionBar bar = getActionBar();
            if (bar != null) {
            	// For a recreated activity, reselects the tab index that onSaveInstanceState
            	// saved, defaulting to 0.
            	bar.setSelectedNavigationItem(savedInstanceState.getInt(TAB_KEY, 0));
            }
        } else {
        	setNavigationItem();
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        ActionBar bar = getActionBar();
        if (bar != null) {
        	outState.putInt(TAB_KEY, bar.getSelectedNavigationIndex());
        }
	}
	
//	= Life cycle =========================
	
	public void setNavigationItem() {
		if (prefs != null) {
			// Defaults to 0, the first page, when savePageIndex was never called.
			int idx = prefs.getInt(PREF_PAGE_INDEX, 0);
			setPageByIndex(idx);
		}
	}
	
	public void setPageByIndex(int index) {
		if (mViewPager != null && getActionBar() != null) {
			// Moves both the pager (animated) and the action bar selection, so the two stay in
			// step.
			mViewPager.setCurrentItem(index, true);
			getActionBar().setSelectedNavigationItem(index);
		}
	}
	
	public void setNavigationMode() {
		boolean disTitle;
		int naviMode;
		
		boolean tabsMode = prefs.getBoolean(TABS_NAVIGATION_MODE, false);
		// With tab_navi_mode unset the value is false, which gives list navigation with the title
		// hidden.
		naviMode = (tabsMode) ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_LIST;
		disTitle =  (naviMode == ActionBar.NAVIGATION_MODE_LIST);

		ActionBar bar = getActionBar();
		if (bar != null) {
			// The mask limits the change to the title flag: 0 clears it in list mode and
			// DISPLAY_SHOW_TITLE sets it in tab mode, while other display options are kept.
			bar.setDisplayOptions((disTitle) ? 0 : ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
			bar.setNavigationMode(naviMode);
		}
	}
	
	// data class describing a page's data
    private final class PageFragment {
        private final Class<?> fragment_class;
        private final int label_id;

        private PageFragment(Class<?> frgClass, int labelResId) {
        	fragment_class = frgClass;
            label_id = labelResId;
        }
    }
    
    public void setPage(Class<?> fragmentClass, int pageNameResId) {
    	// Pages are appended in call order, which becomes the tab and list order.
    	mFragments.add(new PageFragment(fragmentClass, pageNameResId));
    }
    
    private void setFragments() {
    	ActionBar bar = getActionBar();
    	if (bar != null) {
    	    // set the list navigation's content for the spinner use-case
    		String[] pagesLabels = new String[mFragments.size()];
    		
            ActionBar.Tab tab;
            PageFragment page;
            for (int i = 0; i < mFragments.size(); i++) { 
            	page = mFragments.get(i);
            	// Tab text and list label come from the same string resource, so both navigation
            	// modes show the same names.
            	tab = bar.newTab().setText(page.label_id);
                mTabsAdapter.addTab(tab, page.fragment_class, null);

                pagesLabels[i] = getString(page.label_id);
            }
            
            // Tabs and list entries are both built whatever the mode. mTabsAdapter is passed as
            // the list's navigation listener, so picking a list entry goes to it.
            bar.setListNavigationCallbacks(new ArrayAdapter<String>(bar.getThemedContext(), 
            		android.R.layout.simple_list_item_1, android.R.id.text1, pagesLabels)
                    , mTabsAdapter);
    	}
    }
    
    
  
//------------------------------------------------------------------
//  == Static prefs ==========================
    
    public static SharedPreferences getDefaultSharedPreferences() {
    	// Returns null before any PagerActivity has run onCreate.
    	return prefs;
    }
    
    public static void savePageIndex(int position) {
		// Stores the index that setNavigationItem reads on the next launch without saved state.
		saveIntToPreferences(PREF_PAGE_INDEX, position);
	}
    
    public static void saveStringToPreferences(String keyValue, String sValue) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(keyValue, sValue);
			// commit writes before returning, on the calling thread.
			editor.commit();
		}
	}
	
	public static void saveIntToPreferences(String keyValue, int mValue) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(keyValue, mValue);
			editor.commit();
		}
	}
	
	public static void saveLongToPreferences(String keyValue, long mValue) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(keyValue, mValue);
			editor.commit();
		}
	}
	
	public static void saveBooleanToPreferences(String keyValue, boolean mValue) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(keyValue, mValue);
			editor.commit();
		}
	}
	
}
