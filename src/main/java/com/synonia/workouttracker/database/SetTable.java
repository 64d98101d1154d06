/*
 * Defines the SQLite schema of the set table as public name constants, and creates or rebuilds
 * that table on the database passed in. onCreate runs the single create statement. onUpgrade drops
 * the table and then calls onCreate, so every upgrade discards all stored set rows whatever the
 * two version numbers are.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SetTable {
	
	public static final String TABLE_SET = "SetTable";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SET_ID = "set_id";
	public static final String COLUMN_EXERCISE_ID = "exercise_id";
	public static final String COLUMN_WORKOUT_ID = "workout_id";
	public static final String COLUMN_IS_PROWORKOUT = "is_proworkout";
	public static final String COLUMN_SET_POSITION = "set_position";
	public static final String COLUMN_REPETITIONS = "repetitions";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_REST_PERIOD = "rest_period";
	public static final String COLUMN_SET_DURATION = "set_duration";

	/**
	 * Lists all ten columns in the same order as the create statement. A query that uses it as its
	 * projection gets cursor indices in that order, with _id at index 0.
	 */
	public static final String[] TABLE_SET_COLUMNS = { COLUMN_ID, COLUMN_SET_ID,  COLUMN_EXERCISE_ID,
														COLUMN_WORKOUT_ID, COLUMN_IS_PROWORKOUT,
														COLUMN_SET_POSITION, COLUMN_REPETITIONS,
														COLUMN_WEIGHT, COLUMN_REST_PERIOD, COLUMN_SET_DURATION};
	
	/**
	 * Every column except the autoincrement key is declared text not null. Numeric values such as
	 * repetitions, weight and rest period are therefore stored as strings, and an insert that
	 * leaves out any of them fails.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_SET + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_SET_ID + " text not null, "
			+ COLUMN_EXERCISE_ID + " text not null," 
			+ COLUMN_WORKOUT_ID + " text not null,"  
			+ COLUMN_IS_PROWORKOUT + " text not null," 
			+ COLUMN_SET_POSITION + " text not null," 
			+ COLUMN_REPETITIONS + " text not null," 
			+ COLUMN_WEIGHT + " text not null," 
			+ COLUMN_REST_PERIOD + " text not null," 
			+ COLUMN_SET_DURATION + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(SetTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// IF EXISTS lets the drop succeed even when the table is absent. The create statement has
		// no such guard, so this drop must run before onCreate.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_SET);
		onCreate(database);
	}
}
