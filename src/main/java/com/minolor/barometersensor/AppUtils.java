/*
 * Holds the app's intent actions and preference keys, plus static helpers that start the reading
 * service, schedule its wake-up alarm, format dates and HTML, and read or write settings. Service
 * starts go to AtmPressureService with START_DATA_ACTION. The alarm instead sends a broadcast to
 * UpdateDataReceiver with UPDATE_DATA_ACTION. The settings helpers use the default
 * SharedPreferences, fall back to a built-in default when preferences are unavailable, and parse
 * numeric settings from stored strings.
 */
package com.minolor.barometersensor;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * AppUtils is simple class for some functions
 * including all constants and preferences definitions
 * 
 */

public class AppUtils {


	
	//for setting start/stop of data update service
	public static final String START_DATA_ACTION = "com.minolor.barometersensor.action.GET_DATA";
	/**
	 * AtmPressureService registers with PressureManager only when its start intent carries
	 * START_DATA_ACTION.
	 */
	public static final String UPDATE_DATA_ACTION = "com.minolor.barometersensor.action.UPDATE";
	
	//for opening of Main Application view
	public static final String VIEW_BAROMETER_ACTION = "com.minolor.barometersensor.action.VIEW";
	
	//general preferences
	public static final String PRF_UPDATE_INTERVAL = "data_update_interval";
	public static final String PRF_SAVE_DATABASE = "save_data_into_db";
	/**
	 * PRF_UPDATE_INTERVAL, PRF_MAX_NUMBER and PRF_WIDGET_OPERATIONS hold numbers as strings and
	 * are parsed with Integer.valueOf, so a non-numeric stored value throws NumberFormatException
	 * out of the reader.
	 */
	public static final String PRF_MAX_NUMBER = "max_rows_number";
	public static final String PRF_WIDGET_VALUE = "widget_value_mbar";
	public static final String PRF_WIDGET_ENABLED = "widget_enabled";
	/**
	 * BarActivity switches to a page from this index only when the index is below 4.
	 */
	public static final String PRF_WIDGET_OPERATIONS = "widget_operation";

	private static final int MAX_NUMBERS = 200; //default number of rows in DB

	
	private static Intent getServiceIntent(Context pContext){
		
		return new Intent(pContext.getApplicationContext(), AtmPressureService.class);		
	}
	
	private static Intent getDataActionIntent(Context pContext) {

		Intent startIntent = AppUtils.getServiceIntent(pContext);
		startIntent.setAction(START_DATA_ACTION);
		return startIntent;
	}
	
	/**
	 * Skips null arguments and swallows any exception from startService, so a refused start fails
	 * silently.
	 */
	private static void startServiceIntent(Context pContext, Intent startIntent) {

		if (pContext != null && startIntent != null){

			try{
				pContext.getApplicationContext().startService(startIntent);
			}catch(Exception e){}
		}
	}
	
	public static void startUpdateDataService(Context pContext) {

		startServiceIntent(pContext, getDataActionIntent(pContext));
	}
	
	/**
	 * Cancel and set both build this same intent; PendingIntent matching compares the action and
	 * component among other fields, so changing either would stop earlier alarms from being found
	 * and cancelled.
	 */
	private static Intent getUpdateIntent(Context pContext){
		
		Intent intent = new Intent(pContext, UpdateDataReceiver.class); 
		intent.setAction(UPDATE_DATA_ACTION);
		return intent;
	}
	
	public static Intent createTextShareIntent(Context pContext) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, pContext.getString(R.string.recommendation_for_social_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, pContext.getString(R.string.recommendation_for_social));
		return shareIntent;
	}
	
	/**
	 * Always cancels the pending alarm first, so a call with cancel false replaces the alarm
	 * rather than adding a second one. The alarm fires only once; AtmPressureService.onDestroy
	 * calls this again to arm the next one.
	 */
	public static void setOrCancelUpdateDataAlarm(Context context, boolean cancel){
		
		Intent updateIntent = AppUtils.getUpdateIntent(context);

		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, and
		// the cancel below relies on that.
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(updatePendingIntent);

		if (!cancel){
			
			int updateInterval = 1800; //default 30 minutes, in seconds
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);		
			if (sp != null){		
				updateInterval = Integer.valueOf(sp.getString(AppUtils.PRF_UPDATE_INTERVAL, String.valueOf(updateInterval)));
			}
			
			Calendar alarm = Calendar.getInstance();		  
			alarm.setTimeInMillis(System.currentTimeMillis());
			// For example, a stored "900" fires 15 minutes from now.
			alarm.add(Calendar.SECOND, updateInterval);  //start interval from now
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), updatePendingIntent);		
		}	
	}
	
	/**
	 * Returns markup, not plain text: a 24-hour time in bold, two spaces, then the medium locale
	 * date, e.g. <b>14:05</b> followed by the date; fromHtml renders it.
	 */
	@SuppressWarnings("deprecation")
	public static String getDateString(Date date){
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);		
		String time = String.format("%tH", cal) + ':' + String.format("%tM", cal);
		return new StringBuilder().append("<b>").append(time).append("</b>  ").append(getLocaleString(date)).toString();
	}
	
	public static String getLocaleString(Date date){
		
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
	
	public static boolean isDbSaving(Context pContext) {
		
		boolean isSave = false;

		if (pContext != null){

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);			
			if (sp != null){		
				isSave = sp.getBoolean(AppUtils.PRF_SAVE_DATABASE, false);
			}
		}

		return isSave;
	}
	
	public static int getWidgetOperation(Context pContext){
		
		int value = 0; 
		
		if (pContext != null){

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);			
			if (sp != null){		
				value = Integer.valueOf(sp.getString(AppUtils.PRF_WIDGET_OPERATIONS, "0"));
			}
		}
		
		return value;
	}
	
	public static int getMaxNumbers(Context pContext) {
		
		int defaultMax = MAX_NUMBERS;

		if (pContext != null){

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);			
			if (sp != null){		
				defaultMax = Integer.valueOf(sp.getString(AppUtils.PRF_MAX_NUMBER, String.valueOf(MAX_NUMBERS)));
			}
		}

		return defaultMax;
	}
	
	
	/**
	 * Defaults to true, so the widget counts as enabled until false is stored.
	 */
	public static boolean isWidgetEnabled(Context pContext) {
		
		boolean enabled = true;

		if (pContext != null){

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);			
			if (sp != null){		
				enabled = sp.getBoolean(AppUtils.PRF_WIDGET_ENABLED, true);
			}
		}

		return enabled;
	}

	
	public static void setWidgetEnabled(Context pContext, boolean enabled) {
		
		if (pContext != null){

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
			if (sp != null){ 
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(PRF_WIDGET_ENABLED, enabled);
				// Uses the synchronous commit but ignores its result, unlike saveWidgetValue.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns 1013.00 when nothing has been saved.
	 */
	public static float getWidgetValue(Context pContext) {
		
		float value = 1013.00F;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
		if (sp != null){		
			value = sp.getFloat(AppUtils.PRF_WIDGET_VALUE, 1013.00F);
		}

		return value;
	}
	
	/**
	 * Returns the result of commit, and also returns false when context or preferences are null.
	 */
	public static boolean saveWidgetValue(Context pContext, float value) {
		
		boolean saved = false;
		
		if (pContext != null){

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
			if (sp != null){ 
				SharedPreferences.Editor editor = sp.edit();
				editor.putFloat(PRF_WIDGET_VALUE, value);
				saved = editor.commit();
			}
		}	

		return saved;
	}
	
	@SuppressLint("NewApi")
	public static Spanned fromHtml(String source){
		
        // The two-argument fromHtml exists only from API 24 (N). Older devices take the deprecated
        // one-argument form, which is why lint's NewApi check is suppressed.
        if(hasN()){

            return Html.fromHtml(source,Html.FROM_HTML_MODE_COMPACT);
        }

        return Html.fromHtml(source);                

	}
    
    public static boolean hasN(){
    	
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);                
    }

}
