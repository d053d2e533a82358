/*
 * Writes the values of a significant-motion trigger event into a text view given at construction.
 * Each value is shown in bold with two decimals, and the values are separated by line breaks;
 * SensorValuesDialogFragment requests the trigger with this listener.
 */
package com.minolor.barometersensor.dialogs;

import android.annotation.SuppressLint;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.widget.TextView;

import com.minolor.barometersensor.AppUtils;

/**
 * The trigger event sensor listener - Significant motion
 */
@SuppressLint("NewApi") 
public class TriggerListener extends TriggerEventListener {
	   
    private TextView mText;
    
    public TriggerListener(TextView text) {
        mText = text;
    }
    
	@Override
	public void onTrigger(TriggerEvent event) {
		if(mText != null && event != null){
			mText.setText(AppUtils.fromHtml(getAxisValue(event.values)));
		}
	}
	
	/**
	 * A null array gives an empty string; {1.0} gives "<b>1.00</b> ", and {1.0, 2.0} puts "<br />"
	 * between the two parts.
	 */
	private String getAxisValue(float[] array){
		String retValue = "";
		if(array == null) return retValue;
		
		for(short i = 0; i < array.length; i++){
			retValue = retValue + roundHtmlString(array[i], 2) + newLine(i < array.length-1);
		}
		return retValue;
	}
	
	private String newLine(boolean add){
		String retValue = "";
		if(add) retValue = "<br />";
		return retValue;
	}
	
	private String roundHtmlString(float number, int scale) {
		return "<b>" + String.format("%."+String.valueOf(scale)+"f", number) + "</b> ";
	}

}
