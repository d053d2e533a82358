package com.minolor.barometersensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.minolor.barometersensor.managers.OrientationManager;
import com.minolor.barometersensor.map.CameraChangeListener;
import com.minolor.barometersensor.map.LocationCompassActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Checks the compass page of the main screen and LocationCompassActivity, both fed by
 * accelerometer and magnetometer sensors added in each test. setUp starts the main screen, which
 * asks for location permission, and moves its pager to index 3, where the compass views and the
 * map button are found. The map is built from the intent that button records and shows headings
 * from the same sensor events. Other tests walk the PermissionUtils paths: granted, refused with
 * the denied dialog, and the rationale turned down. The rest cover dial redrawing, sensor release
 * on stop, and declination formatting.
 */
@RunWith(RobolectricTestRunner.class)
public class CompassMapTest {

    private Sensor accelerometer;
    private Sensor magnetometer;
    private ActivityController<BarActivity> mainScreen;
    private BarActivity main;

    @Before
    public void setUp() throws Exception {
        // Cleared before the sensors are added, so orientation state from an earlier test cannot
        // leak into the heading.
        AppHost.freshProcess();
        accelerometer = AppHost.addSensor(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        magnetometer = AppHost.addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Magnetometer");
        mainScreen = Robolectric.buildActivity(BarActivity.class).setup();
        main = mainScreen.get();
        AppHost.idle();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        AppHost.idle();
    }

    /** Lying flat with its top towards the east: the field's horizontal part runs along -x. */
    private void faceEast() {
        // Gravity lies wholly on +z, so the -40 z part of the field does not change the heading;
        // the horizontal part alone gives 90°, shown as E.
        AppHost.send(accelerometer, 0f, 0f, 9.81f);
        AppHost.send(magnetometer, -30f, 0f, -40f);
    }

    private Intent mapIntent() {
        // The click only records the started intent; the tests build the map activity from it
        // themselves.
        main.findViewById(R.id.buttonStartMap).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap draw(CompassView view) {
        // Matches the 200 by 200 size the dial is laid out at, so the whole dial is captured.
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDialSwitchedToTurningSidesAfterItWasDrawnIsRedrawnLikeANewOne() {
        CompassView switched = new CompassView(main);
        switched.layout(0, 0, 200, 200);
        draw(switched);
        // This dial is switched after one draw, whereas the fresh dial is switched before its
        // first; sameAs then requires the two to be equal pixel for pixel.
        switched.setRotateSide(true);
        CompassView fresh = new CompassView(main);
        fresh.setRotateSide(true);
        fresh.layout(0, 0, 200, 200);

        assertTrue(draw(fresh).sameAs(draw(switched)));
    }

    @Test
    public void locationPermissionIsAskedForAtStart() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // 1 is PermissionUtils.LOCATION_PERMISSION_REQUEST_CODE.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void orientationTurnsTheCompassAndShowsSideAndDegrees() {
        faceEast();

        assertEquals("E\u200290°", text(main, R.id.compas_label));
        // A private field read by reflection; its index 0 must be within 0.5 of 90.
        float[] shown = ReflectionHelpers.getField(main.findViewById(R.id.compass_view), "mValues");
        assertEquals(90f, shown[0], 0.5f);
    }

    @Test
    public void mapShowsTheLastKnownPositionWithDeclinationAndUpCloses() {
        // Granted before the map starts, so its permission check passes and no dialog appears.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 40.7128° gives 42.768', shown as 42' and 46" after 0.768 × 60 = 46.08; -74.006 gives
        // 0.36', which is 21.6", shown as 22" and W for the negative sign.
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent intent = mapIntent();
        assertEquals(LocationCompassActivity.class.getName(), intent.getComponent().getClassName());

        LocationCompassActivity map = Robolectric.buildActivity(LocationCompassActivity.class, intent).setup().get();
        AppHost.idle();

        // The declination part is only held to a range, -10° to -15°.
        assertTrue(text(map, R.id.compas_map_lat_lng_label),
                text(map, R.id.compas_map_lat_lng_label).matches("40°42'46\"N\u200274°0'22\"W\u2002Δ -1[0-5]°\\d+'"));
        faceEast();
        assertEquals("E\u200290°", text(map, R.id.compas_map_label));

        // The home (up) item finishes the map.
        shadowOf(map).clickMenuItem(android.R.id.home);
        assertTrue(map.isFinishing());
    }

    @Test
    public void leavingTheMapForAnotherAppStopsTheCompassSensorsUntilItIsShownAgain() {
        Intent intent = mapIntent();
        // The main screen goes to the background first, as it does when the map comes on top.
        mainScreen.pause().stop();
        ActivityController<LocationCompassActivity> controller =
                Robolectric.buildActivity(LocationCompassActivity.class, intent).setup();
        SensorManager sensors = (SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE);
        OrientationManager orientation = OrientationManager.getInstance(AppHost.app());

        controller.pause().stop();
        // Stopping the map unregisters the orientation listener from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(orientation));

        // Restarting registers it again, which the heading update below proves.
        controller.restart().resume();
        faceEast();
        assertEquals("E\u200290°", text(controller.get(), R.id.compas_map_label));
    }

    @Test
    public void aMapScreenRestoredBeforeTheMainScreenTurnsItsCompass() throws Exception {
        // With the main screen gone and the statics cleared, the map is built with no intent, as
        // when the system restores it alone in a new process.
        mainScreen.pause().stop().destroy();
        AppHost.freshProcess();
        LocationCompassActivity map = Robolectric.buildActivity(LocationCompassActivity.class).setup().get();

        faceEast();
        assertEquals("E\u200290°", text(map, R.id.compas_map_label));
    }

    @Test
    public void refusedPermissionShowsTheDeniedDialogAndClosingItClosesTheMap() {
        ActivityController<LocationCompassActivity> controller =
                Robolectric.buildActivity(LocationCompassActivity.class, mapIntent()).setup();
        AppHost.idle();
        LocationCompassActivity map = controller.get();
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);

        // The result arrives while the map is paused, as after the system prompt; the dialog is
        // looked for only after resume.
        controller.pause();
        map.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.resume();
        AppHost.idle();
        // The denied dialog is added under the same "dialog" tag that the rationale uses.
        DialogFragment denied = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(denied);

        // Dismissing runs onDismiss, which, with finish set, shows the toast and finishes the map.
        denied.dismiss();
        AppHost.idle();
        assertTrue(map.isFinishing());
        assertEquals(map.getString(R.string.permission_required_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleComesFirstAndTurningItDownClosesTheMap() {
        // Makes shouldShowRequestPermissionRationale true, so RationaleDialog appears instead of a
        // request.
        shadowOf(AppHost.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        LocationCompassActivity map = Robolectric.buildActivity(LocationCompassActivity.class, mapIntent()).setup().get();
        AppHost.idle();
        DialogFragment rationale = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("dialog");

        assertTrue(rationale instanceof PermissionUtils.RationaleDialog);
        // cancel() is not the Cancel button, but it dismisses the dialog too; mFinishActivity
        // still holds the argument's true, so onDismiss finishes the map.
        rationale.getDialog().cancel();
        AppHost.idle();
        assertTrue(map.isFinishing());
    }

    @Test
    public void declinationKeepsTheSignOfValuesBetweenMinusOneAndZero() {
        // &#176; is the HTML degree sign. -0.5 has a whole part of 0, so the minus sign must be
        // kept separately, and 0.5° is 30'.
        assertEquals("-0&#176;30'", CameraChangeListener.getFormattedInDegree(-0.5f));
        assertEquals("-1&#176;30'", CameraChangeListener.getFormattedInDegree(-1.5f));
        assertEquals("0&#176;30'", CameraChangeListener.getFormattedInDegree(0.5f));
    }
}
