/*
 * Defines the schema of a table named Exercise. It provides the plain column names, the same names
 * qualified with the table name for join queries, a helper that builds underscore-joined alias
 * names, and the create statement. onCreate runs that statement once. onUpgrade drops the table
 * and then calls onCreate, so the table comes back empty. Every member is static, so callers use
 * the class only as a holder of names and of these two schema steps.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ArchiveExerciseTable {

    // Database table
    public static final String TABLE_EXERCISE = "Exercise";

    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXERCISE_ID = "exercise_id";
    public static final String COLUMN_EXERCISE_NAME = "exercise_name";
    public static final String COLUMN_EXERCISE_DESCR = "exercise_descr";
    public static final String COLUMN_URI_PHOTO_EXERCISE = "uri_photo_exercise";
    public static final String COLUMN_URI_PHOTO_ANATOMY = "uri_photo_anatomy";
    public static final String COLUMN_URI_VIDEO = "uri_video";
    public static final String COLUMN_ISOLATION_LEVEL = "isolation_level";
    public static final String COLUMN_EXECUTION_COMPLEXITY = "execution_complexity";
    /**
     * This array sets the column order when it is passed as a query projection, so cursor reads by
     * index depend on it. It matches the order of the create statement, with _id at index 0 and
     * execution_complexity at index 8.
     */
    public static final String[] TABLE_EXERCISE_COLUMNS =
            new String[]{
                    COLUMN_ID,
                    COLUMN_EXERCISE_ID,
                    COLUMN_EXERCISE_NAME,
                    COLUMN_EXERCISE_DESCR,
                    COLUMN_URI_PHOTO_EXERCISE,
                    COLUMN_URI_PHOTO_ANATOMY,
                    COLUMN_URI_VIDEO,
                    COLUMN_ISOLATION_LEVEL,
                    COLUMN_EXECUTION_COMPLEXITY};

    /**
     * Builds a table-qualified name, so "exercise_name" becomes "Exercise.exercise_name". In a
     * join with another table that also has _id or exercise_id, the qualified name picks this
     * table's column.
     */
    public static String addPrefixTableExercise(String columnName) {
        return TABLE_EXERCISE + "." + columnName;
    }
    /**
     * These values come from a method call, so they are not compile-time constants. They are
     * assigned during class initialization in textual order, which means the join array below must
     * stay after them or it would capture nulls.
     */
    public static final String COLUMN_JOIN_ID = addPrefixTableExercise(COLUMN_ID);
    public static final String COLUMN_JOIN_EXERCISE_ID = addPrefixTableExercise(COLUMN_EXERCISE_ID);
    public static final String COLUMN_JOIN_EXERCISE_NAME = addPrefixTableExercise(COLUMN_EXERCISE_NAME);
    public static final String COLUMN_JOIN_EXERCISE_DESCR = addPrefixTableExercise(COLUMN_EXERCISE_DESCR);
    public static final String COLUMN_JOIN_URI_PHOTO_EXERCISE = addPrefixTableExercise(COLUMN_URI_PHOTO_EXERCISE);
    public static final String COLUMN_JOIN_URI_PHOTO_ANATOMY = addPrefixTableExercise(COLUMN_URI_PHOTO_ANATOMY);
    public static final String COLUMN_JOIN_URI_VIDEO = addPrefixTableExercise(COLUMN_URI_VIDEO);
    public static final String COLUMN_JOIN_ISOLATION_LEVEL = addPrefixTableExercise(COLUMN_ISOLATION_LEVEL);
    public static final String COLUMN_JOIN_EXECUTION_COMPLEXITY = addPrefixTableExercise(COLUMN_EXECUTION_COMPLEXITY);
    /**
     * Keeps the same order as TABLE_EXERCISE_COLUMNS, so a projection can switch between the plain
     * and the qualified form without changing cursor indices.
     */
    public static final String[] TABLE_EXERCISE_JOIN_COLUMNS =
            new String[]{
                    COLUMN_JOIN_ID,
                    COLUMN_JOIN_EXERCISE_ID,
                    COLUMN_JOIN_EXERCISE_NAME,
                    COLUMN_JOIN_EXERCISE_DESCR,
                    COLUMN_JOIN_URI_PHOTO_EXERCISE,
                    COLUMN_JOIN_URI_PHOTO_ANATOMY,
                    COLUMN_JOIN_URI_VIDEO,
                    COLUMN_JOIN_ISOLATION_LEVEL,
                    COLUMN_JOIN_EXECUTION_COMPLEXITY};

    /**
     * Joins with an underscore instead of a dot, so "uri_video" becomes "Exercise_uri_video". The
     * result has no dot, so it can serve as a label for a result column.
     */
    public static String addAliasPrefix(String columnName) {
        return TABLE_EXERCISE + "_" + columnName;
    }

    // Table base creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_EXERCISE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_EXERCISE_ID + " text not null, "
            + COLUMN_EXERCISE_NAME + " text not null,"
            + COLUMN_EXERCISE_DESCR + " text not null,"
            + COLUMN_URI_PHOTO_EXERCISE + " text not null,"
            + COLUMN_URI_PHOTO_ANATOMY + " text not null,"
            + COLUMN_URI_VIDEO + " text not null,"
            + COLUMN_ISOLATION_LEVEL + " text not null,"
            + COLUMN_EXECUTION_COMPLEXITY + " text not null"
            + ");";

    /**
     * The statement has no IF NOT EXISTS, so SQLite raises an error if a table with this name
     * already exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * oldVersion and newVersion only feed the log message. Whatever their values, the table is
     * dropped and recreated empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(ArchiveExerciseTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even when the table was never created, so onCreate below
        // starts with no table of this name.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE);
        onCreate(database);
    }
}
