/*
 * Defines the workout table's schema, with ids, name, description, priority, position, photo uri,
 * category, pro flag and program id. It creates or rebuilds that table on a given database.
 * onUpgrade logs a warning, drops the table and calls onCreate, so any upgrade removes every
 * stored workout.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WorkoutTable {
	
	public static final String TABLE_WORKOUT = "Workout";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WORKOUT_ID = "workout_id";
	public static final String COLUMN_WORKOUT_NAME = "workout_name";
	public final static String COLUMN_WORKOUT_DESCR = "workout_descr";
	public static final String COLUMN_WORKOUT_PRIORITY = "workout_priority";
	public static final String COLUMN_PROWORKOUT_POSITION = "proworkout_position";
	public static final String COLUMN_URI_PHOTO_BEFORE_AFTER = "uri_photo_before_after";
	public static final String COLUMN_WORKOUT_CATEGORY = "workout_category";
	public static final String COLUMN_IS_PROWORKOUT = "is_proworkout";
	/**
	 * Declared in the create statement as text not null, so every insert must supply it.
	 */
	public static final String COLUMN_PROWORKOUT_PROGRAM_ID = "proworkout_program_id";
	
	/**
	 * Lists nine of the ten columns and leaves out COLUMN_PROWORKOUT_PROGRAM_ID. A query using
	 * this projection does not return the program id.
	 */
	public static final String[] TABLE_WORKOUT_COLUMNS = { COLUMN_ID, COLUMN_WORKOUT_ID, COLUMN_WORKOUT_NAME, COLUMN_WORKOUT_DESCR,
															COLUMN_WORKOUT_PRIORITY, COLUMN_PROWORKOUT_POSITION, COLUMN_URI_PHOTO_BEFORE_AFTER,
															COLUMN_WORKOUT_CATEGORY, COLUMN_IS_PROWORKOUT};
	
	/**
	 * The physical order puts proworkout_program_id directly after workout_id, unlike the constant
	 * array. Every column except the key is text not null, including priority and position.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_WORKOUT + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_WORKOUT_ID + " text not null,"
			+ COLUMN_PROWORKOUT_PROGRAM_ID + " text not null," 
			+ COLUMN_WORKOUT_NAME + " text not null," 
			+ COLUMN_WORKOUT_DESCR + " text not null," 
			+ COLUMN_WORKOUT_PRIORITY + " text not null," 
			+ COLUMN_PROWORKOUT_POSITION + " text not null," 
			+ COLUMN_URI_PHOTO_BEFORE_AFTER + " text not null," 
			+ COLUMN_WORKOUT_CATEGORY + " text not null," 
			+ COLUMN_IS_PROWORKOUT + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(WorkoutTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKOUT);
		onCreate(database);
	}
}
