/*
 * Defines the Resource table, whose rows are tied to a course by course_id and carry a type, a
 * name, two positions and a download URI. onCreate runs the private create statement. onUpgrade
 * drops the table and rebuilds it empty.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ResourceTable {

    // Database table
    public static final String TABLE_RESOURCE = "Resource";

    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_RESOURCE_ID = "resource_id";
    /**
     * Stored as text, the same type as course_id in CourseTable, so the two can be joined
     * directly.
     */
    public static final String COLUMN_COURSE_ID = "course_id";
    public static final String COLUMN_RESOURCE_TYPE = "resource_type";
    public static final String COLUMN_RESOURCE_NAME = "resource_name";
    public static final String COLUMN_RESOURCE_POSITION = "resource_position";
    public static final String COLUMN_RESOURCE_TYPE_POSITION = "resource_type_position";
    public static final String COLUMN_URI_DOWNLOAD = "uri_download";
    /**
     * This order differs from the create statement. Here resource_position is at index 5,
     * resource_type_position at 6 and uri_download at 7, while SELECT * gives
     * resource_type_position at 5, uri_download at 6 and resource_position at 7.
     */
    public static final String[] TABLE_RESOURCE_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_RESOURCE_ID,
            COLUMN_COURSE_ID,
            COLUMN_RESOURCE_TYPE,
            COLUMN_RESOURCE_NAME,
            COLUMN_RESOURCE_POSITION,
            COLUMN_RESOURCE_TYPE_POSITION,
            COLUMN_URI_DOWNLOAD
    };

    // Table creation statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_RESOURCE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_RESOURCE_ID + " text not null, "
            + COLUMN_COURSE_ID + " text not null, "
            + COLUMN_RESOURCE_TYPE + " text not null,"
            + COLUMN_RESOURCE_NAME + " text not null,"
            + COLUMN_RESOURCE_TYPE_POSITION + " text not null,"
            + COLUMN_URI_DOWNLOAD + " text not null,"
            + COLUMN_RESOURCE_POSITION + " text not null"
            + ");";

    /**
     * Fails if Resource already exists, since the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The versions only appear in the warning. The drop and rebuild run for any upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(ResourceTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is absent, so onCreate still runs.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RESOURCE);
        onCreate(database);
    }
}
