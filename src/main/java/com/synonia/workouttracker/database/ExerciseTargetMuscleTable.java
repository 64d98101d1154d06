/*
 * Defines Exercise_Target_Muscle, a link table whose rows pair an exercise id with a muscle id.
 * One exercise can list several muscles, and one muscle can appear for several exercises. onCreate
 * builds the table, and onUpgrade drops it and rebuilds it empty.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExerciseTargetMuscleTable {

    // Database table
    public static final String TABLE_EXERCISE_TARGET_MUSCLE = "Exercise_Target_Muscle";

    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXERCISE_ID = "exercise_id";
    /**
     * Stored as text, the same type as muscle_id in MuscleTable, so values can be matched directly
     * in a join.
     */
    public static final String COLUMN_MUSCLE_ID = "muscle_id";
    public static final String[] TABLE_EXERCISE_TARGET_MUSCLE_COLUMNS =
            new String[]{
                    COLUMN_ID,
                    COLUMN_EXERCISE_ID,
                    COLUMN_MUSCLE_ID
            };

    // Table base creation SQL statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_EXERCISE_TARGET_MUSCLE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_EXERCISE_ID + " text not null, "
            + COLUMN_MUSCLE_ID + " text not null"
            + ");";


    /**
     * Errors if the table exists already, since the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Logs the versions, then drops every link row and recreates the table whatever the versions
     * are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(ExerciseTargetMuscleTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE_TARGET_MUSCLE);
        onCreate(database);
    }
}
