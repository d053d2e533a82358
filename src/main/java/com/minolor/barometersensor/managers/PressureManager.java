/*
 * Owns the app's pressure sensor subscription and passes each reading to a graph listener with its
 * text view and to a bar listener with its view. One instance, created from the first context
 * passed to getInstance, also holds the platform SensorManager, the default pressure sensor and a
 * deduplicated, name-sorted list of all sensors. register and unregister guard against double
 * registration, and unregister stores the last reading in DataHolder. registerService lets another
 * listener subscribe to the same sensor without touching that flag.
 */
package com.minolor.barometersensor.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.minolor.barometersensor.R;
import com.minolor.barometersensor.widget.DataHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The singleton pattern allows a single instance of a sensor manager object to exist as long the
 * application context is valid.
 */
public class PressureManager implements SensorEventListener{
	
	private final static boolean DEBUG = false; // logs ON/OFF
	private final static String TAG = "Pressure_Manager";
	/** Lowest reading in mbar taken as real; the live pages and the background service drop lower ones. */
	public final static float MIN_VALID_MBAR = 133.0f;
	private static SensorManager mSensorManager = null;
	private static PressureManager pressureManager = null;
	/**
	 * Static latest reading, replaced on every accepted event and read by getPressureValues and
	 * unregister.
	 */
	private static PressureObject pressureValues;
	private PressureChanges dataListener;
	private PressureChanges barListener;
	private TextView textAll;
	private TextView textMmHg;
	private Sensor mSensor;
	private static Context ctx;
	private List<Sensor> deviceSensors;
	private boolean isRegistered = false;
	
	private PressureManager(Context context){
		this.ctx = context;
		this.mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		this.mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		this.deviceSensors = getAlphabeticSortedSensors(mSensorManager.getSensorList(Sensor.TYPE_ALL));
		this.isRegistered = false;
	}
	
	// Get pressure manager instance
	public static PressureManager getInstance(Context context){
		if(pressureManager == null)
			pressureManager = new PressureManager(context);
		return pressureManager;
	}
	
	// Register the pressure listener
	public void register(){
		if(!isRegistered && mSensor != null)
			isRegistered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	// Unregister the listeners
	public void unregister(){
		if(isRegistered){
			mSensorManager.unregisterListener(this);
			isRegistered = false;
			// Saves only the millibar value, so the stored object has an angle and a whole-number
			// mmHg label but no combined label.
			if(pressureValues != null)
				DataHolder.getInstance(ctx.getApplicationContext())
					.setPressData(new PressureObject(pressureValues.getMbar()));
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings below MIN_VALID_MBAR are ignored, which leaves the previous reading and labels
		// on screen.
		if(!(event.values[0] < MIN_VALID_MBAR)){
			pressureValues = new PressureObject(ctx.getResources(), event.values[0]);
			
			// The graph listener gets the value in mmHg, while the bar listener gets the dial
			// angle derived from it.
			if(dataListener != null) dataListener.onPressureChanged(pressureValues.getMmHg());
			if(textAll != null) textAll.setText(pressureValues.getAllLabel());
			
			if(barListener != null) barListener.onPressureChanged(pressureValues.getRotationAngle());
			if(textMmHg != null) textMmHg.setText(pressureValues.getMmHgLabel());
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){}
	
	// Graph
	public void setGraphListener(PressureChanges pressureListener, TextView textView){
		this.dataListener = pressureListener;
		this.textAll = textView;
	}
	
	// Compass
	public void setBarListener(PressureChanges pressureListener, TextView textView){
		this.barListener = pressureListener;
		this.textMmHg = textView;
		// Without a pressure sensor no readings ever arrive, so the view shows the not-available
		// text at once.
		if(this.textMmHg != null && mSensor == null)
			this.textMmHg.setText(R.string.sensor_na);
	}
	
	// Request the service
	public void registerService(SensorEventListener service){
		// Not tracked by isRegistered, so unregister leaves this subscription alone; the caller
		// must call unregisterService.
		mSensorManager.registerListener(service, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	// Unregister when the service is closed
	public void unregisterService(SensorEventListener service){
		mSensorManager.unregisterListener(service);
	}
	
	public PressureObject getPressureValues(){
		return pressureValues;
	}
	
	public List<Sensor> getAllSensors(){
	   return deviceSensors;
	}
	
	// Get sensor list without duplicates and sort in alphabetic order
    private List<Sensor> getAlphabeticSortedSensors(List<Sensor> deviceSens) {
        List<Sensor> set = new ArrayList<Sensor>();
        if (deviceSens != null) {
            for (Sensor sensor : deviceSens) {
                if (!set.contains(sensor)) {
                    set.add(sensor);
                }
            }
            Collections.sort(set, ALPHA_COMPARATOR);
        }
        return set;
    }

    private static final Comparator<Sensor> ALPHA_COMPARATOR = new Comparator<Sensor>() {
        // Collator follows the default locale, so names are ordered by local alphabet rules rather
        // than by raw character codes.
        private final Collator mCollator = Collator.getInstance();
        @Override
        public int compare(Sensor sensor1, Sensor sensor2) {
            return mCollator.compare(sensor1.getName(), sensor2.getName());
        }
    };
    
    // Check is sensor value default for device 
    public boolean isDefault(int type, Sensor sensor) {
        if (sensor == null) return false;
        Sensor refsensor = mSensorManager.getDefaultSensor(type);
        return sensor.equals(refsensor);
    }
    
    public SensorManager getSensorManager(){
        return mSensorManager;
    }
	
    public interface PressureChanges{
	    public void onPressureChanged(float pressure);
	}
}
