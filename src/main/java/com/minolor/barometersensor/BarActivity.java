/*
 * Hosts the app's four fragment pages in a pager and gives those fragments their route to the
 * sensors. onCreate adds the pages before calling super, then fetches the PressureManager and
 * OrientationManager singletons. onResume registers them and onPause unregisters them, so sensors
 * are listened to only while the activity is in the foreground. Fragments hand their listeners to
 * PressureManager through this activity and read the shared typeface and rotation angle from it.
 * Returning from settings re-arms the update alarm, and the remove-data menu entry follows
 * isSavedData, which setDataTrigger and the confirm dialog's onRemoved set.
 */
package com.minolor.barometersensor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.widget.TextView;

import com.minolor.barometersensor.activitypager.PagerActivity;
import com.minolor.barometersensor.dialogs.RemoveDataConfirmDialog;
import com.minolor.barometersensor.managers.OrientationManager;
import com.minolor.barometersensor.managers.PressureManager;
import com.minolor.barometersensor.pages.BarFragment;
import com.minolor.barometersensor.pages.CompassFragment;
import com.minolor.barometersensor.pages.DataFragment;
import com.minolor.barometersensor.pages.SensorsFragment;

import java.util.List;

/**
 * Main view and base activity of the Application
 * 
 */

public class BarActivity extends PagerActivity implements RemoveDataConfirmDialog.ConfirmRemoveData{
    private static final String TAG = "App BarActivity";
    private static final boolean DEBUG = false;

    private static final int REQUEST_CODE_PREFERENCES = 101;
    /**
     * Static so BarometerView can read it without an activity reference; it is null until onCreate
     * has run and is replaced on each activity creation.
     */
    private static Typeface mTypeface;
    
    //fields for rotation of screen
    private PressureManager pressureManager;
    private OrientationManager orientationManager;
    private int angle = 0;

    /**
     * Shows or hides the remove-data item in onPrepareOptionsMenu.
     */
    private boolean isSavedData = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){

	setPage(BarFragment.class, R.string.page_name_0);
	setPage(DataFragment.class, R.string.page_name_1);
	setPage(SensorsFragment.class, R.string.page_name_2);
	setPage(CompassFragment.class, R.string.page_name_3);

	super.onCreate(savedInstanceState);

	PermissionUtils.checkLocationPermission(this, false);
	
	// BarometerView.init applies this face only if it has already been loaded here.
	mTypeface = Typeface.createFromAsset(getAssets(), "fonts/tahomabd.ttf"); //global font to for all barometer fragments

	pressureManager = PressureManager.getInstance(getApplicationContext());
	orientationManager = OrientationManager.getInstance(this);
	
	// Page index from the PRF_WIDGET_OPERATIONS setting, 0 when unset.
	final int opIdx = AppUtils.getWidgetOperation(getApplicationContext());

	if (opIdx < 4){ //return to certain value happens only if by sending intent from widget
	    
	    Intent intent = getIntent();
	    // A normal launch keeps the default page. For example, a stored 2 with
	    // VIEW_BAROMETER_ACTION calls setPageByIndex(2), while a value of 4 or more never changes
	    // the page.
	    if (intent != null && AppUtils.VIEW_BAROMETER_ACTION.equals(intent.getAction())){

		setPageByIndex(opIdx);
	    }
	}
    }

    @Override
    protected void onResume(){
	super.onResume();

	//register sensor listeners
	pressureManager.register();
	orientationManager.register();
    }

    @Override
    protected void onPause(){

	//unregister sensor listeners while the screen is not shown; onResume registers them again
	pressureManager.unregister();
	// Unregistered before super.onPause, the reverse of onResume, which registers after
	// super.onResume.
	orientationManager.unregister();

	super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
	super.onActivityResult(requestCode, resultCode, data);
	
        // Any return from settings triggers this refresh, because resultCode is not checked.
        if (requestCode == REQUEST_CODE_PREFERENCES){
        
            setNavigationMode(); //changing between intervals and Google versions
            
            setNavigationItem(); //checking current fragment and change title in actionbar
            
            //refreshing alarm for update service with new preferences
            AppUtils.setOrCancelUpdateDataAlarm(getApplicationContext(), true); //true = cancel existing alarm
            
            // The alarm is cancelled first so that a changed interval counts from now. It is
            // re-armed only if something uses the readings (database saving or the widget);
            // otherwise it stays cancelled.
            if (AppUtils.isDbSaving(getApplicationContext()) || AppUtils.isWidgetEnabled(getApplicationContext())) {

        	AppUtils.setOrCancelUpdateDataAlarm(getApplicationContext(), false);  //false = start alarm again
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
	
	//adding menu items in the actionbar
	getMenuInflater().inflate(R.menu.bar, menu);
	return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

	// Assumes the remove-data entry is the item at index 1 of R.menu.bar; reordering that menu
	// changes which item gets hidden.
	MenuItem menuItemRemoveData = menu.getItem(1);
	menuItemRemoveData.setVisible(isSavedData);
	if (isSavedData) { //updating menu item with the actual number of rows in saved data
	    // For example, with 57 rows the title is the remove_data string followed by " | 57".
	    menuItemRemoveData.setTitle(new StringBuilder().append(getString(R.string.remove_data)).append(" | ").append(DataFragment.getDataSize()).toString());
	}
	
	return super.onPrepareOptionsMenu(menu);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
	
	// Handled ids return true; other ids go to the superclass.
	switch (item.getItemId()){
	
		case R.id.action_settings:
		    
		    showPreferencesActivity();
		    
		    break;
		    
		case R.id.action_remove_data:
		    
		    showRemoveConfirmDialog();
		    
		    break;
		    
		case R.id.action_share:
		    
		    startShareIntent();
		    
		    break;
		    
		case R.id.rate_app:
		    
		    openAppDetGPlay(false);
		    
		    break;
		    
		case R.id.other_apps:
		    
		    openAppDetGPlay(true);
		    
		    break;
		    
		default:
		    
		    return super.onOptionsItemSelected(item);
	    }

	    return true;
    }
    
    private void showRemoveConfirmDialog() {
	
        DialogFragment rdf = new RemoveDataConfirmDialog();
        // The outcome comes back through onRemoved, from the ConfirmRemoveData interface this
        // activity implements.
        rdf.show(getSupportFragmentManager(), "RemoveDataConfirmDialog");  
    }
    
    private void showPreferencesActivity(){
	
	//open the settings and wait for the result
	Intent launchPreferencesIntent = new Intent().setClass(getApplicationContext(), SettingsActivity.class);        
	startActivityForResult(launchPreferencesIntent, REQUEST_CODE_PREFERENCES);	
    }
    

    private void startShareIntent() {

	try{
	    // Any exception, such as no app handling ACTION_SEND, is ignored.
	    startActivity(AppUtils.createTextShareIntent(BarActivity.this));

	}catch (Exception e){
	}
    }  
    
    /**
     * isOther true opens a publisher search and false opens this app's details page, both as
     * market: URIs. FLAG_ACTIVITY_NEW_TASK is set, and a failure to start, such as no app for that
     * scheme, is ignored.
     */
    private void openAppDetGPlay(boolean isOther){    

    	  Intent intent = new Intent(Intent.ACTION_VIEW);

    	  if (isOther) {
    	
    	      intent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));

    	  } else {

    	      intent.setData(Uri.parse("market://details?id=com.minolor.barometersensor"));
    	  }

    	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	  try{
    	
    	      startActivity(intent);

    	  }catch (Exception e){
    	  }  	  	
    }  
    
    
    //getting the screen rotation angle
    
    public int getRotationAngle(){
	
	Display display = getWindowManager().getDefaultDisplay();
	
	// The sign is opposite to the rotation: ROTATION_90 gives -90 and ROTATION_270 gives 90. The
	// result is also kept in angle.
	switch (display.getRotation()){
	
		case Surface.ROTATION_0:
		    angle = 0;
		 	
		    break;
		   
		case Surface.ROTATION_90:
		    angle = -90;
		 
		    break;
		   
		case Surface.ROTATION_180:
		    angle = 180;
		    
		    break;
		    
		case Surface.ROTATION_270:
		    angle = 90;
		    
		    break;
		    
		default:
		    angle = 0;
		    
		    break;
	}

	return angle;
    }
    
    //Set listener for views and fragments
    
    public void setListenerBarView(PressureManager.PressureChanges listener, TextView textSensor){
	
	// The null checks here and in getAllSensors cover calls made before onCreate has set
	// pressureManager.
	if (pressureManager != null){ //called by BarFragment

	    pressureManager.setBarListener(listener, textSensor);
	}
    }
    
    public void setListenerDataView(PressureManager.PressureChanges listener, TextView textSensor){
	
	if (pressureManager != null){ //called by GraphPaperView

	    pressureManager.setGraphListener(listener, textSensor);
	}
    }
    
    public List<Sensor> getAllSensors(){
	
	// Callers get null, not an empty list, in this case.
	if (pressureManager == null) {
	    
	    return null;
	}
	return pressureManager.getAllSensors();
    }
    
    public static Typeface getTypeface(){
	
	return mTypeface;
    }
    
    public void setDataTrigger(boolean isData){
	
	this.isSavedData = isData;
    }

    /**
     * Stores the dialog's result so that the next onPrepareOptionsMenu shows or hides the
     * remove-data item to match.
     */
    @Override
    public void onRemoved(boolean result) {
	
	this.isSavedData = result;
    }

}
