package com.minolor.barometersensor.activitypager;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pager, the action bar tabs and the list navigation on the same page: a tab or list
 * choice moves the pager, and a page change selects the matching navigation item and is saved as
 * the page to show on the next fresh start.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
		ActionBar.OnNavigationListener, ViewPager.OnPageChangeListener {

	private final FragmentActivity mActivity;
	private final ViewPager mViewPager;
	/**
	 * A tab's index here must equal its action bar tab position and list navigation index; getItem
	 * and both navigation callbacks rely on that.
	 */
	private final List<TabInfo> mTabs = new ArrayList<TabInfo>();

	private static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		private TabInfo(Class<?> fragmentClass, Bundle arguments) {
			clss = fragmentClass;
			args = arguments;
		}
	}

	public TabsAdapter(FragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mViewPager = pager;
		// The adapter is attached here, so the notifyDataSetChanged in addTab updates a pager that
		// already uses it.
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
	}

	/**
	 * The tab is added unselected, so that adding it moves no page; the saved page is selected
	 * afterwards.
	 */
	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		mTabs.add(new TabInfo(clss, args));
		tab.setTabListener(this);
		mActivity.getActionBar().addTab(tab, false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// FragmentPagerAdapter calls this only when it has no fragment yet for the position. The
		// class needs a public no-argument constructor for instantiate.
		return Fragment.instantiate(mActivity, info.clss.getName(), info.args);
	}

	@Override
	public void onPageSelected(int position) {
		ActionBar bar = mActivity.getActionBar();
		// The comparison keeps a selection that came from the bar from being set on it again,
		// which would call back into onTabSelected.
		if (bar != null && bar.getSelectedNavigationIndex() != position) {
			bar.setSelectedNavigationItem(position);
		}
		// Saved on every page change, whether it came from a swipe, a tab or the list.
		PagerActivity.savePageIndex(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		mViewPager.setCurrentItem(itemPosition);
		// True marks the list choice as handled.
		return true;
	}
}
