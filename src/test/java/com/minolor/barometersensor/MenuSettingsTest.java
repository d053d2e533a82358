package com.minolor.barometersensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;

import com.minolor.barometersensor.database.PressDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/**
 * Covers the main screen's options menu and SettingsActivity. The remove-data item's visibility
 * and title follow the saved row count, and its dialog either empties the table or keeps it.
 * Share, rate and other-apps start their intents. Settings opens for a result, and tab navigation
 * applies on return. In widget configure mode, settings hands the widget id back, and the version
 * and site preferences open the store and the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Clears the provider singleton so rows inserted by another test do not count here.
        AppHost.freshProcess();
    }

    /** The menu as the window creates and prepares it before showing it. */
    private static Menu preparedMenu(BarActivity activity) {
        // Item 1 is read by index everywhere below, so the remove item must stay second in the
        // menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static AlertDialog removeDialog(BarActivity activity) {
        // idle commits the fragment transaction the click started; without it, findFragmentByTag
        // finds nothing.
        shadowOf(activity).clickMenuItem(R.id.action_remove_data);
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RemoveDataConfirmDialog");
        return (AlertDialog) dialog.getDialog();
    }

    private static BarActivity startWithTwoSavedRows() {
        // Inserted before the screen starts, so its first load already sees both rows.
        PressDataProvider.getInstance(AppHost.app()).insertRow(1000f);
        PressDataProvider.getInstance(AppHost.app()).insertRow(1010f);
        return AppHost.startMain();
    }

    @Test
    public void confirmingRemoveDataEmptiesTheTableAndHidesTheItemAndList() {
        BarActivity activity = startWithTwoSavedRows();
        Menu menu = preparedMenu(activity);
        assertTrue(menu.getItem(1).isVisible());
        // The title carries the row count after " | ".
        assertEquals("Remove data | 2", menu.getItem(1).getTitle().toString());

        // OK removes all rows and reports back to BarActivity; idle lets the screen update its
        // list and menu.
        removeDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        assertTrue(PressDataProvider.getInstance(AppHost.app()).getAllRows().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.rows_list).getVisibility());
        // A freshly prepared menu hides the item once no rows are left.
        assertFalse(preparedMenu(activity).getItem(1).isVisible());
    }

    @Test
    public void cancellingRemoveDataKeepsTheRows() {
        BarActivity activity = startWithTwoSavedRows();

        // Cancel leaves the table, the list and the menu as they were.
        removeDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();

        assertEquals(2, PressDataProvider.getInstance(AppHost.app()).getAllRows().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rows_list).getVisibility());
        assertTrue(preparedMenu(activity).getItem(1).isVisible());
    }

    @Test
    public void removeDataIsHiddenWithoutSavedRows() {
        assertFalse(preparedMenu(AppHost.startMain()).getItem(1).isVisible());
    }

    @Test
    public void shareRateAndOtherAppsStartTheirIntents() {
        BarActivity activity = AppHost.startMain();

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.recommendation_for_social), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.rate_app);
        // Rate opens the store page for the package id; other apps runs a store search by
        // publisher.
        assertEquals("market://details?id=com.minolor.barometersensor",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.other_apps);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void settingsFromTheMenuAreSettingsOnlyAndOnReturnTabsModeApplies() {
        BarActivity activity = AppHost.startMain();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Settings opens for a result, which the main screen uses to reapply preferences.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // Outside widget setup, the add-widget button is hidden and home acts as up.
        assertEquals(View.GONE, settings.findViewById(R.id.add_widget_button).getVisibility());
        assertTrue((settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Set directly, as turning the option on in settings would.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("tab_navi_mode", true).commit();
        // Even a cancelled result makes the main screen switch to tabs and schedule the update
        // alarm.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();

        assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void widgetSetupShowsAddWidgetWhichReturnsTheWidgetId() {
        // Started the way the system starts it when a widget is placed, here with widget id 7.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        View add = settings.findViewById(R.id.add_widget_button);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();

        // The click closes the screen and returns RESULT_OK with the same id; getIntExtra defaults
        // to 0, so a missing extra would fail.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(7, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void versionLineShowsTheManifestVersionAndOpensTheStoreAndTheSiteOpensTheBrowser() {
        // No configure intent here, so this is the plain settings screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.list);
        Preference version = prefs.findPreference("app_preferences_info_description");
        // Shows the version name, then the version code in parentheses, from the manifest; trim
        // drops surrounding whitespace.
        assertEquals("1.0 (1) © Minolor", version.getSummary().toString().trim());

        // The listeners are called directly rather than through a click on the list.
        version.getOnPreferenceClickListener().onPreferenceClick(version);
        assertEquals("market://details?id=com.minolor.barometersensor",
                shadowOf(settings).getNextStartedActivity().getDataString());
        Preference site = prefs.findPreference("authors_webite");
        site.getOnPreferenceClickListener().onPreferenceClick(site);
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
