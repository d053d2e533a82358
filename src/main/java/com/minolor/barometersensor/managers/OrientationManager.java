/*
 * Tracks the compass heading from the accelerometer and the magnetometer and publishes it to one
 * static listener and one static text view. register subscribes to both sensors. Each magnetometer
 * event, once both readings are present, yields a rotation matrix and orientation angles. When the
 * raw azimuth moves past a small threshold, it is converted to degrees, corrected for the screen
 * rotation and shown with a compass-point label. The single instance keeps a context that supplies
 * the screen rotation and the label array.
 */
package com.minolor.barometersensor.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.BarActivity;
import com.minolor.barometersensor.R;

public class OrientationManager implements SensorEventListener{
	private final static boolean DEBUG = false; // logs ON/OFF
	private final static String TAG = "Orientation Manager";
	// magnetic declination in degrees
	private static final float DECLINATION = 0.0f;
	private static OrientationManager orientationManager;
	/**
	 * Compass point names indexed by 45-degree sector, reloaded from resources on each getInstance
	 * call.
	 */
	private static String[] mFaceLabels;
    private SensorManager mSensorManager;
	/**
	 * Last published azimuth in radians, before correction, used as the reference for the change
	 * threshold.
	 */
	private float oldValue = 0.0f;
    private float[] mGravity;
    private float[] mGeomagnetic;
    private Sensor accelerometer;
    private Sensor magnetometer;
	private Context ctx;
    private static OrientationChanges listener;
    private static TextView textView;
    private float[] mValues;
    /**
     * Set by register and cleared by unregister whether or not either sensor exists.
     */
    private boolean registered = false;
    
    private OrientationManager(Context context){
		this.ctx = context;
        this.mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}
    
    /**
     * The labels are reloaded on every call, and each new BarActivity replaces the kept context, so
     * a destroyed one is not held or used. correction() takes the screen rotation from it.
     */
    public static OrientationManager getInstance(Context context){
		if(orientationManager == null)
			orientationManager = new OrientationManager(context);
		else if(context instanceof BarActivity)
			orientationManager.ctx = context;
		mFaceLabels = context.getResources().getStringArray(R.array.compass_face_values);
		return orientationManager;
	}
    
    public void register(){
		if(accelerometer != null)
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		if(magnetometer != null)
			mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		registered = true;
	}
	
	public void unregister(){
		mSensorManager.unregisterListener(this);
		registered = false;
	}
	
	public boolean isRegistered(){
		return registered;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A rotation matrix needs both sensors, so with either one missing every event is ignored.
		if(accelerometer == null || magnetometer == null) return;
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;
        
        // the orientation is recalculated only on magnetometer events
        if(event.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD || mGravity == null || mGeomagnetic == null) return;
        
        float R[] = new float[9];
        float I[] = new float[9];
 
        boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
        // When getRotationMatrix returns false, nothing is published for this event.
        if (success) {
            float orientation[] = new float[3];
            mValues = SensorManager.getOrientation(R, orientation);
            // 0.035 radians is about 2 degrees; smaller azimuth changes are not published.
            // Clearing both readings after an update makes the next one wait for a fresh
            // accelerometer event as well.
            if(Math.abs(oldValue - mValues[0]) > 0.035f){
                oldValue = mValues[0]; // save the compass value
                mGravity = null; 
                mGeomagnetic = null;

                // azimuth, pitch and roll
                mValues[0] = correction(mValues[0]);
                if(listener != null) listener.onOrientationChanged(mValues);
                if(textView != null){
                	textView.setText(getSpanned(mValues[0]));
                	textView.setVisibility(View.VISIBLE);
                }
            }
        }
        
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	/**
	 * Static, so one listener and one view serve every caller; a later call replaces both, and
	 * passing nulls stops the updates.
	 */
	public static void setListener(OrientationChanges orientationListener, TextView text){
		listener = orientationListener;
		textView = text;
	}
	
	/**
	 * Example: a raw azimuth of -0.5 radians is -28.65 degrees, and with no screen rotation it
	 * becomes 331.35 after wrapping. Only one wrap is applied, and headings within 0.6 degrees of
	 * north are shown as 0.
	 */
	private float correction(float value){
		float valueCorrected = (float) Math.toDegrees(value);
			  // Subtracts the main screen's rotation angle, then adds the declination. A map screen
			  // restored before any main screen leaves the angle out.
			  valueCorrected = valueCorrected - (ctx instanceof BarActivity ? ((BarActivity) ctx).getRotationAngle() : 0) + DECLINATION;
			  
		if (valueCorrected > 360) {
		    valueCorrected -= 360;
		} else if (valueCorrected < 0) {
		    valueCorrected += 360;
		}
		if(valueCorrected < 0.60f || valueCorrected > 359.40){
			valueCorrected = 0.0f;
		}
		return valueCorrected;
	}
	
	private Spanned getSpanned(float value){
		return AppUtils.fromHtml(getSide(value) + "&#8194;" + roundHtmlString(value, 0) + "&#176;");
	}
	
	private String getSide(float value){
		// Adding 22.5 centres each sector on its point: 100 degrees gives 122.5 / 45 = 2.72, index
		// 2. 350 degrees gives index 8, which falls back to the first label when the array has
		// eight entries.
		int sideIndex = (int) ((22.5f + value) / 45f); // (0-360)/45 = 0-8
		if(sideIndex >= mFaceLabels.length){
			sideIndex = 0;
		}
		return mFaceLabels[sideIndex];
	}
	
	private String roundHtmlString(float number, int scale) {
		return "<b>" + String.format("%."+String.valueOf(scale)+"f", number)+ "</b>";
	}
	
	public interface OrientationChanges{
	    public void onOrientationChanged(float[] orientation);
	}

}
