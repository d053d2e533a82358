/*
 * Names the pressure history table and its columns; PressureEntry takes the _ID column from
 * BaseColumns.
 */
package com.minolor.barometersensor.database;

import android.provider.BaseColumns;

public class PressDataContract {

	 public static abstract class PressureEntry implements BaseColumns {
		 
		 public static final String TABLE_NAME = "pressure_entry";
		 
		 public static final String COLUMN_DATE = "date";
		 public static final String COLUMN_VALUE = "value";
	}
}
