/*
 * Defines the Muscle table, which holds a name, description, tip id and photo URI per muscle,
 * along with a projection array and the create statement. onCreate runs the statement. onUpgrade
 * drops and recreates the table, discarding every muscle row.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MuscleTable {

    // Database table
    public static final String TABLE_MUSCLE = "Muscle";

    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MUSCLE_ID = "muscle_id";
    public static final String COLUMN_MUSCLE_NAME = "muscle_name";
    public static final String COLUMN_MUSCLE_DESCR = "muscle_descr";
    /**
     * Text not null like each other column, so every insert must supply a tip id value.
     */
    public static final String COLUMN_ID_TIP_MUSCLE = "id_tip_muscle";
    public static final String COLUMN_URI_PHOTO = "uri_photo";
    /**
     * Matches the create statement's order, with muscle_name at index 2 and uri_photo at index 5.
     */
    public static final String[] TABLE_MUSCLE_COLUMNS =
            new String[]{
                    COLUMN_ID,
                    COLUMN_MUSCLE_ID,
                    COLUMN_MUSCLE_NAME,
                    COLUMN_MUSCLE_DESCR,
                    COLUMN_ID_TIP_MUSCLE,
                    COLUMN_URI_PHOTO
            };

    // Table creation statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_MUSCLE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_MUSCLE_ID + " text not null, "
            + COLUMN_MUSCLE_NAME + " text not null,"
            + COLUMN_MUSCLE_DESCR + " text not null,"
            + COLUMN_ID_TIP_MUSCLE + " text not null,"
            + COLUMN_URI_PHOTO + " text not null"
            + ");";

    /**
     * Fails if Muscle already exists, since the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The versions are used only in the log. The drop and rebuild run for any upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(MuscleTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop pass on a database without this table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_MUSCLE);
        onCreate(database);
    }
}
