/*
 * Gives each Robolectric test a clean app and a device it can control. Call freshProcess first in
 * setUp, before anything creates the app's singletons. Call addSensor before the screen or service
 * under test looks up its sensors. send feeds a reading and then drains the main looper, so work
 * the listeners posted has run by the time the test asserts. waitFor covers work the app does on
 * its own threads, which idle alone cannot finish.
 */
package com.minolor.barometersensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;


import com.minolor.barometersensor.activitypager.PagerActivity;
import com.minolor.barometersensor.database.PressDataProvider;
import com.minolor.barometersensor.dialogs.SensorValuesDialogFragment;
import com.minolor.barometersensor.managers.OrientationManager;
import com.minolor.barometersensor.managers.PressureManager;
import com.minolor.barometersensor.map.CameraChangeListener;
import com.minolor.barometersensor.pages.DataBaseAdapter;
import com.minolor.barometersensor.pages.DataFragment;
import com.minolor.barometersensor.pages.DataShowHandler;
import com.minolor.barometersensor.pages.SensorsAdapter;
import com.minolor.barometersensor.widget.DataHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: a fresh process (the app's static singletons cleared,
 * as Robolectric keeps classes loaded between tests), the device's sensors through Robolectric's
 * sensor manager, and the main looper.
 */
public final class AppHost {

    /**
     * These are the classes whose statics freshProcess resets; state held in a class not listed
     * here carries over from one test to the next.
     */
    private static final Class<?>[] STATEFUL = {PressureManager.class, OrientationManager.class,
            PressDataProvider.class, DataHolder.class, DataBaseAdapter.class, SensorsAdapter.class,
            DataShowHandler.class, DataFragment.class, PagerActivity.class, BarActivity.class,
            SensorValuesDialogFragment.class, CameraChangeListener.class};

    private AppHost() {
    }

    /** Clears the app's static state, and runs background loads in order on the calling thread. */
    public static void freshProcess() throws Exception {
        for (Class<?> c : STATEFUL) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final, reference-typed fields are reset; primitives keep their
                // last value, and List fields get a new empty ArrayList instead of null.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    // Needed so private fields can be written.
                    f.setAccessible(true);
                    f.set(null, f.getType() == List.class ? new ArrayList<Object>() : null);
                }
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    public static Sensor addSensor(int type, String name) {
        // The app can only find the sensor once the shadow manager holds it, so tests add it
        // before starting the code that looks it up.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    public static void send(Sensor sensor, float... values) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        // Listeners get the event synchronously; idle then runs whatever they posted to the main
        // looper.
        idle();
    }

    /** Starts the main screen as the launcher does. */
    public static BarActivity startMain() {
        BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's own background threads, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds in all, idling after each sleep so
        // main-thread callbacks of the background work can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more so that a condition turning true during the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }
}
