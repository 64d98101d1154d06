/*
 * Holds the Course table schema: column names, a projection array, and the create statement that
 * onCreate runs. onUpgrade drops the table and rebuilds it through onCreate. Every stored course
 * row is lost, including its is_bought value.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CourseTable {

    // Database table
    public static final String TABLE_COURSE = "Course";

    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COURSE_ID = "course_id";
    public static final String COLUMN_PURCHASABLE_ID = "purchasable_id";
    public static final String COLUMN_COURSE_NAME = "course_name";
    public static final String COLUMN_COURSE_POSITION = "course_position";
    public static final String COLUMN_COURSE_DESCR = "course_descr";
    /**
     * Holds an author identifier as text, the same type as author_id in AuthorTable, so the two
     * can be compared directly in a join.
     */
    public static final String COLUMN_AUTHOR_ID = "author_id";
    public static final String COLUMN_COURSE_QUICK_DESCR = "course_quick_descr";
    public static final String COLUMN_URI_VIDEO_PRESENTATION = "uri_video_presentation";
    public static final String COLUMN_URI_PHOTO_PRESENTATION = "uri_photo_presentation";
    /**
     * Like every other column here, it is text not null. The flag is therefore stored as a string
     * and must be supplied on each insert.
     */
    public static final String COLUMN_IS_BOUGHT = "is_bought";

    /**
     * This order differs from the create statement, where course_position is the last column. A
     * query using this array returns course_position at index 6, while SELECT * puts it at index
     * 10 and is_bought at index 9.
     */
    public static final String[] TABLE_COURSE_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_COURSE_ID,
            COLUMN_PURCHASABLE_ID,
            COLUMN_COURSE_NAME,
            COLUMN_COURSE_DESCR,
            COLUMN_AUTHOR_ID,
            COLUMN_COURSE_POSITION,
            COLUMN_COURSE_QUICK_DESCR,
            COLUMN_URI_VIDEO_PRESENTATION,
            COLUMN_URI_PHOTO_PRESENTATION,
            COLUMN_IS_BOUGHT};

    // Table creation statement
    public static final String DATABASE_CREATE = "create table "
            + TABLE_COURSE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_COURSE_ID + " text not null, "
            + COLUMN_PURCHASABLE_ID + " text not null, "
            + COLUMN_COURSE_NAME + " text not null,"
            + COLUMN_COURSE_DESCR + " text not null,"
            + COLUMN_AUTHOR_ID + " text not null,"
            + COLUMN_COURSE_QUICK_DESCR + " text not null,"
            + COLUMN_URI_VIDEO_PRESENTATION + " text not null,"
            + COLUMN_URI_PHOTO_PRESENTATION + " text not null,"
            + COLUMN_IS_BOUGHT + " text not null,"
            + COLUMN_COURSE_POSITION + " text not null"
            + ");";

    /**
     * The statement has no IF NOT EXISTS, so this fails if Course already exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The versions only reach the log message. Any upgrade drops and recreates the table empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(CourseTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE);
        onCreate(database);
    }
}
