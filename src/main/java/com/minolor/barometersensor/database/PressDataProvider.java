package com.minolor.barometersensor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.managers.PressureObject;
import com.minolor.barometersensor.pages.DataFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Process-wide singleton; the first caller's context is kept for every later call.
 */
public class PressDataProvider {

//	 == Constants ============================================
	private static final boolean DEBUG = false;
	private static final String TAG = "Pressure Data Provider";
	
//	Other -----------------------------------
	private static PressDataProvider instance = null;
	
	private static Context context;

	private static List<String> toRemoveListIds = new ArrayList<String>();
	
	private static PressDataDbHelper dbHelper;
//	---------------------------------------------------
	
//	 == App cycle ============================================
 
	 private PressDataProvider(Context ctx){
		 context = ctx;
		 dbHelper = new PressDataDbHelper(context);
	 }
	
//	= Life cycle =========================

	// Singleton
	public static PressDataProvider getInstance(Context context) {
		// Not synchronized, so callers on several threads at once could create two instances.
		if (instance == null) {
			instance = new PressDataProvider(context);
		}
		return instance;
	}
	
//	= Database ===================================

	public synchronized long insertRow(float value) {
		long newId = 0;
		Date mCurrDate = Calendar.getInstance().getTime();
		
		// Gets the data repository
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db != null) {
			newId = dbHelper.insertRow(db, mCurrDate, value);
			db.close();
		}
		
		return newId;
	}
	
	
	public synchronized List<PressureObject> getAllRows() {
		List<PressureObject> allRecords = new ArrayList<PressureObject>();

		// Gets the data repository
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db != null) {
			allRecords = dbHelper.readAllHistory(db, context.getResources());
		}
		if (allRecords.isEmpty()) {
			if (db != null) db.close();
		} else {
			// Rows beyond the configured maximum are the oldest ones; for 105 rows and a max of
			// 100, ids of the first 5 are queued for deletion.
			int toRemove = allRecords.size() - AppUtils.getMaxNumbers(context);
			if (toRemove > 0) {
				List<String> remIds = new ArrayList<String>(); 
				for (int index = 0; index < toRemove; index++) {
					remIds.add(String.valueOf(allRecords.get(index).getId()));
				}
				// Only queued here; removeHistoryRowsThread does the deletion later.
				toRemoveListIds = remIds;
			}
			if (db != null) db.close();
		}
		
		return allRecords;
	}
	
	public void removeHistoryRowsThread() {
		// Deletes queued ids on a background thread; the queue is cleared only when every id was
		// deleted, so a partial delete retries with the same list. It holds the provider's lock, as
		// the other calls do, so none closes the shared database or swaps the queue under another.
		if ((!toRemoveListIds.isEmpty()) && (dbHelper != null)) {
			try {
				Thread thread = new Thread(new Runnable() {
					// After call to Thread.start(), this method will be
					// run in the new Thread.
					
					public void run() {
						synchronized (PressDataProvider.this) {
							// Gets the data repository in write mode
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							if (db != null) {
								int size = toRemoveListIds.size();
								if (size > 0) {
									int res = -1;
									String[] ids = toRemoveListIds
										.toArray(new String[size]);
									try {
										res = dbHelper.deleteRows(db, ids);
									} catch (Exception ex) {
									}
									if (res == size) { // if all clear
										toRemoveListIds = new ArrayList<String>();
									}
									db.close();
								}
							}
						}
					}
				});
				thread.start();
			} catch (IllegalThreadStateException ex) {
			}
		}
	}
	
	/**
	 * Returns false when rows were deleted and the list was hidden, true when nothing was deleted.
	 */
	public synchronized boolean removeAllData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db != null) {
			int result = dbHelper.deleteAllRows(db);
			db.close();
			if (result > 0) {
				DataFragment.setListVisibility(View.GONE);
				return false;
			}
		}
		return true;
	}
}
