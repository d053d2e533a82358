/*
 * Drives each page of the main screen with fake sensors and saved rows, and checks the text that
 * ends up on screen. The barometer and data pages convert mbar to mmHg, and the data page replays
 * saved rows with pause and resume on the main looper's clock. Saved rows are trimmed to the
 * `max_rows_number` preference, and the sensors page lists sensors and opens a live-values dialog.
 * Each test adds its sensors and rows before `AppHost.startMain`, because the screen reads them
 * when it starts.
 */
package com.minolor.barometersensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.barometersensor.database.PressDataDbHelper;
import com.minolor.barometersensor.database.PressDataProvider;
import com.minolor.barometersensor.dialogs.SensorValuesDialogFragment;
import com.minolor.barometersensor.managers.OrientationManager;
import com.minolor.barometersensor.managers.PressureManager;
import com.minolor.barometersensor.managers.PressureObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Holds the pressure sensor added by the current test so that `AppHost.send` can feed readings
     * to it.
     */
    private Sensor pressure;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so the row can be read or
     * clicked without depending on what the list has laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void barometerPageShowsTheReadingInMmHgAndTurnsTheArrow() {
        pressure = AppHost.addSensor(Sensor.TYPE_PRESSURE, "Pressure");
        BarActivity activity = AppHost.startMain();

        // A reading of 1013.25 mbar times 0.75006375541921 is about 760.002 mmHg, which is shown
        // with two decimals as "760.00 mmHg".
        AppHost.send(pressure, 1013.25f);
        assertEquals("760.00 mmHg", text(activity.findViewById(R.id.pager), R.id.barometer_sensor_label));

        AppHost.send(pressure, 1020f);
        BarometerView dial = activity.findViewById(R.id.barometer_view);
        // The arrow angle is the mmHg offset from 760 times 3.6. For 1020 mbar that is about
        // 765.065 − 760 = 5.065, times 3.6 ≈ 18.23.
        assertEquals((1020f * 0.75006375541921f - 760f) * 3.6f, (float) ReflectionHelpers.getField(dial, "mValue"), 0.01f);
    }

    @Test
    public void leavingTheMainScreenStopsItsSensorsUntilItIsShownAgain() {
        pressure = AppHost.addSensor(Sensor.TYPE_PRESSURE, "Pressure");
        AppHost.addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        ActivityController<BarActivity> controller = Robolectric.buildActivity(BarActivity.class).setup();
        ShadowSensorManager sensors = shadowOf((SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE));
        PressureManager pressureManager = PressureManager.getInstance(AppHost.app());
        OrientationManager orientationManager = OrientationManager.getInstance(AppHost.app());

        // Pausing and stopping must unregister both singleton managers from the sensor service,
        // and restarting must register them again.
        controller.pause().stop();
        assertFalse(sensors.hasListener(pressureManager));
        assertFalse(sensors.hasListener(orientationManager));

        controller.restart().resume();
        assertTrue(sensors.hasListener(pressureManager));
        assertTrue(sensors.hasListener(orientationManager));
        // After the restart a new reading must still reach the label, which shows the listeners
        // are working again and not just registered.
        AppHost.send(pressure, 1013.25f);
        assertEquals("760.00 mmHg", text(controller.get().findViewById(R.id.pager), R.id.barometer_sensor_label));
    }

    @Test
    public void barometerPageSaysSensorNotAvailableWithoutASensor() {
        BarActivity activity = AppHost.startMain();
        // With no pressure sensor added, the label shows this text instead of a reading.
        assertEquals("Sensor not available", text(activity.findViewById(R.id.pager), R.id.barometer_sensor_label));
    }

    @Test
    public void dataPageShowsLiveReadingsAndHidesTheListWithoutSavedRows() {
        pressure = AppHost.addSensor(Sensor.TYPE_PRESSURE, "Pressure");
        BarActivity activity = AppHost.startMain();

        AppHost.send(pressure, 1013.25f);

        // The data label shows mmHg first and mbar second, joined by an em dash. With no saved
        // rows the history list is hidden.
        assertEquals("mmHg 760.00 \u2014 1013.25 mbar", text(activity.findViewById(R.id.pager), R.id.sensor_bar_label));
        assertEquals(View.GONE, activity.findViewById(R.id.rows_list).getVisibility());
    }

    @Test
    public void tappingASavedRowReplaysTheHistoryWithPauseAndResume() {
        pressure = AppHost.addSensor(Sensor.TYPE_PRESSURE, "Pressure");
        PressDataProvider provider = PressDataProvider.getInstance(AppHost.app());
        // Three rows are saved before the screen starts, so the list is visible and holds them in
        // `getAllRows` order.
        provider.insertRow(1000f);
        provider.insertRow(1010f);
        provider.insertRow(1020f);
        BarActivity activity = AppHost.startMain();
        ListView list = activity.findViewById(R.id.rows_list);
        ImageButton pause = activity.findViewById(R.id.image_button_pause);
        TextView label = activity.findViewById(R.id.sensor_bar_label);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        List<PressureObject> rows = provider.getAllRows();
        assertEquals(rows.get(1).getAllLabel().toString(), text(row(list, 1), R.id.db_text_date));
        // Row 1 holds 1010 mbar: 1010 × 0.75006375541921 ≈ 757.564, shown as "757.56 mmHg".
        assertEquals("757.56 mmHg", text(row(list, 1), R.id.db_text_value));

        // Tapping a row starts a replay from that row and shows the pause button. After 60 ms of
        // looper time the label shows that row's own label.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(View.VISIBLE, pause.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(rows.get(1).getAllLabel().toString(), label.getText().toString());

        pause.performClick();
        // While paused, a full second passes and the label still shows row 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(rows.get(1).getAllLabel().toString(), label.getText().toString());

        pause.performClick();
        // A second click resumes the replay, and 60 ms later the label has moved on to row 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(rows.get(2).getAllLabel().toString(), label.getText().toString());

        // After another 600 ms the replay has ended: the pause button is hidden and live readings
        // reach the label again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, pause.getVisibility());
        AppHost.send(pressure, 1013.25f);
        assertEquals("mmHg 760.00 \u2014 1013.25 mbar", label.getText().toString());
    }

    @Test
    public void tappingTheGraphStopsTheReplay() {
        pressure = AppHost.addSensor(Sensor.TYPE_PRESSURE, "Pressure");
        PressDataProvider.getInstance(AppHost.app()).insertRow(1000f);
        PressDataProvider.getInstance(AppHost.app()).insertRow(1010f);
        BarActivity activity = AppHost.startMain();
        ListView list = activity.findViewById(R.id.rows_list);

        list.performItemClick(row(list, 0), 0, 0);
        // A tap on the graph stops a running replay at once, so the next live reading shows in the
        // label.
        activity.findViewById(R.id.barometer_graph_view).performClick();
        AppHost.send(pressure, 1013.25f);

        assertEquals(View.GONE, activity.findViewById(R.id.image_button_pause).getVisibility());
        assertEquals("mmHg 760.00 \u2014 1013.25 mbar", text(activity.findViewById(R.id.pager), R.id.sensor_bar_label));
    }

    @Test
    public void rowsOverTheMaximumAreTrimmedOldestFirst() throws Exception {
        // The limit is stored as a string preference; with a limit of 2 and four saved rows, the
        // two oldest must go.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString("max_rows_number", "2").commit();
        for (float value : new float[] {1000f, 1001f, 1002f, 1003f}) {
            PressDataProvider.getInstance(AppHost.app()).insertRow(value);
        }
        AppHost.startMain();

        PressDataDbHelper helper = new PressDataDbHelper(AppHost.app());
        // Trimming is not finished when `startMain` returns, so the test polls through
        // `AppHost.waitFor` until two rows remain. It then reads the rows with a separate helper
        // and closes it.
        AppHost.waitFor(() -> helper.readAllHistory(helper.getReadableDatabase(), null).size() == 2);
        List<PressureObject> left = helper.readAllHistory(helper.getReadableDatabase(), null);
        helper.close();
        // The rows left are 1002 and 1003, so trimming removes the oldest rows first.
        assertEquals(1002f, left.get(0).getMbar(), 0f);
        assertEquals(1003f, left.get(1).getMbar(), 0f);
    }

    @Test
    public void readingsSavedWhileOldRowsAreTrimmedAreAllKept() {
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString("max_rows_number", "5").commit();
        PressDataProvider provider = PressDataProvider.getInstance(AppHost.app());
        for (int round = 0; round < 10; round++) {
            for (int i = 0; i < 8; i++) {
                provider.insertRow(1000f + i);
            }
            provider.getAllRows();
            // The trim is started right after a read, and each insert made while it may still run
            // must return a value above zero. This is repeated for 10 rounds of 8 rows against a
            // limit of 5.
            provider.removeHistoryRowsThread();
            for (int i = 0; i < 8; i++) {
                assertTrue(provider.insertRow(1010f) > 0);
            }
        }
    }

    @Test
    public void sensorsPageListsSensorsAlphabeticallyAndShowsLiveValues() {
        AppHost.addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetometer");
        Sensor accelerometer = AppHost.addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer K");
        AppHost.addSensor(Sensor.TYPE_LIGHT, "Light L");
        // The vendor and version fields are set by reflection so that the third line can be
        // checked as "vendor, v. version".
        ReflectionHelpers.setField(accelerometer, "mVendor", "Bosch");
        ReflectionHelpers.setField(accelerometer, "mVersion", 2);
        BarActivity activity = AppHost.startMain();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.idle();
        ListView list = activity.findViewById(R.id.sensors_list);
        ListAdapter adapter = list.getAdapter();

        // The three sensors were added out of order; the list sorts them by name: Accelerometer K,
        // Light L, Magnetometer.
        assertEquals(3, adapter.getCount());
        assertEquals("Accelerometer K", text(row(list, 0), R.id.sensor_text1));
        // The second line shows the sensor's type name in parentheses.
        assertEquals("(Accelerometer)", text(row(list, 0), R.id.sensor_text2));
        assertEquals("Bosch, v. 2", text(row(list, 0), R.id.sensor_text3));
        assertEquals("Light L", text(row(list, 1), R.id.sensor_text1));
        assertEquals("Magnetometer", text(row(list, 2), R.id.sensor_text1));

        list.performItemClick(row(list, 0), 0, 0);
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SensorValuesDialogFragment");
        assertNotNull(dialog);
        // One event with three values is shown in the dialog as X, Y and Z lines, each with two
        // decimals and m/s².
        AppHost.send(accelerometer, 1f, 2.5f, 9.81f);

        assertEquals("X = 1.00 m/s²\nY = 2.50 m/s²\nZ = 9.81 m/s²",
                text(dialog.getDialog().getWindow().getDecorView(), R.id.sensor_values_textview));
    }

    @Test
    public void aValuesDialogRestoredAfterTheProcessDiedClosesWithoutACrash() {
        BarActivity activity = AppHost.startMain();
        // The dialog is made with no arguments and shown under the real tag, so it has none of the
        // setup a tap on the list gives it. Dismissing it must still remove it without an
        // exception.
        SensorValuesDialogFragment restored = new SensorValuesDialogFragment();
        restored.show(activity.getSupportFragmentManager(), "SensorValuesDialogFragment");
        AppHost.idle();

        restored.dismiss();
        AppHost.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SensorValuesDialogFragment"));
    }

    @Test
    public void significantMotionShowsItsTriggerValues() {
        AppHost.addSensor(Sensor.TYPE_SIGNIFICANT_MOTION, "Motion");
        BarActivity activity = AppHost.startMain();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.idle();
        ListView list = activity.findViewById(R.id.sensors_list);

        list.performItemClick(row(list, 0), 0, 0);
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SensorValuesDialogFragment");
        // Significant motion reports through a `TriggerEventListener`, not a `SensorEvent`. The
        // test takes the dialog's listener by reflection and calls `onTrigger` itself.
        TriggerEventListener trigger = ReflectionHelpers.getField(dialog, "mTriggerListener");
        // `TriggerEvent` is built through its non-public int constructor, which here gives one
        // value; that value is set to 1 before the trigger call.
        TriggerEvent event = ReflectionHelpers.callConstructor(TriggerEvent.class,
                ReflectionHelpers.ClassParameter.from(int.class, 1));
        event.values[0] = 1f;
        trigger.onTrigger(event);

        // The single trigger value is shown with two decimals; `trim` drops whatever whitespace
        // surrounds it.
        assertEquals("1.00", text(dialog.getDialog().getWindow().getDecorView(), R.id.sensor_values_textview).trim());
    }
}
