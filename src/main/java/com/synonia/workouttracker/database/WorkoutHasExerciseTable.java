/*
 * Declares a link table that places exercises in workouts, with a workout id, exercise id, pro
 * flag and position, and creates or rebuilds it on a given database. onUpgrade drops the table and
 * calls onCreate, so all workout contents are cleared on upgrade.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WorkoutHasExerciseTable {

	public static final String TABLE_WORKOUT_HAS_EXERCISE = "Workout_Has_Exercise";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WORKOUT_ID = "workout_id";
	public static final String COLUMN_EXERCISE_ID = "exercise_id";
	public static final String COLUMN_IS_PROWORKOUT = "is_proworkout";
	public static final String COLUMN_EXERCISE_POSITION = "exercise_position";

	/**
	 * Covers all five columns in create-statement order.
	 */
	public static final String[] TABLE_WORKOUT_HAS_EXERCISE_COLUMNS = { COLUMN_ID, COLUMN_WORKOUT_ID, 
																		COLUMN_EXERCISE_ID, COLUMN_IS_PROWORKOUT, 
																		COLUMN_EXERCISE_POSITION};
	
	/**
	 * exercise_position is text, so ORDER BY on it compares strings: "10" sorts before "2" unless
	 * the value is cast to a number.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_WORKOUT_HAS_EXERCISE + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_WORKOUT_ID + " text not null, "
			+ COLUMN_EXERCISE_ID + " text not null, "
			+ COLUMN_IS_PROWORKOUT + " text not null, "
			+ COLUMN_EXERCISE_POSITION + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(WorkoutHasExerciseTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKOUT_HAS_EXERCISE);
		onCreate(database);
	}
}
