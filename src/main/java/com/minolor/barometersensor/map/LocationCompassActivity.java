/*
 * Shows a hybrid map with a small compass and a label of the camera's coordinates and declination.
 * On creation it registers the shared orientation manager only if it is not yet registered, and
 * records that it owns that registration; only then do onPause and onResume unregister and
 * register it again. The compass view and heading label become the manager's listener. When the
 * map is ready it wires the camera listener and, once location permission is held, turns on the
 * my-location layer and centres on the last known fix. A denied permission is remembered and
 * reported as a dialog on the next onResume.
 */
package com.minolor.barometersensor.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.minolor.barometersensor.CompassView;
import com.minolor.barometersensor.PermissionUtils;
import com.minolor.barometersensor.R;
import com.minolor.barometersensor.managers.OrientationManager;

import java.util.List;

public class LocationCompassActivity extends FragmentActivity implements
    OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
    ActivityCompat.OnRequestPermissionsResultCallback {
  private static final boolean DEBUG = false;
  private static final String TAG = "Location Compass Activity";

  /**
   * Set by the permission callback when location is refused, and cleared in onResume right after
   * the dialog is shown.
   */
  private boolean mPermissionDenied = false;
  private GoogleMap mMap;
  private TextView mapText;
  private TextView mapLatLngText;
  private CompassView mCompassView;
  private CameraChangeListener mCameraChangeListener;
  /**
   * True only when this instance performed the registration in onCreate. It decides whether pause
   * and resume touch the shared manager at all.
   */
  private boolean registered = false;

  private SupportMapFragment mapFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_layout);

    OrientationManager orientationManager = OrientationManager
        .getInstance(LocationCompassActivity.this);
    // An existing registration is left alone, and registered stays false, so a registration made
    // elsewhere is never undone by this activity's onPause.
    if (!orientationManager.isRegistered()) {
      orientationManager.register();
      registered = true;
    }
    mapText = (TextView) findViewById(R.id.compas_map_label);
    mapText.setVisibility(View.GONE);
    mapLatLngText = (TextView) findViewById(R.id.compas_map_lat_lng_label);
    mapLatLngText.setVisibility(View.GONE);
    // Creating the listener here loads the static label array before any camera change is
    // formatted.
    mCameraChangeListener = new CameraChangeListener(mapLatLngText);

    mCompassView = (CompassView) findViewById(R.id.little_compass_view);
    mCompassView.setRotateSide(true);
    if (mCompassView != null) {
      // Points the shared orientation manager at this screen's compass and heading label.
      OrientationManager.setListener(mCompassView, mapText);
    }
    mapFragment = (SupportMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.gmap);
    if (mapFragment != null) {
      // All map setup waits for the onMapReady callback.
      mapFragment.getMapAsync(this);
    }
  }

  private void showMissingPermissionError() {
    PermissionUtils.PermissionDeniedDialog.newInstance(true).show(
        getSupportFragmentManager(), "dialog");
  }

  @Override protected void onResume() {
    super.onResume();
    if (mPermissionDenied) {
      showMissingPermissionError();
      mPermissionDenied = false;
    }
    // Registers again after a background pause when this activity owns the registration.
    OrientationManager orientationManager = OrientationManager
        .getInstance(LocationCompassActivity.this);
    if (registered && !orientationManager.isRegistered()) {
      orientationManager.register();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Unregister whenever this activity, which did the registering, leaves the screen: onResume
    // registers again, and an instance recreated by a rotation registers in onCreate.
    if (registered) {
      OrientationManager orientationManager = OrientationManager
          .getInstance(LocationCompassActivity.this);
      orientationManager.unregister();
    }
  }

  @Override public void onMapReady(GoogleMap googleMap) {

    if (googleMap != null) {
      mMap = googleMap;
      mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      mMap.getUiSettings().setCompassEnabled(true);
      mMap.getUiSettings().setZoomControlsEnabled(true);
      // Rotate gestures are turned off, so only scrolling and zoom move the camera; the map's own
      // compass button is turned on.
      mMap.getUiSettings().setRotateGesturesEnabled(false);
      mMap.getUiSettings().setScrollGesturesEnabled(true);
      mMap.setOnMyLocationButtonClickListener(this);
      // Every camera move rewrites the coordinate and declination label.
      mMap.setOnCameraChangeListener(mCameraChangeListener);

      // Called last, after mMap is assigned, because enableMyLocation uses mMap as soon as the
      // permission check passes.
      enableMyLocation();
    }
  }

  private void enableMyLocation() {

    // Without permission nothing is enabled here. When the permission is granted later,
    // onRequestPermissionsResult calls this method again.
    if (!PermissionUtils.checkLocationPermission(this, true)) {
      return;
    } else if (mMap != null) {
      mMap.setMyLocationEnabled(true);
      toScreenCenter(mMap);
    }
  }

  private void toScreenCenter(GoogleMap map) {
    if (map != null) {
      LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

      if (locationManager == null) {
        return;
      }

      Criteria criteria = new Criteria();
      // Only enabled providers are queried, with an empty Criteria. The first provider that has a
      // cached fix wins, and no new fix is requested, so with no cached location the camera does
      // not move.
      List<String> providers = locationManager.getProviders(criteria, true);
      Location mLocation = null;
      for (String provider : providers) {
        mLocation = locationManager.getLastKnownLocation(provider);
        if (mLocation != null)
          break;
      }
      if (mLocation != null) {
        double currentLatitude = mLocation.getLatitude();
        double currentLongitude = mLocation.getLongitude();
        // Centres on the cached fix at zoom level 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
            currentLatitude, currentLongitude), 15));
      }
    }
  }

  @Override public boolean onMyLocationButtonClick() {
    // Returning false lets the map keep its default behaviour of moving the camera to the user's
    // location.
    return false;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @SuppressLint("NewApi") @Override public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the location request issued through the permission helper is handled.
    if (requestCode != PermissionUtils.LOCATION_PERMISSION_REQUEST_CODE) {
      return;
    }
    if (PermissionUtils.isPermissionGranted(permissions, grantResults,
        Manifest.permission.ACCESS_FINE_LOCATION)) {

      enableMyLocation();
    } else {

      // The dialog is not shown here; onResume shows it and clears the flag.
      mPermissionDenied = true;
    }
  }

}
