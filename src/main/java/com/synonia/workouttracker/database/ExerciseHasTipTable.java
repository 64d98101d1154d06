/*
 * Defines the Exercise_Has_Tip link table, where each row ties an exercise id to a tip id and
 * gives that tip's position. onCreate creates the table, and onUpgrade drops and recreates it,
 * discarding every link.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExerciseHasTipTable {

    // Database table
    public static final String TABLE_EXERCISE_HAS_TIP = "Exercise_Has_Tip";

    // Table columns
    public static final String COLUMN_ID = "_id";
    /**
     * All three link values are text not null, and no constraint makes a pair unique. The same tip
     * can therefore be attached to an exercise more than once, at different positions.
     */
    public static final String COLUMN_EXERCISE_ID = "exercise_id";
    public static final String COLUMN_TIP_ID = "tip_id";
    public static final String COLUMN_TIP_POSITION = "tip_position";
    public static final String[] TABLE_EXERCISE_HAS_TIP_COLUMNS =
            new String[]{
                    COLUMN_ID,
                    COLUMN_EXERCISE_ID,
                    COLUMN_TIP_ID,
                    COLUMN_TIP_POSITION
            };

    // Table base creation SQL statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_EXERCISE_HAS_TIP
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_EXERCISE_ID + " text not null, "
            + COLUMN_TIP_ID + " text not null, "
            + COLUMN_TIP_POSITION + " text not null"
            + ");";


    /**
     * Errors when the table already exists, because the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The versions only feed the log message. The drop and rebuild happen for any upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(ExerciseHasTipTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE_HAS_TIP);
        onCreate(database);
    }
}
