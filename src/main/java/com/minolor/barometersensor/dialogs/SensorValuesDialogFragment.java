/*
 * Shows the live readings of one sensor in a dialog, as HTML lines with units. The sensor and a
 * map from sensor type to unit text are static fields set by the two-argument constructor, so the
 * latest values given are shared by every instance. onAttach registers the fragment as a
 * continuous listener for every sensor type except significant motion. onCreateDialog builds the
 * view and, for significant motion on API 18 and later, requests a one-shot trigger handled by
 * TriggerListener. onDismiss cancels that trigger or unregisters the listener, and each event is
 * formatted through getAxisValue.
 */
package com.minolor.barometersensor.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.R;
import com.minolor.barometersensor.managers.PressureManager;

import java.util.HashMap;

/**
 * Sensor readings in human readable form 
 */
public class SensorValuesDialogFragment extends DialogFragment implements SensorEventListener{
	
	private final static boolean DEBUG = false; // Log.DEBUG
	private final static String TAG = "Sensor Values Dialog";
	
	private final static String AXIS[] = new String[]{"X = ", "Y = ", "Z = "};
	private final static String ORIENTATION[] = new String[]{"Azimuth = ", "Pitch = ", "Roll = "};
	private static Sensor mSensor; 
	/**
	 * Unit text appended after every formatted value, looked up by the current sensor's type
	 * constant.
	 */
	private static HashMap<Integer, String> mVariables;
	private TextView mText;
	private TriggerEventListener mTriggerListener;
	
    public SensorValuesDialogFragment (){
    	
    }
	
    public SensorValuesDialogFragment (Sensor sensor, HashMap<Integer, String> senVar){
		mSensor = sensor;
		mVariables = senVar;
	}

    @SuppressLint({ "InflateParams", "NewApi" })
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Stays null when no inflater is available, so the method then returns null instead of a
    	// dialog.
    	AlertDialog mAlert = null;
    	AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
    	LayoutInflater mInflater = getActivity().getLayoutInflater();
    	
    	if(mInflater != null){
	        View mView = mInflater.inflate(R.layout.dialog_sensor_values, null);
	        mText = (TextView) mView.findViewById(R.id.sensor_values_textview);
	
	        if(mSensor != null){
		        mBuilder.setTitle(mSensor.getName());
		        if(isSignMotion()){
		    		// The trigger listener writes into the same text view; a trigger sensor fires
		    		// once per request, so this is the only update it gives unless it is requested
		    		// again.
		    		mTriggerListener = new TriggerListener(mText);
		    		PressureManager.getInstance(getActivity()).getSensorManager()
		    			.requestTriggerSensor(mTriggerListener, mSensor);
		    	}
	        }
	        
	        mBuilder.setView(mView);
	        mAlert = mBuilder.create();
    	}
        return mAlert;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Significant motion is a trigger sensor and is set up in onCreateDialog instead. onAttach
		// runs before onCreateDialog, so events can arrive while mText is still null.
		if(mSensor != null && mSensor.getType() != Sensor.TYPE_SIGNIFICANT_MOTION)
			PressureManager.getInstance(activity).getSensorManager()
				.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
    
    @SuppressLint("NewApi")
	@Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	// mSensor is null in a dialog restored through the empty constructor after the process died.
    	if(mSensor != null && mSensor.getType() == Sensor.TYPE_SIGNIFICANT_MOTION){
    			// Below API 18 no trigger was requested and onAttach skipped this sensor, so
    			// nothing needs undoing.
    			if(hasJellyBeanMr2()) // API 18  
    				PressureManager.getInstance(getActivity()).getSensorManager()
    					.cancelTriggerSensor(mTriggerListener, mSensor);
    	} else
    		PressureManager.getInstance(getActivity()).getSensorManager().unregisterListener(this);
    }


	@Override
	public void onSensorChanged(SensorEvent event) {
		// mText is set only once the dialog view is built, which comes after registration in
		// onAttach, so earlier events are dropped. Any exception while formatting leaves the
		// previous text in place.
		if(event != null && mText != null){
			try{
				String res = getAxisValue(event.values);
				mText.setText(AppUtils.fromHtml(res));
			} catch (Exception e){
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    
    /**
     * Builds the HTML for one event. Three-value motion and field sensors get X, Y and Z lines,
     * orientation gets azimuth, pitch and roll lines, and pressure, light and proximity show only
     * the first value. Every other sensor lists all its values unlabelled, one per line. For an
     * accelerometer event {0.123, 9.806, 0.0}, with U the map's unit text, the result is "X =
     * <b>0.12</b> U<br />Y = <b>9.81</b> U<br />Z = <b>0.00</b> U". A null sensor or array yields
     * an empty string.
     */
    private String getAxisValue(float[] array){
		String retValue = "";
		if(mSensor == null || array == null) return retValue;
		
		if((array.length == 3 && mSensor.getType() == Sensor.TYPE_ACCELEROMETER) ||
			 (array.length == 3 && mSensor.getType() == Sensor.TYPE_GRAVITY) ||
			 (array.length == 3 && mSensor.getType() == Sensor.TYPE_GYROSCOPE) ||
			 (array.length == 3 && mSensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) ||
			 (array.length == 3 && mSensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) ||
			 (array.length == 3 && mSensor.getType() == Sensor.TYPE_ROTATION_VECTOR) ||
			 (array.length == 3 && mSensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) ||
			 (array.length == 3 && mSensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)){
			for(short i = 0; i < 3; i++){
				retValue = retValue + AXIS[i] + roundHtmlString(array[i], 2) + newLine(i < 2);
			}
		}else if(array.length == 3 && mSensor.getType() == Sensor.TYPE_ORIENTATION){
			for(short i = 0; i < 3; i++){
				retValue = retValue + ORIENTATION[i] + roundHtmlString(array[i], 2) + newLine(i < 2);
			}
		} else if (mSensor.getType() == Sensor.TYPE_PRESSURE) {
			retValue = retValue + roundHtmlString(array[0], 2);
		} else if (mSensor.getType() == Sensor.TYPE_LIGHT) {
			retValue = retValue + roundHtmlString(array[0], 2);
		} else if (mSensor.getType() == Sensor.TYPE_PROXIMITY) {
			retValue = retValue + roundHtmlString(array[0], 2);
		} else {
			for(short i = 0; i < array.length; i++){
				retValue = retValue + roundHtmlString(array[i], 2) + newLine(i < array.length-1);
			}
		}
		return retValue;
	}
    
    /**
     * Adds a break only between lines, so the last line has none.
     */
    private String newLine(boolean add){
		String retValue = "";
		if(add) retValue = "<br />";
		return retValue;
	}
	
	/**
	 * String.format uses the default locale, so the decimal separator may be a comma. The unit for
	 * the current sensor type follows after a space.
	 */
	private String roundHtmlString(float number, int scale) {
		return "<b>" + String.format("%."+String.valueOf(scale)+"f", number) + "</b> " + mVariables.get(mSensor.getType());
	}
	
	@SuppressLint("InlinedApi") 
	private boolean isSignMotion(){
		return hasJellyBeanMr2() && mSensor.getType() == Sensor.TYPE_SIGNIFICANT_MOTION;
	}
	
	// API 18  
	public static boolean hasJellyBeanMr2() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
}
