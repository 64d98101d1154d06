/*
 * Holds the schema of the Author table: column names, a projection array listing them, and the
 * create statement. onCreate executes that statement. onUpgrade drops the table and calls
 * onCreate, which leaves the table empty.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AuthorTable {

    // Database table
    public static final String TABLE_AUTHOR = "Author";

    // Table columns
    public static final String COLUMN_ID = "_id";
    /**
     * Every column other than _id is text not null, so an insert that leaves any of them out fails
     * on the constraint. Values such as the position are stored as text.
     */
    public static final String COLUMN_AUTHOR_ID = "author_id";
    public static final String COLUMN_AUTHOR_NAME = "author_name";
    public static final String COLUMN_AUTHOR_POSITION = "author_position";
    public static final String COLUMN_AUTHOR_QUICK_DESCR = "author_quick_descr";
    public static final String COLUMN_AUTHOR_DESCR = "author_descr";
    public static final String COLUMN_AUTHOR_SPE = "author_spe";
    public static final String COLUMN_AUTHOR_WEBSITE = "author_website";
    public static final String COLUMN_AUTHOR_PHOTO_URI = "author_photo_uri";
    /**
     * Uses the same order as the create statement, so as a projection it fixes each column's
     * cursor index, for example author_name at index 2 and author_photo_uri at index 8.
     */
    public static final String[] TABLE_AUTHOR_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_AUTHOR_ID,
            COLUMN_AUTHOR_NAME,
            COLUMN_AUTHOR_POSITION,
            COLUMN_AUTHOR_QUICK_DESCR,
            COLUMN_AUTHOR_DESCR,
            COLUMN_AUTHOR_SPE,
            COLUMN_AUTHOR_WEBSITE,
            COLUMN_AUTHOR_PHOTO_URI
    };

    // Table creation statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_AUTHOR
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_AUTHOR_ID + " text not null, "
            + COLUMN_AUTHOR_NAME + " text not null,"
            + COLUMN_AUTHOR_POSITION + " text not null,"
            + COLUMN_AUTHOR_QUICK_DESCR + " text not null,"
            + COLUMN_AUTHOR_DESCR + " text not null,"
            + COLUMN_AUTHOR_SPE + " text not null,"
            + COLUMN_AUTHOR_WEBSITE + " text not null,"
            + COLUMN_AUTHOR_PHOTO_URI + " text not null"
            + ");";

    /**
     * The statement has no IF NOT EXISTS guard, so this errors if Author already exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * oldVersion and newVersion reach only the log. The drop and rebuild run for any pair of
     * versions.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(AuthorTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets this run on a database where Author was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTHOR);
        onCreate(database);
    }
}
