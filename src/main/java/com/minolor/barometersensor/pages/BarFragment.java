/*
 * Inflates the barometer page and hands its gauge view and label to the hosting activity, which is
 * cast to BarActivity without a check. The hand-off waits until onActivityCreated, when the views
 * built in onCreateView exist and the activity is attached.
 */
package com.minolor.barometersensor.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minolor.barometersensor.BarActivity;
import com.minolor.barometersensor.BarometerView;
import com.minolor.barometersensor.R;

public class BarFragment extends Fragment {
  private static final boolean DEBUG = false;
  private static final String TAG = "Barameter Fragment";
  private BarometerView mBarometerView;
  private TextView text;

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_barometer, container,
        false);

    text = (TextView) rootView
        .findViewById(R.id.barometer_sensor_label);
    mBarometerView = (BarometerView) rootView
        .findViewById(R.id.barometer_view);
    return rootView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ((BarActivity) getActivity()).setListenerBarView(mBarometerView, text);
  }
}
