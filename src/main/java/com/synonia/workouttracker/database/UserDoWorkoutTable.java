/*
 * Defines the table of workout executions, with a user id, workout id, pro flag, execution date
 * and points. It creates or rebuilds that table on a given database. onUpgrade drops the table
 * before calling onCreate, so every stored execution is removed on upgrade.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserDoWorkoutTable {

	public static final String TABLE_USER_DO_WORKOUT = "User_Do_Workout";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_WORKOUT_ID = "workout_id";
	public static final String COLUMN_IS_PROWORKOUT = "is_proworkout";
	public static final String COLUMN_EXECUTION_DATE = "execution_date";
	public static final String COLUMN_WOKOUT_POINTS = "workout_points";

	/**
	 * Ends with execution_date followed by workout_points. The create statement declares
	 * workout_points before execution_date, so cursor indices from this projection differ from the
	 * table's column order.
	 */
	public static final String[] TABLE_USER_DO_WORKOUT_COLUMNS = { COLUMN_ID, COLUMN_USER_ID, 
																COLUMN_WORKOUT_ID,  COLUMN_IS_PROWORKOUT,
																COLUMN_EXECUTION_DATE, COLUMN_WOKOUT_POINTS};
	
	/**
	 * Points are stored as text not null, so any summing or ordering by points in SQL works on
	 * strings unless they are cast.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_USER_DO_WORKOUT + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_USER_ID + " text not null, "
			+ COLUMN_WORKOUT_ID + " text not null, " 
			+ COLUMN_IS_PROWORKOUT + " text not null, " 
			+ COLUMN_WOKOUT_POINTS + " text not null, " 
			+ COLUMN_EXECUTION_DATE + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(UserDoWorkoutTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DO_WORKOUT);
		onCreate(database);
	}
}
