/*
 * Shows the device's sensors in a list and opens a values dialog for the tapped sensor.
 * onCreateView inflates the layout and wires the click handler. onActivityCreated then fills two
 * maps from string arrays and attaches the shared SensorsAdapter, whose sensor list comes from the
 * hosting activity. The type map labels each row, and the variables map is handed to the dialog.
 * The click listener reads the sensor back from the attached adapter, so it uses the same list the
 * rows show.
 */
package com.minolor.barometersensor.pages;

import android.hardware.Sensor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minolor.barometersensor.BarActivity;
import com.minolor.barometersensor.R;
import com.minolor.barometersensor.dialogs.SensorValuesDialogFragment;

import java.util.HashMap;

public class SensorsFragment extends Fragment {

    private static final String TAG = "Sensors Fragment";
    private static final boolean DEBUG = false;

    /**
     * Sensor type constant to display label, filled from sensors_types in onActivityCreated.
     */
    private HashMap<Integer, String> senTypes = new HashMap<>();
    /**
     * Sensor type constant to the string from sensors_values, passed to each values dialog.
     */
    private HashMap<Integer, String> senVariables = new HashMap<>();

    private ListView sensorsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sensors, container, false);
        sensorsList = (ListView) rootView.findViewById(R.id.sensors_list);
        sensorsList.setDrawingCacheEnabled(false);
        sensorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the adapter by position, so the tapped row's Sensor is
                // used even when its view was recycled.
                showValuesDialog((Sensor) sensorsList.getAdapter().getItem(i));
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BarActivity, because the cast below throws ClassCastException
        // otherwise.
        FragmentActivity mContext = getActivity();

        // setMap reads both arrays in one fixed order, so each must list its labels in that order
        // and hold at least 21 entries.
        setMap(senTypes, getResources().getStringArray(R.array.sensors_types));
        setMap(senVariables, getResources().getStringArray(R.array.sensors_values));

        // getInstance reuses one adapter across fragment instances and re-points it at this
        // activity, so rows inflate with the current context.
        sensorsList.setAdapter(SensorsAdapter.getInstance(
                mContext, ((BarActivity) mContext).getAllSensors(), senTypes));
    }


    private void showValuesDialog(Sensor sensor) {

        // A null sensor opens nothing.
        if (sensor != null) {
            DialogFragment dialog = new SensorValuesDialogFragment(sensor, senVariables);
            dialog.show(getActivity().getSupportFragmentManager(), "SensorValuesDialogFragment");
        }

    }

    /**
     * Index k of strTypes labels the k-th constant below; for example, strTypes[13] becomes the
     * label for TYPE_PRESSURE. A shorter array throws ArrayIndexOutOfBoundsException, and sensor
     * types not listed stay unmapped.
     */
    private void setMap(HashMap<Integer, String> map, String[] strTypes) {
        map.put(Sensor.TYPE_ACCELEROMETER, strTypes[0]);
        map.put(Sensor.TYPE_AMBIENT_TEMPERATURE, strTypes[1]);
        map.put(Sensor.TYPE_GAME_ROTATION_VECTOR, strTypes[2]);
        map.put(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, strTypes[3]);
        map.put(Sensor.TYPE_GRAVITY, strTypes[4]);
        map.put(Sensor.TYPE_GYROSCOPE, strTypes[5]);
        map.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, strTypes[6]);
        map.put(Sensor.TYPE_HEART_RATE, strTypes[7]);
        map.put(Sensor.TYPE_LIGHT, strTypes[8]);
        map.put(Sensor.TYPE_LINEAR_ACCELERATION, strTypes[9]);
        map.put(Sensor.TYPE_MAGNETIC_FIELD, strTypes[10]);
        map.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, strTypes[11]);
        map.put(Sensor.TYPE_ORIENTATION, strTypes[12]);
        map.put(Sensor.TYPE_PRESSURE, strTypes[13]);
        map.put(Sensor.TYPE_PROXIMITY, strTypes[14]);
        map.put(Sensor.TYPE_RELATIVE_HUMIDITY, strTypes[15]);
        map.put(Sensor.TYPE_ROTATION_VECTOR, strTypes[16]);
        map.put(Sensor.TYPE_SIGNIFICANT_MOTION, strTypes[17]);
        map.put(Sensor.TYPE_STEP_COUNTER, strTypes[18]);
        map.put(Sensor.TYPE_STEP_DETECTOR, strTypes[19]);
        map.put(Sensor.TYPE_TEMPERATURE, strTypes[20]);
    }
}
