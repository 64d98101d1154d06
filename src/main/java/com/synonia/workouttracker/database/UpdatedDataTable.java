/*
 * Describes a table that records an object id together with an action date and an action type, and
 * creates or rebuilds it on a given database. onUpgrade drops the table and calls onCreate, so
 * every recorded action is lost on upgrade.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UpdatedDataTable {

	public static final String TABLE_UPDATED_DATA = "Updated_Data";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_OBJECT_ID = "object_id";
	public static final String COLUMN_ACTION_DATE = "action_date";
	public static final String COLUMN_ACTION_TYPE = "action_type";

	public static final String[] TABLE_UPDATED_DATA_COLUMNS = { COLUMN_ID, COLUMN_OBJECT_ID, COLUMN_ACTION_DATE, COLUMN_ACTION_TYPE};
	
	/**
	 * action_date is stored as text. Sorting or comparing on it in SQL compares strings rather
	 * than time values.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_UPDATED_DATA + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_OBJECT_ID + " text not null,"
			+ COLUMN_ACTION_DATE + " text not null,"
			+ COLUMN_ACTION_TYPE + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(UpdatedDataTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATED_DATA);
		onCreate(database);
	}
}
