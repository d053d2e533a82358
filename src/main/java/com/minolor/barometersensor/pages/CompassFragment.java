/*
 * Compass page. It inflates the compass view and its label, and a button opens the map compass
 * screen. On every resume it attaches its views to the shared orientation manager.
 */
package com.minolor.barometersensor.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minolor.barometersensor.CompassView;
import com.minolor.barometersensor.R;
import com.minolor.barometersensor.managers.OrientationManager;
import com.minolor.barometersensor.map.LocationCompassActivity;

public class CompassFragment extends Fragment {
  private static final boolean DEBUG = false;
  private static final String TAG = "Compass Fragment";
  private CompassView mCompassView;
  private TextView textSensor;

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_compass, container,
        false);

    textSensor = (TextView) rootView
        .findViewById(R.id.compas_label);
    mCompassView = (CompassView) rootView
        .findViewById(R.id.compass_view);
    mCompassView.setVisibility(View.VISIBLE);

    Button button = (Button) rootView.findViewById(R.id.buttonStartMap);
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showMapActivity();
      }
    });
    return rootView;
  }

  private void showMapActivity() {
    // The application context only names the target class; the hosting activity starts it.
    Intent launchIntent = new Intent()
        .setClass(getActivity().getApplicationContext(),
            LocationCompassActivity.class);
    getActivity().startActivity(launchIntent);
  }

  @Override public void onResume() {
    super.onResume();
    if (mCompassView != null) {
      // The map screen also calls setListener with its own compass and label. Calling it again on
      // each resume pairs the manager with this page's views once more.
      OrientationManager.setListener(mCompassView, textSensor);
    }
  }
}
