/*
 * Defines the table of set executions, keyed by user and set, with date, repetitions, weight, rest
 * period and duration. It creates or rebuilds this table on a given database. onUpgrade drops the
 * table and calls onCreate, so a version change erases the recorded history.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserDoSetTable {

	public static final String TABLE_USER_DO_SET = "User_Do_Set";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_SET_ID = "set_id";
	public static final String COLUMN_IS_PROWORKOUT = "is_proworkout";
	public static final String COLUMN_EXECUTION_DATE = "execution_date";
	public static final String COLUMN_REPETITIONS = "repetitions";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_REST_PERIOD = "rest_period";
	public static final String COLUMN_SET_DURATION = "set_duration";

	/**
	 * This order puts repetitions before execution_date, while the create statement has
	 * execution_date first. A cursor built with this projection therefore has repetitions at index
	 * 4 and execution_date at index 5, and not the table's physical order.
	 */
	public static final String[] TABLE_USER_DO_SET_COLUMNS = { COLUMN_ID, COLUMN_USER_ID, 
																COLUMN_SET_ID,  COLUMN_IS_PROWORKOUT,
																COLUMN_REPETITIONS, COLUMN_EXECUTION_DATE,
																COLUMN_WEIGHT, COLUMN_REST_PERIOD, COLUMN_SET_DURATION};
	
	/**
	 * All measured values are text not null, so an insert must supply every one of them as a
	 * string. user_id and set_id are plain text with no reference to other tables.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_USER_DO_SET + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_USER_ID + " text not null, "
			+ COLUMN_SET_ID + " text not null, " 
			+ COLUMN_IS_PROWORKOUT + " text not null, " 
			+ COLUMN_EXECUTION_DATE + " text not null, " 
			+ COLUMN_REPETITIONS + " text not null, " 
			+ COLUMN_WEIGHT + " text not null, " 
			+ COLUMN_REST_PERIOD + " text not null, " 
			+ COLUMN_SET_DURATION + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(UserDoSetTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DO_SET);
		onCreate(database);
	}
}
