/*
 * Feeds a ListView with one row per Sensor, showing its name, its type label in parentheses, and
 * its vendor in bold followed by a version label and version number. A single static instance is
 * shared: getInstance builds it once and afterwards only re-points it at the caller's context,
 * list and type map through ini. Rows are recycled, so getView inflates a row only when no
 * convertView is given and caches its three TextViews in a ViewHolder stored as the view's tag.
 */
package com.minolor.barometersensor.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SensorsAdapter extends BaseAdapter {

    private List<Sensor> mSensors = new ArrayList<>();
    private LayoutInflater inflater;
    private HashMap<Integer, String> types = new HashMap<>();
    /**
     * Default label until ini reads the localized version string; it is placed between the vendor
     * and the version number.
     */
    private String versionLabel = "v.";

    /**
     * Static, so it outlives any one fragment and keeps the inflater and list from the last ini
     * call.
     */
    private static SensorsAdapter instance;

    /**
     * With a null context nothing is set, leaving the empty list, a null inflater and the default
     * label.
     */
    private SensorsAdapter(Context context, List<Sensor> sensors, HashMap<Integer, String> typesMap) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            ini(context, sensors, typesMap);
        }
    }

    /**
     * Only the first call builds the adapter. Later calls swap the list, type map, version label
     * and the inflater, so rows are not inflated from a destroyed activity.
     */
    public static SensorsAdapter getInstance(Context context, List<Sensor> sensors, HashMap<Integer, String> typesMap) {
        if (instance == null) {
            instance = new SensorsAdapter(context, sensors, typesMap);
        } else {
            instance.ini(context, sensors, typesMap);
        }
        return instance;
    }

    /**
     * The whole update is skipped when context or sensors is null, so the previous list and
     * inflater stay in place; typesMap is stored as given.
     */
    private void ini(Context context, List<Sensor> sensors, HashMap<Integer, String> typesMap) {
        if (context != null && sensors != null) {
            inflater = LayoutInflater.from(context);
            mSensors = sensors;
            types = typesMap;
            versionLabel = context.getString(R.string.version);
        }
    }

    public int getCount() {
        return mSensors.size();
    }

    public Object getItem(int i) {
        return mSensors.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // sensor.
        return i;
    }

    @SuppressLint("InflateParams")
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view = convertView;
        ViewHolder holder;
        // A recycled row was built by this branch, so its tag holds the ViewHolder and
        // findViewById is not repeated.
        if (convertView == null) {
            // A null parent means the row's root layout params are not applied, which the lint
            // suppression above permits.
            view = inflater.inflate(R.layout.sensors_list_item, null);
            holder = new ViewHolder();
            holder.sensorName = (TextView) view.findViewById(R.id.sensor_text1);
            holder.sensorType = (TextView) view.findViewById(R.id.sensor_text2);
            holder.sensVendor = (TextView) view.findViewById(R.id.sensor_text3);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Sensor sensor = mSensors.get(i);
        // A null entry leaves the row showing whatever it last displayed.
        if (sensor != null) {
            holder.sensorName.setText(sensor.getName());
            holder.sensorType.setText(getType(sensor.getType()));
            holder.sensVendor.setText(getVendorAndVersion(sensor));
        }
        return view;
    }

    /**
     * A type missing from the map gives "(null)", since string concatenation prints null.
     */
    private String getType(int value) {
        return "(" + types.get(value) + ")";
    }

    private Spanned getVendorAndVersion(Sensor sensor){
        // With vendor X, version 3 and the default label, the HTML passed in is <b>X</b>, v. 3.
        return AppUtils.fromHtml("<b>"+sensor.getVendor()+"</b>, " + versionLabel + " " + sensor.getVersion());
    }

    private static class ViewHolder {
        public TextView sensorName;
        public TextView sensorType;
        public TextView sensVendor;
    }
}
