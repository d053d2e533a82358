package com.minolor.barometersensor;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.IBinder;

import com.minolor.barometersensor.database.PressDataProvider;
import com.minolor.barometersensor.managers.PressureManager;
import com.minolor.barometersensor.managers.PressureObject;
import com.minolor.barometersensor.widget.DataHolder;

/**
 * Service reading a single pressure value from the sensor, passing it to the widget
 * and optionally saving it into the DB
 */

public class AtmPressureService extends Service implements SensorEventListener {
    private static final String TAG = "Pressure Service";
    private static final boolean DEBUG = false;



    @Override
    public void onCreate() {
    }

    /**
     * Only START_DATA_ACTION registers this service for a pressure reading. Any other action, or a
     * null intent on a sticky restart, does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// Start of the data updates service method

	if (intent != null && AppUtils.START_DATA_ACTION.equals(intent.getAction())){

	    PressureManager pressureManager = PressureManager.getInstance(getApplicationContext());
	    pressureManager.registerService(this);
	}
	return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    @Override
    public void onDestroy(){
	super.onDestroy();
	// Stopping the service sets the next one-shot update alarm, which keeps the periodic cycle
	// going.
	AppUtils.setOrCancelUpdateDataAlarm(getApplicationContext(), false);
    }

    // Sensors

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

	// Readings below MIN_VALID_MBAR are dropped and the listener stays registered, so the next
	// sensor event is tried.
	if (event.values[0] < PressureManager.MIN_VALID_MBAR){ //fix for getting wrong value; real pressure at altitude is below 900

	    return;
	}

	PressureObject pressureObject = new PressureObject(event.values[0]);
	
	DataHolder.getInstance(getApplicationContext()).setPressData(pressureObject); // immediately pass to widget the value for pressure
	
	if (AppUtils.isDbSaving(getApplicationContext())){
	    PressDataProvider.getInstance(getApplicationContext()).insertRow(event.values[0]); //saving value in DB
	}
	
	// Unregister before stopSelf so that only one valid reading is handled per start. onDestroy
	// then sets the next alarm.
	PressureManager.getInstance(getApplicationContext()).unregisterService(this);
	this.stopSelf();
    }

}
