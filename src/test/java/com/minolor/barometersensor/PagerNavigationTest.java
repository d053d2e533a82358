/*
 * Checks how the main screen's action bar and its page swiper stay in step: four named pages, list
 * or tab navigation picked by a preference, and the start page taken from the last shown page or
 * from the widget's view action. Each test writes any preferences it needs before building the
 * activity, because the activity reads them when it is created.
 */
package com.minolor.barometersensor;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerNavigationTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
    }

    /**
     * Builds the activity through its full setup and then lets `AppHost` idle, so posted page
     * changes have run before any assertion.
     */
    private static BarActivity start(Intent intent) {
        BarActivity activity = Robolectric.buildActivity(BarActivity.class, intent).setup().get();
        AppHost.idle();
        return activity;
    }

    private static int page(BarActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    /**
     * Booleans are written with `putBoolean`. Any other value is cast to `String`, so passing
     * another type throws `ClassCastException`. `commit` writes at once, so the activity built
     * next reads the value.
     */
    private static void setPref(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString(key, (String) value).commit();
        }
    }

    @Test
    public void fourPagesInOrderAndAListChoiceMovesThePagerByDefault() {
        BarActivity activity = start(null);
        ActionBar bar = activity.getActionBar();

        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(4, bar.getNavigationItemCount());
        String[] names = {"Barometer", "Data", "Sensors", "Compass"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], bar.getTabAt(i).getText());
        }
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(0, page(activity));

        // A list choice must reach the pager; without the idle the page change may not have run
        // yet.
        bar.setSelectedNavigationItem(1);
        AppHost.idle();
        assertEquals(1, page(activity));
    }

    @Test
    public void tabsModeShowsTabsAndATabMovesThePager() {
        // Turning this preference on switches the action bar from list mode to tab mode.
        setPref("tab_navi_mode", true);
        BarActivity activity = start(null);
        ActionBar bar = activity.getActionBar();

        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        bar.selectTab(bar.getTabAt(3));
        AppHost.idle();

        assertEquals(3, page(activity));
    }

    @Test
    public void thePageShownLastComesBackOnAFreshStart() {
        BarActivity first = start(null);
        ((ViewPager) first.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.idle();
        assertEquals(2, first.getActionBar().getSelectedNavigationIndex());

        BarActivity second = start(null);

        assertEquals(2, page(second));
        assertEquals(2, second.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void widgetViewActionOpensThePageThatWidgetOperationNames() {
        // With the widget view action, the widget operation "2" opens page 2 instead of the saved
        // page.
        setPref("widget_operation", "2");
        assertEquals(2, page(start(new Intent(AppUtils.VIEW_BAROMETER_ACTION))));
    }

    @Test
    public void widgetOperationFourKeepsTheSavedPage() {
        // Operation "4" names none of the pages 0 to 3, so the saved `page_index` of 3 decides the
        // start page.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putInt("page_index", 3).commit();
        setPref("widget_operation", "4");
        assertEquals(3, page(start(new Intent(AppUtils.VIEW_BAROMETER_ACTION))));
    }
}
