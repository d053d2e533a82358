/*
 * Owns the SQLite schema of a single pressure table (row id, date in epoch milliseconds, float
 * value) and wraps inserts, deletes and a full read. Callers open the SQLiteDatabase, pass it into
 * each method and close it themselves. Any change of DATABASE_VERSION, up or down, drops the table
 * and recreates it empty.
 */
package com.minolor.barometersensor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.minolor.barometersensor.database.PressDataContract.PressureEntry;
import com.minolor.barometersensor.managers.PressureObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PressDataDbHelper extends SQLiteOpenHelper {

//	 == Constants ============================================
	
	private static final String TAG = "Pressure DB Helper";
    private static final boolean DEBUG = false;
	
//	Integers -------------------------------
    public static final int DATABASE_VERSION = 1;
	
//	Strings -------------------------------
	private static final String COMMA_SEP = ", ";
	private static final String LIKE = " LIKE ?";
	private static final String DATE_TYPE = " NUMERIC";
	private static final String FLOAT_TYPE = " FLOAT";
    public static final String DATABASE_NAME = "PressureSensorData.db";
	
	/**
	 * Yields "CREATE TABLE pressure_entry (_id INTEGER PRIMARY KEY, date NUMERIC, value FLOAT )".
	 * INTEGER PRIMARY KEY makes _id the SQLite rowid, which is assigned on insert.
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + PressureEntry.TABLE_NAME + " (" +
				PressureEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
				PressureEntry.COLUMN_DATE + DATE_TYPE + COMMA_SEP +
				PressureEntry.COLUMN_VALUE + FLOAT_TYPE +
		" )";

	private static final String SQL_DELETE_ENTRIES =
	    "DROP TABLE IF EXISTS " + PressureEntry.TABLE_NAME;
//	------------------------------------------
	
	 
//	 == App cycle ============================================
	 
	 public PressDataDbHelper(Context ctx){
	     super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	 }
	 
	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade policy is to simply discard the data and start over
		 db.execSQL(SQL_DELETE_ENTRIES);
         onCreate(db);
	}
	
	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path, so stored history is lost in both
        // directions.
        onUpgrade(db, oldVersion, newVersion);
    }
	
	
//	-=  Functions =======================================-

	public long insertRow(SQLiteDatabase db, Date date, float value) {
		
		ContentValues values = new ContentValues();
		// Stores the date as milliseconds since the epoch, and getObjectFromCursor reads it back
		// as a long.
		values.put(PressureEntry.COLUMN_DATE, date.getTime());
		values.put(PressureEntry.COLUMN_VALUE, value);
		
		// Insert the new row, returning the primary key value of the new row
		return db.insert(PressureEntry.TABLE_NAME, null, values);
	}
	
	/**
	 * Matches _id against the row id in decimal text form and returns the number of rows removed,
	 * which is 0 when none matched.
	 */
	public int deleteRow(SQLiteDatabase db, long rowId) {
		// Define 'where' part of query.
		String selection = PressureEntry._ID + LIKE;
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(rowId) };
		// Issue SQL statement.
		return db.delete(PressureEntry.TABLE_NAME, selection, selectionArgs);
	}
	
	/**
	 * Needs at least one id, because an empty array makes new char[-1] throw
	 * NegativeArraySizeException. For three ids, char[2] becomes "?,?," and the clause reads "_id
	 * IN (?,?,?)".
	 */
	public int deleteRows(SQLiteDatabase db, String[] ids) {
		// Define 'where' part of query.
		String selection = "_id IN (" +
		    // create a String that has exactly one question mark per id
		    new String(new char[ids.length - 1]).replace("\0", "?,") + "?)";
		// Issue SQL statement.
		return db.delete(PressureEntry.TABLE_NAME, selection, ids);
	}
	
	public int deleteAllRows(SQLiteDatabase db) {
		// A where clause of "1" matches every row while still letting delete return the number of
		// rows removed.
		return db.delete(PressureEntry.TABLE_NAME, "1", null);
	}
	
	public List<PressureObject> readAllHistory(SQLiteDatabase db, Resources res) {
		List<PressureObject> pressuresList = new ArrayList<PressureObject>();
		String[] projection = { 
			PressureEntry._ID,
		    PressureEntry.COLUMN_DATE,
		    PressureEntry.COLUMN_VALUE
		}; 
		
		// Order --------------------------- 
		String sortOrder = BaseColumns._ID  + " ASC"; // Order 
		
		// Reads every row with no limit, in ascending _id order.
		Cursor cursor = db.query(PressureEntry.TABLE_NAME, projection, null, null, null, null, sortOrder);
		
		// The getCount check covers an empty table, for which the list comes back empty.
		if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
		      do {
		        try {
		          // A row whose conversion throws is dropped, and the loop goes on with the next
		          // row.
		          PressureObject obj = getObjectFromCursor(cursor, res);    
		          pressuresList.add(obj);
		        } catch (Exception ex) {
		        	// skip unreadable rows
		        }
		    } while (cursor.moveToNext());
		}

		// Closes only the cursor; the database stays open for the caller to close.
		if (cursor != null) cursor.close();

		return pressuresList;
	}
	
	private PressureObject getObjectFromCursor(Cursor cursor, Resources res) {
		// getColumnIndexOrThrow throws if a column is missing from the cursor, and readAllHistory
		// catches that per row.
		long itemId = cursor.getLong(cursor.getColumnIndexOrThrow(PressureEntry._ID));
		long date = cursor.getLong(cursor.getColumnIndexOrThrow(PressureEntry.COLUMN_DATE));
		float value = cursor.getFloat(cursor.getColumnIndexOrThrow(PressureEntry.COLUMN_VALUE));
		
		return new PressureObject(itemId, date, value, res);
	}
}
