/*
 * Opens the app's SQLite file through SQLiteOpenHelper and hands table creation and rebuilding to
 * seventeen table classes. Android calls onCreate when the file has no schema yet, and onUpgrade
 * when the stored version is lower than DATABASE_VERSION. Both methods call the same seventeen
 * classes in the same order. Each shown table's onUpgrade drops and recreates its table, so
 * raising the version wipes those tables' data.
 */
package com.synonia.workouttracker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "workoutdatabase.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on devices that hold a lower
	 * version. A file with a higher stored version goes to onDowngrade, which is not overridden
	 * here, so the base class throws.
	 */
	private static final int DATABASE_VERSION = 478;

	public WorkoutDatabaseHelper(Context context) {
		// The null argument selects the default cursor factory. SQLiteOpenHelper opens the file,
		// and runs onCreate or onUpgrade, on the first getReadableDatabase or getWritableDatabase
		// call, not in this constructor.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// A new table class must be added both here and in onUpgrade. If it is missing from
		// onUpgrade, devices that upgrade never get that table, because onCreate does not run
		// again on an existing file.
		PurchasableTable.onCreate(database);
		ExerciseTable.onCreate(database);
		MuscleTable.onCreate(database);
		WorkoutTable.onCreate(database);
		SetTable.onCreate(database);
		TipTable.onCreate(database);
		ShelfTable.onCreate(database);
		AuthorTable.onCreate(database);
		CourseTable.onCreate(database);
		ResourceTable.onCreate(database);
		ExerciseTargetMuscleTable.onCreate(database);
		ExerciseHasTipTable.onCreate(database);
		WorkoutHasExerciseTable.onCreate(database);
		ShelfHasProgramTable.onCreate(database);
		UserDoSetTable.onCreate(database);
		UserDoWorkoutTable.onCreate(database);
		UpdatedDataTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// SQLiteOpenHelper runs this inside a transaction, so an exception from any table's
		// statements rolls back every drop and create made before it.
		PurchasableTable.onUpgrade(database, oldVersion, newVersion);
		ExerciseTable.onUpgrade(database, oldVersion, newVersion);
		MuscleTable.onUpgrade(database, oldVersion, newVersion);
		WorkoutTable.onUpgrade(database, oldVersion, newVersion);
		SetTable.onUpgrade(database, oldVersion, newVersion);
		TipTable.onUpgrade(database, oldVersion, newVersion);
		ShelfTable.onUpgrade(database, oldVersion, newVersion);
		AuthorTable.onUpgrade(database, oldVersion, newVersion);
		CourseTable.onUpgrade(database, oldVersion, newVersion);
		ResourceTable.onUpgrade(database, oldVersion, newVersion);
		ExerciseTargetMuscleTable.onUpgrade(database, oldVersion, newVersion);
		ExerciseHasTipTable.onUpgrade(database, oldVersion, newVersion);
		WorkoutHasExerciseTable.onUpgrade(database, oldVersion, newVersion);
		ShelfHasProgramTable.onUpgrade(database, oldVersion, newVersion);
		UserDoSetTable.onUpgrade(database, oldVersion, newVersion);
		UserDoWorkoutTable.onUpgrade(database, oldVersion, newVersion);
		UpdatedDataTable.onUpgrade(database, oldVersion, newVersion);
	}
}
