/*
 * Describes the link table Workout_Has_Exercise. Each row pairs a workout id with an exercise id
 * and carries that exercise's position, role summary and details, a main tip id and a category
 * within the workout. Besides the plain column names, it offers two derived forms built from the
 * table name: dot-qualified names for join queries and underscore-joined alias names. onCreate
 * builds the table, and onUpgrade drops it and rebuilds it empty.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

// links workouts and exercises in a many to many relationship

public class ArchiveWorkoutHasExerciseTable {

    // Database table
    public static final String TABLE_WORKOUT_HAS_EXERCISE = "Workout_Has_Exercise";

    /**
     * Being a method, it can be called by the field initializers below even though it appears
     * before the columns. For example, "workout_id" becomes "Workout_Has_Exercise.workout_id".
     */
    public static String addPrefixTableWorkoutHasExercise(String columnName) {
        return TABLE_WORKOUT_HAS_EXERCISE + "." + columnName;
    }

    // Table columns
    public static final String COLUMN_ID = "_id";
    /**
     * Both link columns are text not null, and the create statement puts no uniqueness constraint
     * on the pair. The same workout and exercise can therefore be linked in more than one row, for
     * example at two positions.
     */
    public static final String COLUMN_WORKOUT_ID = "workout_id";
    public static final String COLUMN_EXERCISE_ID = "exercise_id";
    public static final String COLUMN_EXERCISE_POSITION = "exercise_position";
    public static final String COLUMN_EXERCISE_ROLE_SUMMARY = "exercise_role_summary";
    public static final String COLUMN_EXERCISE_ROLE_DETAILS = "exercise_role_details";
    public static final String COLUMN_EXERCISE_MAIN_TIP_ID = "exercise_main_tip_id";
    public static final String COLUMN_EXERCISE_WORKOUT_CATEGORY = "exercise_workout_category";
    /**
     * Its order matches the create statement and sets the cursor index of each column when used as
     * a projection, with exercise_position at index 3.
     */
    public static final String[] TABLE_WORKOUT_HAS_EXERCISE_COLUMNS =
            new String[]{
                    COLUMN_ID,
                    COLUMN_WORKOUT_ID,
                    COLUMN_EXERCISE_ID,
                    COLUMN_EXERCISE_POSITION,
                    COLUMN_EXERCISE_ROLE_SUMMARY,
                    COLUMN_EXERCISE_ROLE_DETAILS,
                    COLUMN_EXERCISE_MAIN_TIP_ID,
                    COLUMN_EXERCISE_WORKOUT_CATEGORY};

    /**
     * These are built by a method call, so they are set at class initialization in textual order.
     * TABLE_JOIN_WORKOUT_HAS_EXERCISE_COLUMNS must stay below them, or it would hold nulls.
     */
    public static final String COLUMN_JOIN_WHE_ID = addPrefixTableWorkoutHasExercise(COLUMN_ID);
    public static final String COLUMN_JOIN_WHE_WORKOUT_ID = addPrefixTableWorkoutHasExercise(COLUMN_WORKOUT_ID);
    public static final String COLUMN_JOIN_WHE_EXERCISE_ID = addPrefixTableWorkoutHasExercise(COLUMN_EXERCISE_ID);
    public static final String COLUMN_JOIN_WHE_EXERCISE_POSITION = addPrefixTableWorkoutHasExercise(COLUMN_EXERCISE_POSITION);
    public static final String COLUMN_JOIN_WHE_EXERCISE_ROLE_SUMMARY = addPrefixTableWorkoutHasExercise(COLUMN_EXERCISE_ROLE_SUMMARY);
    public static final String COLUMN_JOIN_WHE_EXERCISE_ROLE_DETAILS = addPrefixTableWorkoutHasExercise(COLUMN_EXERCISE_ROLE_DETAILS);
    public static final String COLUMN_JOIN_WHE_EXERCISE_MAIN_TIP_ID = addPrefixTableWorkoutHasExercise(COLUMN_EXERCISE_MAIN_TIP_ID);
    public static final String COLUMN_JOIN_WHE_EXERCISE_WORKOUT_CATEGORY = addPrefixTableWorkoutHasExercise(COLUMN_EXERCISE_WORKOUT_CATEGORY);
    /**
     * Keeps the same order as TABLE_WORKOUT_HAS_EXERCISE_COLUMNS, so swapping one array for the
     * other keeps cursor indices unchanged.
     */
    public static final String[] TABLE_JOIN_WORKOUT_HAS_EXERCISE_COLUMNS =
            new String[]{
                    COLUMN_JOIN_WHE_ID,
                    COLUMN_JOIN_WHE_WORKOUT_ID,
                    COLUMN_JOIN_WHE_EXERCISE_ID,
                    COLUMN_JOIN_WHE_EXERCISE_POSITION,
                    COLUMN_JOIN_WHE_EXERCISE_ROLE_SUMMARY,
                    COLUMN_JOIN_WHE_EXERCISE_ROLE_DETAILS,
                    COLUMN_JOIN_WHE_EXERCISE_MAIN_TIP_ID,
                    COLUMN_JOIN_WHE_EXERCISE_WORKOUT_CATEGORY};

    /**
     * Unlike the join names, these are compile-time constants concatenated directly, such as
     * "Workout_Has_Exercise_exercise_position". Having no dot, they can label result columns, so
     * this table's _id and exercise_id need not clash with the same names from another table in
     * one cursor.
     */
    public static final String COLUMN_ALIAS_ID = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_ID;
    public static final String COLUMN_ALIAS_WORKOUT_ID = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_WORKOUT_ID;
    public static final String COLUMN_ALIAS_EXERCISE_ID = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_EXERCISE_ID;
    public static final String COLUMN_ALIAS_EXERCISE_POSITION = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_EXERCISE_POSITION;
    public static final String COLUMN_ALIAS_EXERCISE_ROLE_SUMMARY = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_EXERCISE_ROLE_SUMMARY;
    public static final String COLUMN_ALIAS_EXERCISE_ROLE_DETAILS = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_EXERCISE_ROLE_DETAILS;
    public static final String COLUMN_ALIAS_EXERCISE_MAIN_TIP_ID = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_EXERCISE_MAIN_TIP_ID;
    public static final String COLUMN_ALIAS_EXERCISE_WORKOUT_CATEGORY = TABLE_WORKOUT_HAS_EXERCISE + "_" + COLUMN_EXERCISE_WORKOUT_CATEGORY;

    // Table base creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_WORKOUT_HAS_EXERCISE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_WORKOUT_ID + " text not null, "
            + COLUMN_EXERCISE_ID + " text not null, "
            + COLUMN_EXERCISE_POSITION + " text not null, "
            + COLUMN_EXERCISE_ROLE_SUMMARY + " text not null, "
            + COLUMN_EXERCISE_ROLE_DETAILS + " text not null, "
            + COLUMN_EXERCISE_MAIN_TIP_ID + " text not null, "
            + COLUMN_EXERCISE_WORKOUT_CATEGORY + " text not null"
            + ");";


    /**
     * The statement has no IF NOT EXISTS, so this fails if the table already exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The versions are only logged, and every upgrade drops all link rows, whatever the version
     * numbers.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(ArchiveWorkoutHasExerciseTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing on a database that lacks this table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKOUT_HAS_EXERCISE);
        onCreate(database);
    }
}
