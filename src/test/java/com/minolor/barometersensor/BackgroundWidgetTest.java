/*
 * Drives the background reading path end to end. An alarm, a boot broadcast or a newly placed
 * widget asks for AtmPressureService. The service waits for a nonzero pressure event and stores it
 * in preferences, in DataHolder and, when database saving is on, in the provider. It then stops
 * itself and schedules the next alarm when destroyed. Widgets placed through the shadow widget
 * manager show the stored reading and the turned icon, and their enable and disable broadcasts
 * decide whether the alarm survives.
 */
package com.minolor.barometersensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.barometersensor.database.PressDataProvider;
import com.minolor.barometersensor.widget.BarometerWidgetProvider;
import com.minolor.barometersensor.widget.DataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Native graphics: the widget icon is turned with real bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundWidgetTest {

    private Sensor pressure;
    private SharedPreferences prefs;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the singletons this test touches are created inside it.
        AppHost.freshProcess();
        pressure = AppHost.addSensor(Sensor.TYPE_PRESSURE, "Pressure");
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app());
        alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Each call removes and returns the oldest recorded service start, or null once none is left.
     */
    private static Intent nextService() {
        return shadowOf(AppHost.app()).getNextStartedService();
    }

    private static ServiceController<AtmPressureService> startService(Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, the way a first start
        // arrives.
        return Robolectric.buildService(AtmPressureService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theUpdateAlarmStartsTheServiceForOneReading() {
        // Schedules the update alarm; fireAlarm below sends its PendingIntent at once instead of
        // waiting for the trigger time.
        AppUtils.setOrCancelUpdateDataAlarm(AppHost.app(), false);

        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        AppHost.idle();

        Intent started = nextService();
        assertEquals(AtmPressureService.class.getName(), started.getComponent().getClassName());
        assertEquals(AppUtils.START_DATA_ACTION, started.getAction());
    }

    @Test
    public void afterBootTheServiceStartsOnlyWhenDbSavingIsOn() {
        // Database saving is off by default, so this boot starts nothing.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertNull(nextService());

        // commit returns only once the value is stored, before the second broadcast is handled.
        prefs.edit().putBoolean(AppUtils.PRF_SAVE_DATABASE, true).commit();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        assertEquals(AppUtils.START_DATA_ACTION, nextService().getAction());
    }

    @Test
    public void serviceTakesOneGoodReadingSavesItStopsAndSetsTheNextAlarm() throws Exception {
        // The interval string is in seconds: "900" becomes the 900,000 ms gap checked on the alarm
        // below.
        prefs.edit().putBoolean(AppUtils.PRF_SAVE_DATABASE, true).putString(AppUtils.PRF_UPDATE_INTERVAL, "900").commit();
        ServiceController<AtmPressureService> controller = startService(new Intent(AppUtils.START_DATA_ACTION));

        // A zero reading is skipped: the service keeps running and nothing is stored yet.
        AppHost.send(pressure, 0f);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(prefs.contains(AppUtils.PRF_WIDGET_VALUE));

        // a real reading at about 1,500 m
        AppHost.send(pressure, 850f);
        // The service stops itself right after the good reading, while saving may still be running
        // on another thread, hence waitFor.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        AppHost.waitFor(() -> prefs.contains(AppUtils.PRF_WIDGET_VALUE));
        assertEquals(850f, prefs.getFloat(AppUtils.PRF_WIDGET_VALUE, 0f), 0f);
        assertEquals(850f, DataHolder.getInstance(AppHost.app()).getData().getMbar(), 0f);
        // One row, not two, because the zero event was never saved.
        assertEquals(1, PressDataProvider.getInstance(AppHost.app()).getAllRows().size());

        // Taken before destroy, so the trigger time minus this should be the 900,000 ms interval,
        // within a one-second tolerance.
        long before = System.currentTimeMillis();
        controller.destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(900_000L, alarm.getTriggerAtMs() - before, 1_000L);
        // The next start uses UPDATE_DATA_ACTION, unlike the START_DATA_ACTION of the first start.
        assertEquals(AppUtils.UPDATE_DATA_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void serviceKeepsNoRowWhenDbSavingIsOff() throws Exception {
        // No preference is set, so database saving stays off, yet the widget value is still
        // written.
        startService(new Intent(AppUtils.START_DATA_ACTION));

        AppHost.send(pressure, 1013.25f);

        AppHost.waitFor(() -> prefs.contains(AppUtils.PRF_WIDGET_VALUE));
        assertTrue(PressDataProvider.getInstance(AppHost.app()).getAllRows().isEmpty());
    }

    @Test
    public void placedWidgetsShowTheReadingAndTheTurnedIconAndATapOpensTheMainScreen() throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        // Placing two widgets runs the provider's update, which asks for the service and draws the
        // default text before any reading exists.
        int[] ids = host.createWidgets(BarometerWidgetProvider.class, R.layout.widget_layout, 2);
        Intent asked = nextService();
        assertEquals(AppUtils.START_DATA_ACTION, asked.getAction());
        assertEquals("760", ((TextView) host.getViewFor(ids[0]).findViewById(R.id.text_mmhg)).getText().toString());

        startService(asked);
        // 1030 mbar times 0.750062 gives 772.56 mmHg, shown rounded as 773.
        AppHost.send(pressure, 1030f);

        for (int id : ids) {
            View widget = host.getViewFor(id);
            // Polled per widget because the text and the turned bitmap arrive from background
            // work; == demands the very Bitmap object DataHolder holds, not just equal pixels.
            AppHost.waitFor(() -> "773".equals(((TextView) widget.findViewById(R.id.text_mmhg)).getText().toString())
                    && DataHolder.getInstance(AppHost.app()).getRotatedBitmap() != null
                    && DataHolder.getInstance(AppHost.app()).getRotatedBitmap()
                            == ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageBar)).getDrawable()).getBitmap());
        }

        // The second widget is tapped to show that the click opening BarActivity is set on more
        // than the first widget.
        host.getViewFor(ids[1]).findViewById(R.id.widget_layout).performClick();
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(BarActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppUtils.VIEW_BAROMETER_ACTION, opened.getAction());
    }

    @Test
    public void enablingAndDisablingAreKeptAndTheLastWidgetGoneCancelsTheAlarmWithoutDbSaving() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        int id = host.createWidget(BarometerWidgetProvider.class, R.layout.widget_layout);
        BarometerWidgetProvider provider = (BarometerWidgetProvider) host.getAppWidgetProviderFor(id);

        // These broadcasts go straight to the provider instance, and the enabled flag flips with
        // them.
        provider.onReceive(AppHost.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(AppUtils.isWidgetEnabled(AppHost.app()));
        provider.onReceive(AppHost.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertTrue(AppUtils.isWidgetEnabled(AppHost.app()));

        prefs.edit().putBoolean(AppUtils.PRF_SAVE_DATABASE, true).commit();
        AppUtils.setOrCancelUpdateDataAlarm(AppHost.app(), false);
        // With database saving on, losing the last widget leaves the update alarm in place.
        provider.onReceive(AppHost.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        prefs.edit().putBoolean(AppUtils.PRF_SAVE_DATABASE, false).commit();
        // With saving off, the same broadcast cancels the alarm.
        provider.onReceive(AppHost.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
