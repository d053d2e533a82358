/*
 * Turns the map camera's target into an HTML label and shows it in a TextView. The label gives
 * latitude and longitude in degrees, minutes and seconds with hemisphere labels from a string
 * array, followed by the magnetic declination at that point. The constructor loads the labels into
 * a static array shared by every instance, so the static formatter relies on a listener having
 * been built first. If formatting throws, the exception is swallowed and a plain decimal pair is
 * returned. Declination comes from the platform geomagnetic model at sea level and the current
 * time.
 */
package com.minolor.barometersensor.map;

import android.hardware.GeomagneticField;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.R;

import java.util.GregorianCalendar;

public class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
  /**
   * Static, so the last constructor given a non-null view sets it for every caller of the static
   * formatter. Index 0 is used for non-negative latitude and 2 for negative latitude; 1 and 3 play
   * the same roles for longitude.
   */
  private static String[] mLabels;
  private TextView textView;

  public CameraChangeListener(TextView textView) {
    if (textView != null) {
      this.textView = textView;
      mLabels = textView.getResources().getStringArray(
          R.array.compas_map_values);
    }
  }

  @Override public void onCameraChange(CameraPosition cameraPosition) {
    if (textView == null || cameraPosition == null) {
      return;
    }
    LatLng latLng = cameraPosition.target;
    if (latLng != null) {
      String strPos = CameraChangeListener.getFormattedLocationInDegree(
          latLng.latitude, latLng.longitude);
      // The string holds HTML entities and bold tags, so it is parsed into styled text rather than
      // set raw.
      textView.setText(AppUtils.fromHtml(strPos));
      textView.setVisibility(View.VISIBLE);
    }
  }

  public static String getFormattedLocationInDegree(double latitude, double longitude) {
    try {
      // Rounding to whole arc-seconds first means carries happen only once: 51.50735 gives 185426
      // s, which is 51 degrees, remainder 1826 s, 30 minutes and 26 seconds. For a negative value,
      // integer division truncates toward zero, so the degrees keep the sign and the remainder is
      // made positive.
      int latSeconds = (int) Math.round(latitude * 3600);
      int latDegrees = latSeconds / 3600;
      latSeconds = Math.abs(latSeconds % 3600);
      int latMinutes = latSeconds / 60;
      latSeconds %= 60;

      int longSeconds = (int) Math.round(longitude * 3600);
      int longDegrees = longSeconds / 3600;
      longSeconds = Math.abs(longSeconds % 3600);
      int longMinutes = longSeconds / 60;
      longSeconds %= 60;
      // Hemisphere is taken from the raw value so that |value| < 1 keeps its sign
      String latDegree = latitude >= 0 ? mLabels[0] : mLabels[2];
      String longDegree = longitude >= 0 ? mLabels[1] : mLabels[3];

      // Degrees are printed without their sign because the hemisphere label carries it. The
      // whole-degree values, truncated toward zero, are what the declination is computed for.
      return new StringBuilder()

      .append(Math.abs(latDegrees)).append("&#176;")
          .append(latMinutes).append("'")
          .append(latSeconds).append("\"<b>")
          .append(latDegree).append("</b>&#8194;")
          .append(Math.abs(longDegrees)).append("&#176;")
          .append(longMinutes).append("'")
          .append(longSeconds).append("\"<b>")
          .append(longDegree).append("</b>&#8194;")
          .append(getDeclination(latDegrees, longDegrees)).toString();
    } catch (Exception e) {

    }
    // Reached only when the degree formatting throws, for example while the label array is still
    // null. Prints each coordinate with five decimals in a field eight characters wide.
    return new StringBuilder().append(String.format("%8.5f", latitude))
        .append("&#8194;").append(String.format("%8.5f", longitude))
        .toString();
  }

  public static String getDeclination(float gdLatitudeDeg,
      float gdLongitudeDeg) {
    // Uses the current time because the model field depends on the date; the altitude argument of
    // 0 means sea level.
    long timeStamp = new GregorianCalendar().getTimeInMillis();
    GeomagneticField geomagneticField = new GeomagneticField(gdLatitudeDeg,
        gdLongitudeDeg, 0, timeStamp);
    return "<b>&Delta;</b> " + getFormattedInDegree(geomagneticField
        .getDeclination());
  }

  /**
   * Only degrees and minutes are printed; seconds are computed and then dropped. The sign is
   * printed on its own, so a value between -1 and 0 keeps it, e.g. -0.5 gives -0°30'.
   */
  public static String getFormattedInDegree(float value) {
    int seconds = Math.round(value * 3600);
    String sign = seconds < 0 ? "-" : "";
    int degrees = seconds / 3600;
    seconds = Math.abs(seconds % 3600);
    int minutes = seconds / 60;
    seconds %= 60;
    return new StringBuilder()
        .append(sign).append(Math.abs(degrees)).append("&#176;")
        .append(minutes).append("'")
        .toString();
  }
}
