/*
 * Starts the update-data service on broadcasts: the app's own update action always starts it,
 * while device boot starts it only when AppUtils.isDbSaving returns true. A null context or intent
 * is ignored.
 */
package com.minolor.barometersensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateDataReceiver extends BroadcastReceiver {

    private static final String TAG = "UpdateData Receiver";
    private static final boolean DEBUG = false;
	
	
    private static final String INTENT_BOOT_COMPLETED =  "android.intent.action.BOOT_COMPLETED";
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context==null || intent==null) return;

        if (AppUtils.UPDATE_DATA_ACTION.equals(intent.getAction())) {
        	AppUtils.startUpdateDataService(context);
        } else if (INTENT_BOOT_COMPLETED.equals(intent.getAction())) {
        	if (AppUtils.isDbSaving(context)) {
        		AppUtils.startUpdateDataService(context);
        	}
        }
    }

}
