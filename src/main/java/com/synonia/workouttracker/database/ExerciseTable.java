/*
 * Defines the Exercise table. Its columns hold a name and description, icon, photo and video URIs,
 * an angle, an isolation level and an execution complexity. A projection array and the create
 * statement come with it. onCreate creates the table, and onUpgrade drops it and calls onCreate,
 * leaving it empty.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExerciseTable {

    // Database table
    public static final String TABLE_EXERCISE = "Exercise";

    // Table columns
    public static final String COLUMN_ID = "_id";
    /**
     * Stored as text. ExerciseHasTipTable and ExerciseTargetMuscleTable also store exercise_id as
     * text, so joins between them compare text values.
     */
    public static final String COLUMN_EXERCISE_ID = "exercise_id";
    public static final String COLUMN_EXERCISE_NAME = "exercise_name";
    public static final String COLUMN_EXERCISE_DESCR = "exercise_descr";
    public static final String COLUMN_URI_ICON_EXERCISE = "uri_icon_exercise";
    public static final String COLUMN_URI_PHOTO_EXERCISE = "uri_photo_exercise";
    public static final String COLUMN_URI_VIDEO = "uri_video";
    public static final String COLUMN_EXERCISE_ANGLE = "exercise_angle";
    public static final String COLUMN_ISOLATION_LEVEL = "isolation_level";
    public static final String COLUMN_EXECUTION_COMPLEXITY = "execution_complexity";
    /**
     * Uses the same order as the create statement, so cursor indices from this projection and from
     * SELECT * agree, for example exercise_angle at index 7 and execution_complexity at index 9.
     */
    public static final String[] TABLE_EXERCISE_COLUMNS =
            new String[]{
                    COLUMN_ID,
                    COLUMN_EXERCISE_ID,
                    COLUMN_EXERCISE_NAME,
                    COLUMN_EXERCISE_DESCR,
                    COLUMN_URI_ICON_EXERCISE,
                    COLUMN_URI_PHOTO_EXERCISE,
                    COLUMN_URI_VIDEO,
                    COLUMN_EXERCISE_ANGLE,
                    COLUMN_ISOLATION_LEVEL,
                    COLUMN_EXECUTION_COMPLEXITY};

    // Table base creation SQL statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_EXERCISE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_EXERCISE_ID + " text not null, "
            + COLUMN_EXERCISE_NAME + " text not null,"
            + COLUMN_EXERCISE_DESCR + " text not null,"
            + COLUMN_URI_ICON_EXERCISE + " text not null,"
            + COLUMN_URI_PHOTO_EXERCISE + " text not null,"
            + COLUMN_URI_VIDEO + " text not null,"
            + COLUMN_EXERCISE_ANGLE + " text not null,"
            + COLUMN_ISOLATION_LEVEL + " text not null,"
            + COLUMN_EXECUTION_COMPLEXITY + " text not null"
            + ");";

    /**
     * Fails if Exercise already exists, since the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The version numbers appear only in the warning. The table is dropped regardless.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(ExerciseTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps this from failing when the table is absent, so onCreate below runs
        // either way.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE);
        onCreate(database);
    }
}
