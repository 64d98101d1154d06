/*
 * Serves the app's SQLite tables through content URIs under one authority. A static UriMatcher
 * turns each path, bare or followed by a numeric id, into an int code, and query, insert, delete
 * and update switch on that code to choose a table name, adding an _id restriction for item URIs.
 * Reads check the requested projection against a column array from the matching table class. A
 * query on the reset_database path drops and recreates the tables instead of reading. All four
 * operations reach the database through the one helper built in onCreate, and writes notify the
 * ContentResolver so cursors from query can reload.
 */
package com.synonia.workouttracker.contentproviders;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.synonia.workouttracker.database.AuthorTable;
import com.synonia.workouttracker.database.CourseTable;
import com.synonia.workouttracker.database.ExerciseHasTipTable;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.ExerciseTargetMuscleTable;
import com.synonia.workouttracker.database.MuscleTable;
import com.synonia.workouttracker.database.PurchasableTable;
import com.synonia.workouttracker.database.ResourceTable;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.ShelfHasProgramTable;
import com.synonia.workouttracker.database.ShelfTable;
import com.synonia.workouttracker.database.TipTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.database.WorkoutDatabaseHelper;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.database.WorkoutTable;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Instances hold only the database helper; all URI routing lives in static fields, so every
 * instance shares the same matcher and URI constants. Each operation resolves the code with
 * sURIMatcher.match before it runs any SQL statement, so an unregistered path throws without
 * touching a table. Table names appear as string literals in each switch and again in the reset
 * statements, so renaming a table means changing it in query, insert, delete, update and the reset
 * block together.
 */
public class WorkoutContentProvider extends ContentProvider {

	// database
	private WorkoutDatabaseHelper database;
	/**
	 * Must match the authority under which the provider is declared to the platform, because the
	 * ContentResolver routes a content URI to this class by that authority. It is also the host of
	 * every CONTENT_URI below and of every pattern added to sURIMatcher, so changing it changes
	 * all public URIs at once.
	 */
	private static final String AUTHORITY = "com.synonia.workouttracker.contentproviders";

	/**
	 * match returns NO_MATCH, which is -1, for any path not added below, and each switch sends
	 * that to its default branch, which throws. This declaration must stay above the static
	 * blocks: static initializers run in source order, so a block placed before it would call
	 * addURI on null and class loading would fail.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	
	/**
	 * Each base path is the first path segment of one public CONTENT_URI and of the patterns
	 * registered for it. The table name used in SQL is a separate literal in each switch, so a
	 * path and its table can differ, as with set and SetTable.
	 */
	private static final String BASE_PATH_PURCHASABLE = "purchasable";
	private static final String BASE_PATH_EXERCISE = "exercise";
	private static final String BASE_PATH_MUSCLE = "muscle";
	private static final String BASE_PATH_WORKOUT = "workout";
	private static final String BASE_PATH_SET = "set";
	private static final String BASE_PATH_TIP = "tip";
	/**
	 * As the names stand, this constant builds CONTENT_URI_SHELF and its codes route to the Shelf
	 * table; the next one builds CONTENT_URI_AUTHOR for the Author table, then resource serves the
	 * Resource table and course the Course table.
	 */
	private static final String BASE_PATH_PROGRAM_PART = "shelf";
	private static final String BASE_PATH_PROGRAM = "author";
	private static final String BASE_PATH_KEY_TOOL = "resource";
	private static final String BASE_PATH_KEY_OF_PROGRESSION = "course";
	
	/**
	 * The first four of these paths serve tables whose rows hold pairs of text ids, such as
	 * exercise_id with muscle_id, as the schema in the reset block shows; user_do_set and
	 * user_do_workout serve rows keyed by user_id, and updated_data serves object_id and action
	 * rows.
	 */
	private static final String BASE_PATH_EXERCISE_TARGET_MUSCLE = "exercise_target_muscle";
	private static final String BASE_PATH_WORKOUT_HAS_EXERCISE = "workout_has_exercise";
	private static final String BASE_PATH_PROGRAM_PART_HAS_WORKOUT = "shelf_has_program";
	private static final String BASE_PATH_EXERCISE_HAS_TIP = "exercise_has_tip";
	private static final String BASE_PATH_USER_DO_SET = "user_do_set";
	private static final String BASE_PATH_USER_DO_WORKOUT = "user_do_workout";
	private static final String BASE_PATH_UPDATED_DATA = "updated_data";
	
	/**
	 * Not a table: a query on this path rebuilds the schema, while insert, delete and update have
	 * no case for it and reject it in their default branches.
	 */
	private static final String BASE_PATH_RESET_DATABASE = "reset_database";
	/**
	 * Any int works here as long as no other code uses it. A duplicate value would make two case
	 * labels equal, which Java rejects at compile time, so a clash between codes shows up when the
	 * switches are compiled.
	 */
	private static final int RESET_DATABASE = 666;
	
	/**
	 * Passing this to ContentResolver.query performs the reset; the call returns null instead of a
	 * cursor, so a caller must not read from or close the result.
	 */
	public static final Uri CONTENT_URI_RESET_DATABASE = Uri.parse("content://" + AUTHORITY + "/"
			+ BASE_PATH_RESET_DATABASE);

	// Purchasable
	public static final Uri CONTENT_URI_PURCHASABLE = Uri.parse("content://" + AUTHORITY + "/"
			+ BASE_PATH_PURCHASABLE);
	/**
	 * PURCHASABLES matches the bare purchasable path and selects whole-table operations;
	 * PURCHASABLE_ID matches purchasable followed by digits and limits the operation to that one
	 * _id.
	 */
	private static final int PURCHASABLES = 1;
	private static final int PURCHASABLE_ID = 2;

	// Mime type
	public static final String CONTENT_TYPE_COACHLINE_RESOURCES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/resources";
	/**
	 * Built on ContentResolver.CURSOR_DIR_BASE_TYPE, so the value is
	 * vnd.android.cursor.dir/purchasables; the ITEM constants use vnd.android.cursor.item the same
	 * way, giving vnd.android.cursor.item/purchasable on the next line.
	 */
	public static final String CONTENT_TYPE_PURCHASABLES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/purchasables";
	public static final String CONTENT_ITEM_TYPE_PURCHASABLE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/purchasable";

	static {
		// Purchasable
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PURCHASABLE, PURCHASABLES);
		// The # wildcard matches only a run of digits, so purchasable/12 yields PURCHASABLE_ID
		// while purchasable/abc yields NO_MATCH. This is what keeps the last path segment numeric
		// when the operations later concatenate it into an _id= clause.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PURCHASABLE + "/#", PURCHASABLE_ID);
	}

	// Exercise
	public static final Uri CONTENT_URI_EXERCISE = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_EXERCISE);
	/**
	 * The other entity codes follow a loose pattern of 1xx for the collection and the same value
	 * plus 100 for its item, here 100 and 200. No code does arithmetic on these values; they serve
	 * only as case labels, so only distinctness matters.
	 */
	private static final int EXERCISES = 100;
	private static final int EXERCISE_ID = 200;

	// Mime type
	public static final String CONTENT_TYPE_EXERCISES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/exercises";
	public static final String CONTENT_ITEM_TYPE_EXERCISE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/exercise";

	static {
		// Exercise
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_EXERCISE, EXERCISES);
		// Registers exercise followed by digits; each operation reads the digits back with
		// getLastPathSegment, so exercise/15 addresses the row whose _id is 15.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_EXERCISE + "/#", EXERCISE_ID);
	}

	// Muscle
	public static final Uri CONTENT_URI_MUSCLE = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_MUSCLE);
	private static final int MUSCLES = 101;
	private static final int MUSCLE_ID = 201;

	// Mime type
	public static final String CONTENT_TYPE_MUSCLES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/muscles";
	public static final String CONTENT_ITEM_TYPE_MUSCLE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/muscle";

	static {
		// Muscle
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_MUSCLE, MUSCLES);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_MUSCLE + "/#", MUSCLE_ID);
	}

	// Workout
	public static final Uri CONTENT_URI_WORKOUT = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_WORKOUT);
	/**
	 * WORKOUT_ID serves query, update and delete of one row. insert has cases only for collection
	 * codes, so inserting through an item URI such as workout/5 ends in its default branch and
	 * throws.
	 */
	private static final int WORKOUTS = 103;
	private static final int WORKOUT_ID = 203;

	// Mime type
	public static final String CONTENT_TYPE_WORKOUTS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/workouts";
	public static final String CONTENT_ITEM_TYPE_WORKOUT = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/workout";

	static {
		// Workout
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_WORKOUT, WORKOUTS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_WORKOUT + "/#", WORKOUT_ID);
	}

	// Set
	public static final Uri CONTENT_URI_SET = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_SET);
	/**
	 * The set path maps to the SQL table SetTable in every operation and in the reset drop, never
	 * to a table named set.
	 */
	private static final int SETS = 104;
	private static final int SET_ID = 204;

	// Mime type
	public static final String CONTENT_TYPE_SETS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/sets";
	public static final String CONTENT_ITEM_TYPE_SET = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/set";

	static {
		// Set
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_SET, SETS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_SET + "/#", SET_ID);
	}

	// Tip
	public static final Uri CONTENT_URI_TIP = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_TIP);
	/**
	 * The tip path likewise maps to the SQL table TipTable wherever the code names a table.
	 */
	private static final int TIPS = 106;
	private static final int TIP_ID = 206;

	// Mime type
	public static final String CONTENT_TYPE_TIPS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/tips";
	public static final String CONTENT_ITEM_TYPE_TIP = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/tip";

	static {
		// Tip
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_TIP, TIPS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_TIP + "/#", TIP_ID);
	}

	// Shelf
	public static final Uri CONTENT_URI_SHELF = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_PROGRAM_PART);
	private static final int SHELFS = 113;
	private static final int SHELF_ID = 213;

	// Mime type
	public static final String CONTENT_TYPE_SHELFS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/shelfs";
	public static final String CONTENT_ITEM_TYPE_SHELF = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/shelf";

	static {
		// Shelf
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROGRAM_PART, SHELFS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROGRAM_PART + "/#", SHELF_ID);
	}

	// Author
	public static final Uri CONTENT_URI_AUTHOR = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_PROGRAM);
	/**
	 * AUTHORS and AUTHOR_ID route to the Author table and, in query, to checkColumnsProgram, which
	 * checks projections against AuthorTable's column array.
	 */
	private static final int AUTHORS = 118;
	private static final int AUTHOR_ID = 218;

	// Mime type
	public static final String CONTENT_TYPE_AUTHORS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/authors";
	public static final String CONTENT_ITEM_TYPE_AUTHOR = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/author";

	static {
		// Author
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROGRAM, AUTHORS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROGRAM + "/#", AUTHOR_ID);
	}

	// Course
	public static final Uri CONTENT_URI_COURSE = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_KEY_OF_PROGRESSION);
	/**
	 * Course reads are checked by checkColumnsKeyOfProgression against CourseTable's column array
	 * before the query runs.
	 */
	private static final int COURSES = 115;
	private static final int COURSE_ID = 215;

	// Mime type
	public static final String CONTENT_TYPE_COURSES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/courses";
	public static final String CONTENT_ITEM_TYPE_COURSE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/course";

	static {
		// Course
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_KEY_OF_PROGRESSION, COURSES);
		sURIMatcher
				.addURI(AUTHORITY, BASE_PATH_KEY_OF_PROGRESSION + "/#", COURSE_ID);
	}

	// Resource
	public static final Uri CONTENT_URI_RESOURCE = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_KEY_TOOL);
	/**
	 * Resource reads are checked by checkColumnsKeyTool against ResourceTable's column array;
	 * during a reset this table is rebuilt by ResourceTable.onCreate rather than by a statement
	 * written in this class.
	 */
	private static final int RESOURCES = 116;
	private static final int RESOURCE_ID = 216;

	// Mime type
	public static final String CONTENT_ITEM_TYPE_RESOURCE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/resource";

	static {
		// Resource
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_KEY_TOOL, RESOURCES);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_KEY_TOOL + "/#", RESOURCE_ID);
	}

	// Exercise target muscle
	public static final Uri CONTENT_URI_EXERCISE_TARGET_MUSCLE = Uri
			.parse("content://" + AUTHORITY + "/"
					+ BASE_PATH_EXERCISE_TARGET_MUSCLE);
	private static final int EXERCISE_TARGET_MUSCLES = 102;
	private static final int EXERCISE_TARGET_MUSCLE_ID = 202;

	// Mime type
	public static final String CONTENT_TYPE_EXERCISE_TARGET_MUSCLES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/exercise_target_muscles";
	public static final String CONTENT_ITEM_TYPE_EXERCISE_TARGET_MUSCLE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/exercise_target_muscle";

	static {
		// Exercise target muscle
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_EXERCISE_TARGET_MUSCLE,
				EXERCISE_TARGET_MUSCLES);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_EXERCISE_TARGET_MUSCLE + "/#",
				EXERCISE_TARGET_MUSCLE_ID);
	}

	// Workout has exercise
	public static final Uri CONTENT_URI_WORKOUT_HAS_EXERCISE = Uri
			.parse("content://" + AUTHORITY + "/"
					+ BASE_PATH_WORKOUT_HAS_EXERCISE);
	private static final int WORKOUT_HAS_EXERCISES = 105;
	private static final int WORKOUT_HAS_EXERCISE_ID = 205;

	// Mime type
	public static final String CONTENT_TYPE_WORKOUT_HAS_EXERCISES = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/workout_has_exercises";
	public static final String CONTENT_ITEM_TYPE_WORKOUT_HAS_EXERCISE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/workout_has_exercise";

	static {
		// Workout has exercise
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_WORKOUT_HAS_EXERCISE,
				WORKOUT_HAS_EXERCISES);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_WORKOUT_HAS_EXERCISE + "/#",
				WORKOUT_HAS_EXERCISE_ID);
	}

	// Shelf has program
	public static final Uri CONTENT_URI_SHELF_HAS_PROGRAM = Uri
			.parse("content://" + AUTHORITY + "/"
					+ BASE_PATH_PROGRAM_PART_HAS_WORKOUT);
	/**
	 * The shelf_has_program path and these codes route to the Shelf_Has_Program table, whose reads
	 * are checked by checkColumnsProgramPartHasWorkout.
	 */
	private static final int SHELF_HAS_PROGRAMS = 114;
	private static final int SHELF_HAS_PROGRAM_ID = 214;

	// Mime type
	public static final String CONTENT_TYPE_SHELF_HAS_PROGRAMS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/shelf_has_programs";
	public static final String CONTENT_ITEM_TYPE_SHELF_HAS_PROGRAM = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/shelf_has_program";

	static {
		// Shelf has program
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROGRAM_PART_HAS_WORKOUT,
				SHELF_HAS_PROGRAMS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROGRAM_PART_HAS_WORKOUT
				+ "/#", SHELF_HAS_PROGRAM_ID);
	}

	// Exercise has tip
	public static final Uri CONTENT_URI_EXERCISE_HAS_TIP = Uri
			.parse("content://" + AUTHORITY + "/"
					+ BASE_PATH_EXERCISE_HAS_TIP);
	private static final int EXERCISE_HAS_TIPS = 109;
	private static final int EXERCISE_HAS_TIP_ID = 209;

	// Mime type
	public static final String CONTENT_TYPE_EXERCISE_HAS_TIPS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/exercise_has_tips";
	public static final String CONTENT_ITEM_TYPE_EXERCISE_HAS_TIP = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/exercise_has_tip";

	static {
		// Exercise has tip
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_EXERCISE_HAS_TIP,
				EXERCISE_HAS_TIPS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_EXERCISE_HAS_TIP + "/#",
				EXERCISE_HAS_TIP_ID);
	}

	// User do set
	public static final Uri CONTENT_URI_USER_DO_SET = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_USER_DO_SET);
	/**
	 * A successful insert on user_do_set returns user_do_set followed by the new _id, and that
	 * item URI is what later updates or deletes of the single row must use.
	 */
	private static final int USER_DO_SETS = 111;
	private static final int USER_DO_SET_ID = 211;

	// Mime type
	public static final String CONTENT_TYPE_USER_DO_SETS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/user_do_sets";
	public static final String CONTENT_ITEM_TYPE_USER_DO_SET = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/user_do_set";

	static {
		// User do set
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER_DO_SET, USER_DO_SETS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER_DO_SET + "/#",
				USER_DO_SET_ID);
	}

	// User do workout
	public static final Uri CONTENT_URI_USER_DO_WORKOUT = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_PATH_USER_DO_WORKOUT);
	private static final int USER_DO_WORKOUTS = 117;
	private static final int USER_DO_WORKOUT_ID = 217;

	// Mime type
	public static final String CONTENT_TYPE_USER_DO_WORKOUTS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/user_do_workouts";
	public static final String CONTENT_ITEM_TYPE_USER_DO_WORKOUT = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/user_do_workout";

	static {
		// User do workout
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER_DO_WORKOUT,
				USER_DO_WORKOUTS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_USER_DO_WORKOUT + "/#",
				USER_DO_WORKOUT_ID);
	}

	// Updated data
	public static final Uri CONTENT_URI_UPDATED_DATA = Uri
			.parse("content://" + AUTHORITY + "/" + BASE_PATH_UPDATED_DATA);
	/**
	 * As the names stand, UPDATED_DATA is the collection code for the bare updated_data path and
	 * UPDATED_DATA_ID is the item code for updated_data followed by digits.
	 */
	private static final int UPDATED_DATA = 119;
	private static final int UPDATED_DATA_ID = 219;

	// Mime type
	public static final String CONTENT_TYPE_UPDATED_DATAS = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/updated_datas";
	public static final String CONTENT_ITEM_TYPE_UPDATED_DATA = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/updated_data";

	static {
		// Updated data
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_UPDATED_DATA, UPDATED_DATA);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_UPDATED_DATA + "/#",
				UPDATED_DATA_ID);
	}

	static {
		// Reset database
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_RESET_DATABASE, RESET_DATABASE);
		// Both the bare path and any numeric suffix map to RESET_DATABASE, so reset_database/7
		// resets exactly as reset_database does and the number is never read.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_RESET_DATABASE + "/#",
				RESET_DATABASE);
	}

	/**
	 * Only builds the helper; no table is touched here. Every later operation asks this helper for
	 * a database, so query, insert, delete and update depend on this having run, which the
	 * platform does before it dispatches any call to the provider.
	 */
	@Override
	public boolean onCreate() {
		database = new WorkoutDatabaseHelper(getContext());
		return false;
	}

	/**
	 * Resolves the URI code, checks the projection and picks the table in one switch, then either
	 * runs the read or, for the reset path, rebuilds the schema. Selection, selectionArgs and
	 * sortOrder reach SQLite unchanged; only the projection is checked. For an item URI
	 * SQLiteQueryBuilder joins its _id=N where part to the caller's selection with AND, so
	 * workout/3 with selection workout_category=? returns at most row 3.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Check if the caller has requested a column which does not exists
		int uriType = sURIMatcher.match(uri);
		// The switch only prepares the builder; no SQL runs and the database is not opened until
		// after it, so an unknown code throws before any database work.
		switch (uriType) {
		// for Purchasable
		case PURCHASABLES:
			// The check runs before setTables, so a bad column name throws
			// IllegalArgumentException from here instead of an SQLiteException from the query; a
			// null projection skips the check and the query then selects every column.
			checkColumnsPurchasable(projection);
			queryBuilder.setTables("Purchasable");
			break;
		// Example: purchasable/4 lands here, and the builder gets the fixed condition _id=4, which
		// holds in addition to any selection the caller passes.
		case PURCHASABLE_ID:
			checkColumnsPurchasable(projection);
			queryBuilder.setTables("Purchasable");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Exercise
		case EXERCISES:
			checkColumnsExercise(projection);
			queryBuilder.setTables("Exercise");
			break;
		case EXERCISE_ID:
			checkColumnsExercise(projection);
			queryBuilder.setTables("Exercise");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Muscle
		case MUSCLES:
			checkColumnsMuscle(projection);
			queryBuilder.setTables("Muscle");
			break;
		case MUSCLE_ID:
			checkColumnsMuscle(projection);
			queryBuilder.setTables("Muscle");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Workout
		case WORKOUTS:
			checkColumnsWorkout(projection);
			queryBuilder.setTables("Workout");
			break;
		case WORKOUT_ID:
			checkColumnsWorkout(projection);
			queryBuilder.setTables("Workout");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Set
		case SETS:
			checkColumnsSet(projection);
			// The path is set but the table is SetTable; query, insert, delete, update and the
			// reset drop all use that same SQL name.
			queryBuilder.setTables("SetTable");
			break;
		case SET_ID:
			checkColumnsSet(projection);
			queryBuilder.setTables("SetTable");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Shelf
		case SHELFS:
			checkColumnsProgramPart(projection);
			queryBuilder.setTables("Shelf");
			break;
		case SHELF_ID:
			checkColumnsProgramPart(projection);
			queryBuilder.setTables("Shelf");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Tip
		case TIPS:
			checkColumnsTip(projection);
			queryBuilder.setTables("TipTable");
			break;
		case TIP_ID:
			checkColumnsTip(projection);
			queryBuilder.setTables("TipTable");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for User do set
		case USER_DO_SETS:
			checkColumnsUserDoSet(projection);
			queryBuilder.setTables("User_Do_Set");
			break;
		case USER_DO_SET_ID:
			checkColumnsUserDoSet(projection);
			queryBuilder.setTables("User_Do_Set");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for User do workout
		case USER_DO_WORKOUTS:
			checkColumnsUserDoWorkout(projection);
			queryBuilder.setTables("User_Do_Workout");
			break;
		case USER_DO_WORKOUT_ID:
			checkColumnsUserDoWorkout(projection);
			queryBuilder.setTables("User_Do_Workout");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Updated data
		case UPDATED_DATA:
			checkColumnsUpdatedData(projection);
			queryBuilder.setTables("Updated_Data");
			break;
		case UPDATED_DATA_ID:
			checkColumnsUpdatedData(projection);
			queryBuilder.setTables("Updated_Data");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Exercise target muscle
		case EXERCISE_TARGET_MUSCLES:
			checkColumnsExerciseTargetMuscle(projection);
			queryBuilder
					.setTables("Exercise_Target_Muscle");
			break;
		case EXERCISE_TARGET_MUSCLE_ID:
			checkColumnsExerciseTargetMuscle(projection);
			queryBuilder
					.setTables("Exercise_Target_Muscle");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Workout has exercise
		case WORKOUT_HAS_EXERCISES:
			checkColumnsWorkoutHasExercise(projection);
			queryBuilder
					.setTables("Workout_Has_Exercise");
			break;
		case WORKOUT_HAS_EXERCISE_ID:
			checkColumnsWorkoutHasExercise(projection);
			queryBuilder
					.setTables("Workout_Has_Exercise");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Shelf has program
		case SHELF_HAS_PROGRAMS:
			checkColumnsProgramPartHasWorkout(projection);
			queryBuilder
					.setTables("Shelf_Has_Program");
			break;
		case SHELF_HAS_PROGRAM_ID:
			checkColumnsProgramPartHasWorkout(projection);
			queryBuilder
					.setTables("Shelf_Has_Program");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Exercise has tip
		case EXERCISE_HAS_TIPS:
			checkColumnsExerciseHasTip(projection);
			queryBuilder
					.setTables("Exercise_Has_Tip");
			break;
		case EXERCISE_HAS_TIP_ID:
			checkColumnsExerciseHasTip(projection);
			queryBuilder
					.setTables("Exercise_Has_Tip");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Author
		case AUTHORS:
			checkColumnsProgram(projection);
			queryBuilder.setTables("Author");
			break;
		case AUTHOR_ID:
			checkColumnsProgram(projection);
			queryBuilder.setTables("Author");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Course
		case COURSES:
			checkColumnsKeyOfProgression(projection);
			queryBuilder
					.setTables("Course");
			break;
		case COURSE_ID:
			checkColumnsKeyOfProgression(projection);
			queryBuilder
					.setTables("Course");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// for Resource
		case RESOURCES:
			checkColumnsKeyTool(projection);
			queryBuilder.setTables("Resource");
			break;
		case RESOURCE_ID:
			checkColumnsKeyTool(projection);
			queryBuilder.setTables("Resource");
			// Adding the id to the original query
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		// Nothing is checked or set on the builder for the reset path, and the projection,
		// selection and sortOrder are ignored; the work happens after the switch.
		case RESET_DATABASE:
			break;
		// NO_MATCH and any code without a case land here, so a path such as exercise/abc, or a
		// registered path whose code has no case in this switch, fails with
		// IllegalArgumentException.
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// A writable handle is taken even for plain reads because the reset branch below runs DROP
		// and CREATE statements on this same handle.
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = null;
		// On the normal path the cursor watches the query URI with descendants included, so a
		// notifyChange on workout/8 from insert also reaches a cursor opened on workout; on the
		// reset path the cursor stays null and no change is announced.
		if (uriType != RESET_DATABASE) {
			// groupBy and having are always null, so a caller cannot group through this provider;
			// the table and optional _id condition set in the switch combine here with the
			// caller's projection, selection, arguments and order.
			cursor = queryBuilder.query(db, projection, selection,
					selectionArgs, null, null, sortOrder);

			// Make sure that potential listeners are getting notified
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			// Drop every table and create it again empty
			db.execSQL("DROP TABLE IF EXISTS Purchasable");
			// IF EXISTS keeps a drop from failing when a table is absent, for example after an
			// earlier reset that stopped partway. The statements run one by one outside any
			// transaction, so an exception from a later statement leaves the tables dropped so far
			// gone.
			db.execSQL("DROP TABLE IF EXISTS Exercise");
			db.execSQL("DROP TABLE IF EXISTS Muscle");
			db.execSQL("DROP TABLE IF EXISTS Workout");
			db.execSQL("DROP TABLE IF EXISTS TipTable");
			db.execSQL("DROP TABLE IF EXISTS Shelf");
			db.execSQL("DROP TABLE IF EXISTS Author");
			db.execSQL("DROP TABLE IF EXISTS Course");
			db.execSQL("DROP TABLE IF EXISTS Exercise_Target_Muscle");
			db.execSQL("DROP TABLE IF EXISTS Exercise_Has_Tip");
			db.execSQL("DROP TABLE IF EXISTS Workout_Has_Exercise");
			db.execSQL("DROP TABLE IF EXISTS Shelf_Has_Program");
			db.execSQL("DROP TABLE IF EXISTS User_Do_Set");
			db.execSQL("DROP TABLE IF EXISTS User_Do_Workout");
			db.execSQL("DROP TABLE IF EXISTS Updated_Data");
			// These two tables are named through their table classes and are recreated below by
			// those classes' own onCreate, unlike the other fifteen, whose CREATE statements are
			// written out in this block.
			db.execSQL("DROP TABLE IF EXISTS " + SetTable.TABLE_SET);
			db.execSQL("DROP TABLE IF EXISTS " + ResourceTable.TABLE_RESOURCE);
			// Both run on the same db handle right after the drops and before the fifteen
			// written-out CREATE statements, so all seventeen dropped tables exist again by the
			// time the method returns.
			SetTable.onCreate(db);
			ResourceTable.onCreate(db);
			
			// Only the tables dropped above are recreated. Every column except _id is text not null, so a
			// later insert through this provider must supply each column; otherwise
			// SQLiteDatabase.insert reports -1 and insert() returns null. These column names must
			// match the arrays in the table classes that the checkColumns methods use, or a
			// projection passes the check and then fails inside SQLite. Dropping an AUTOINCREMENT
			// table also clears its sequence, so ids restart at 1 after a reset, and an old URI
			// such as workout/5 can then point at a different row.
			db.execSQL("create table Purchasable("
					+ "_id integer primary key autoincrement, "
					+ "purchasable_id text not null, "
					+ "purchasable_price text not null,"
					+ "purchasable_date text not null,"
					+ "purchasable_sku text not null);");

			// Each table here keeps two identifiers: the autoincrement _id that item URIs address,
			// and a text column such as exercise_id that the provider never uses for routing, so
			// item URIs must carry the _id value.
			db.execSQL("create table Exercise("
					+ "_id integer primary key autoincrement, "
					+ "exercise_id text not null, "
					+ "exercise_name text not null,"
					+ "exercise_descr text not null,"
					+ "uri_icon_exercise text not null,"
					+ "uri_photo_exercise text not null,"
					+ "uri_video text not null,"
					+ "exercise_angle text not null,"
					+ "isolation_level text not null,"
					+ "execution_complexity text not null);");

			db.execSQL("create table Muscle("
					+ "_id integer primary key autoincrement, "
					+ "muscle_id text not null, "
					+ "muscle_name text not null,"
					+ "muscle_descr text not null,"
					+ "id_tip_muscle text not null,"
					+ "uri_photo text not null);");

			// workout_priority and proworkout_position are text, so a sortOrder on either compares
			// strings: values 2 and 10 come out as 10 before 2 unless the sortOrder casts, e.g.
			// CAST(workout_priority AS INTEGER).
			db.execSQL("create table Workout("
					+ "_id integer primary key autoincrement, "
					+ "workout_id text not null,"
					+ "proworkout_program_id text not null,"
					+ "workout_name text not null,"
					+ "workout_descr text not null,"
					+ "workout_priority text not null,"
					+ "proworkout_position text not null,"
					+ "uri_photo_before_after text not null,"
					+ "workout_category text not null,"
					+ "is_proworkout text not null);");

			// Created under the name TipTable, the same literal every tip case uses, so the tip
			// path keeps working after a reset.
			db.execSQL("create table TipTable("
					+ "_id integer primary key autoincrement, "
					+ "tip_id text not null, "
					+ "tip_name text not null,"
					+ "tip_descr text not null,"
					+ "tip_steps text not null,"
					+ "uri_icon text not null,"
					+ "uri_photo text not null,"
					+ "uri_video text not null);");
			
			// The columns keep a programpart prefix while the table and path are named shelf;
			// projections must use these names, and checkColumnsProgramPart accepts whatever
			// ShelfTable's array lists.
			db.execSQL("create table Shelf("
					+ "_id integer primary key autoincrement, "
					+ "programpart_id text not null, "
					+ "programpart_name text not null);");

			db.execSQL("create table Author("
					+ "_id integer primary key autoincrement, "
					+ "author_id text not null, "
					+ "author_name text not null,"
					+ "author_position text not null,"
					+ "author_quick_descr text not null,"
					+ "author_descr text not null,"
					+ "author_spe text not null,"
					+ "author_website text not null,"
					+ "author_photo_uri text not null);");

			// purchasable_id and author_id are plain text columns with no foreign key, so deleting
			// an Author or Purchasable row leaves Course rows and their author_id and
			// purchasable_id values unchanged. is_bought and course_position are text as well, so
			// filters and sorts on them compare strings.
			db.execSQL("create table Course("
					+ "_id integer primary key autoincrement, "
					+ "course_id text not null, "
					+ "purchasable_id text not null, "
					+ "course_name text not null,"
					+ "course_descr text not null,"
					+ "author_id text not null,"
					+ "course_quick_descr text not null,"
					+ "uri_video_presentation text not null,"
					+ "uri_photo_presentation text not null,"
					+ "is_bought text not null,"
					+ "course_position text not null);");

			// Rows pair an exercise_id with a muscle_id as text; nothing in the schema stops the
			// same pair from being inserted twice, so a caller that needs one row per pair must
			// check with a query first.
			db.execSQL("create table Exercise_Target_Muscle("
					+ "_id integer primary key autoincrement, "
					+ "exercise_id text not null, "
					+ "muscle_id text not null);");

			db.execSQL("create table Exercise_Has_Tip("
					+ "_id integer primary key autoincrement, "
					+ "exercise_id text not null, "
					+ "tip_id text not null, "
					+ "tip_position text not null);");
			
			// exercise_position is text, so sorting one workout's rows with sortOrder
			// exercise_position yields positions 1, 10, 2 in that order; ordering by
			// CAST(exercise_position AS INTEGER) gives 1, 2, 10.
			db.execSQL("create table Workout_Has_Exercise("
					+ "_id integer primary key autoincrement, "
					+ "workout_id text not null, "
					+ "exercise_id text not null, "
					+ "is_proworkout text not null, "
					+ "exercise_position text not null);");
			
			// program_position is text like exercise_position above, so it sorts as a string and
			// 10 comes before 2 unless cast in the sortOrder.
			db.execSQL("create table Shelf_Has_Program("
					+ "_id integer primary key autoincrement, "
					+ "shelf_id text not null, "
					+ "program_id text not null, "
					+ "program_position text not null);");
			
			// repetitions, weight, rest_period and set_duration are stored as text. Under SQLite's
			// affinity rules a selection such as weight > 50 converts the number to text and
			// compares strings, so a stored 100 does not match because 1 sorts before 5.
			db.execSQL("create table User_Do_Set("
					+ "_id integer primary key autoincrement, "
					+ "user_id text not null, "
					+ "set_id text not null, "
					+ "is_proworkout text not null, "
					+ "execution_date text not null, "
					+ "repetitions text not null, "
					+ "weight text not null, "
					+ "rest_period text not null, "
					+ "set_duration text not null);");
			
			// execution_date is text, so ordering by it is chronological only if every value is
			// written in a fixed-width format with the most significant part first.
			db.execSQL("create table User_Do_Workout("
					+ "_id integer primary key autoincrement, "
					+ "user_id text not null, "
					+ "workout_id text not null, "
					+ "is_proworkout text not null, "
					+ "workout_points text not null, "
					+ "execution_date text not null);");
			
			db.execSQL("create table Updated_Data("
					+ "_id integer primary key autoincrement, "
					+ "object_id text not null,"
					+ "action_date text not null,"
					+ "action_type text not null);");
		}
		// Null for the reset path, an open cursor otherwise; the caller owns that cursor and must
		// close it.
		return cursor;
	}

	/**
	 * Both arrays become sets, so order and repeats do not matter: a projection of _id twice
	 * passes if _id is in UpdatedDataTable's array, while one naming an absent column throws. A
	 * null projection means all columns and is allowed; an empty array also passes because the
	 * empty set is contained in any set.
	 */
	private void checkColumnsUpdatedData(String[] projection) {
		String[] available = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Same containment check for exercise and exercise/# reads. It does not look at selection or
	 * sortOrder, so a wrong column name there surfaces as an SQLite error when the query runs.
	 */
	private void checkColumnsExercise(String[] projection) {
		String[] available = ExerciseTable.TABLE_EXERCISE_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Runs before query opens the database, so a bad projection on user_do_workout or
	 * user_do_workout/# throws without any database work.
	 */
	private void checkColumnsUserDoWorkout(String[] projection) {
		String[] available = UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Same check against PurchasableTable.TABLE_PURCHASABLE_COLUMNS, for purchasable and purchasable/#
	 * queries.
	 */
	private void checkColumnsPurchasable(String[] projection) {
		String[] available = PurchasableTable.TABLE_PURCHASABLE_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for shelf_has_program and shelf_has_program/# reads; the allowed names come from
	 * ShelfHasProgramTable's array.
	 */
	private void checkColumnsProgramPartHasWorkout(String[] projection) {
		String[] available = ShelfHasProgramTable.TABLE_PROGRAMPART_HAS_WORKOUT_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for shelf and shelf/# reads; ShelfTable's array must list the programpart_ columns for
	 * projections to pass.
	 */
	private void checkColumnsProgramPart(String[] projection) {
		String[] available = ShelfTable.TABLE_PROGRAMPART_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for author and author/# reads; AuthorTable's array decides which names pass, for
	 * example author_name or author_website.
	 */
	private void checkColumnsProgram(String[] projection) {
		String[] available = AuthorTable.TABLE_AUTHOR_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for course and course/# reads; a projection that includes is_bought passes only if
	 * CourseTable's array lists that name.
	 */
	private void checkColumnsKeyOfProgression(String[] projection) {
		String[] available = CourseTable.TABLE_COURSE_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for resource and resource/# reads. Since ResourceTable.onCreate rebuilds the table
	 * during a reset, that method and this array must name the same columns.
	 */
	private void checkColumnsKeyTool(String[] projection) {
		String[] available = ResourceTable.TABLE_RESOURCE_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for user_do_set and user_do_set/# reads; a projection such as repetitions, weight
	 * passes only if UserDoSetTable's array contains both names.
	 */
	private void checkColumnsUserDoSet(String[] projection) {
		String[] available = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for exercise_has_tip and exercise_has_tip/# reads, with ExerciseHasTipTable's array as
	 * the allowed set.
	 */
	private void checkColumnsExerciseHasTip(String[] projection) {
		String[] available = ExerciseHasTipTable.TABLE_EXERCISE_HAS_TIP_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for tip and tip/# reads, which go to TipTable; TipTable's column array is the allowed
	 * set.
	 */
	private void checkColumnsTip(String[] projection) {
		String[] available = TipTable.TABLE_TIP_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for workout_has_exercise and workout_has_exercise/# reads, with
	 * WorkoutHasExerciseTable's array as the allowed set.
	 */
	private void checkColumnsWorkoutHasExercise(String[] projection) {
		String[] available = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for set and set/# reads. Like the resource table, SetTable is rebuilt by its own
	 * class's onCreate in a reset, so that method and this array must agree.
	 */
	private void checkColumnsSet(String[] projection) {
		String[] available = SetTable.TABLE_SET_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for workout and workout/# reads, with WorkoutTable's array as the allowed set.
	 */
	private void checkColumnsWorkout(String[] projection) {
		String[] available = WorkoutTable.TABLE_WORKOUT_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for muscle and muscle/# reads, with MuscleTable's array as the allowed set.
	 */
	private void checkColumnsMuscle(String[] projection) {
		String[] available = MuscleTable.TABLE_MUSCLE_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/**
	 * Used for exercise_target_muscle and exercise_target_muscle/# reads, with
	 * ExerciseTargetMuscleTable's array as the allowed set.
	 */
	private void checkColumnsExerciseTargetMuscle(String[] projection) {
		String[] available = ExerciseTargetMuscleTable.TABLE_EXERCISE_TARGET_MUSCLE_COLUMNS;
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Accepts only collection URIs. The row goes into the table picked by the code, and on success
	 * the method notifies and returns that collection URI with the new _id appended, e.g. workout
	 * with id 8 gives workout/8. A failed insert returns null and sends no notification. Item URIs
	 * and reset_database reach the default branch and throw android.database.SQLException, which
	 * is unchecked.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// One variable per case; each is assigned only inside its own branch, so exactly one of
		// them gets a value on any call that does not throw.
		long _IDPurchasable;
		long _IDExercise;
		long _IDMuscle;
		long _IDWorkout;
		long _IDSet;
		long _IDTip;
		long _IDProgramPart;
		long _IDProgramHasWorkout;
		long _IDProgram;
		long _IDKeyTool;
		long _IDKeyOfProgression;
		long _IDExerciseTargetMuscle;
		long _IDWorkoutHasExercise;
		long _IDExerciseHasTip;
		long _IDUserDoSet;
		long _IDUserDoWorkout;
		long _IDUpdatedWorkout;
		
		// Opened before the switch, so even a URI that ends in the default branch opens the
		// database first.
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		// Stays null unless a branch sees a positive row id, which is how failure reaches the
		// caller.
		Uri _uri = null;

		switch (sURIMatcher.match(uri)) {
		case PURCHASABLES:
			// SQLiteDatabase.insert returns -1 instead of throwing when SQLite rejects the row,
			// for instance when values omit a not null column; a fresh AUTOINCREMENT _id starts at
			// 1, so a real new row passes the > 0 test. The empty string is passed as the
			// nullColumnHack argument.
			_IDPurchasable = sqlDB.insert("Purchasable", "",
					values);
			// check if insert is successful
			if (_IDPurchasable > 0) {
				// if successful Purchasable Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_PURCHASABLE,
						_IDPurchasable);
				// Notifies the new item URI rather than the collection; because query registers
				// cursors with descendants included, a cursor opened on the bare purchasable URI
				// is told as well.
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case EXERCISES:
			_IDExercise = sqlDB.insert("Exercise",
					"", values);
			// check if insert is successful
			if (_IDExercise > 0) {
				// if successful Exercise Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_EXERCISE,
						_IDExercise);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case MUSCLES:
			_IDMuscle = sqlDB
					.insert("Muscle", "", values);
			// check if insert is successful
			if (_IDMuscle > 0) {
				// if successful Muscle Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_MUSCLE, _IDMuscle);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case WORKOUTS:
			_IDWorkout = sqlDB.insert("Workout", "", values);
			// check if insert is successful
			if (_IDWorkout > 0) {
				// if successful Workout Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_WORKOUT,
						_IDWorkout);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case SETS:
			// Inserts into SetTable, the same SQL name that query, delete and update use for the
			// set path.
			_IDSet = sqlDB.insert("SetTable", "", values);
			// check if insert is successful
			if (_IDSet > 0) {
				// if successful Set Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_SET, _IDSet);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case TIPS:
			_IDTip = sqlDB.insert("TipTable", "", values);
			// check if insert is successful
			if (_IDTip > 0) {
				// if successful Tip Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_TIP, _IDTip);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case SHELFS:
			_IDProgramPart = sqlDB.insert(
					"Shelf", "", values);
			// check if insert is successful
			if (_IDProgramPart > 0) {
				// if successful Shelf Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_SHELF,
						_IDProgramPart);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case AUTHORS:
			_IDProgram = sqlDB.insert("Author", "",
					values);
			// check if insert is successful
			if (_IDProgram > 0) {
				// if successful Author Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_AUTHOR, _IDProgram);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case RESOURCES:
			// Inserts into the Resource table; its columns come from ResourceTable.onCreate, so
			// values must match that schema.
			_IDKeyTool = sqlDB.insert("Resource", "",
					values);
			// check if insert is successful
			if (_IDKeyTool > 0) {
				// if successful Resource Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_RESOURCE, _IDKeyTool);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case COURSES:
			_IDKeyOfProgression = sqlDB.insert(
					"Course", "", values);
			// check if insert is successful
			if (_IDKeyOfProgression > 0) {
				// if successful Course Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_COURSE,
						_IDKeyOfProgression);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case EXERCISE_TARGET_MUSCLES:
			_IDExerciseTargetMuscle = sqlDB.insert(
					"Exercise_Target_Muscle", "",
					values);
			// check if insert is successful
			if (_IDExerciseTargetMuscle > 0) {
				// if successful Exercise target muscle Uri to return
				_uri = ContentUris.withAppendedId(
						CONTENT_URI_EXERCISE_TARGET_MUSCLE,
						_IDExerciseTargetMuscle);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case WORKOUT_HAS_EXERCISES:
			_IDWorkoutHasExercise = sqlDB.insert(
					"Workout_Has_Exercise", "",
					values);
			// check if insert is successful
			if (_IDWorkoutHasExercise > 0) {
				// if successful Workout has exercise Uri to return
				_uri = ContentUris.withAppendedId(
						CONTENT_URI_WORKOUT_HAS_EXERCISE,
						_IDWorkoutHasExercise);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case SHELF_HAS_PROGRAMS:
			_IDProgramHasWorkout = sqlDB
					.insert("Shelf_Has_Program",
							"", values);
			// check if insert is successful
			if (_IDProgramHasWorkout > 0) {
				// if successful Shelf has program Uri to return
				_uri = ContentUris.withAppendedId(
						CONTENT_URI_SHELF_HAS_PROGRAM, _IDProgramHasWorkout);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case EXERCISE_HAS_TIPS:
			_IDExerciseHasTip = sqlDB
					.insert("Exercise_Has_Tip",
							"", values);
			// check if insert is successful
			if (_IDExerciseHasTip > 0) {
				// if successful Exercise has tip Uri to return
				_uri = ContentUris.withAppendedId(
						CONTENT_URI_EXERCISE_HAS_TIP, _IDExerciseHasTip);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case USER_DO_SETS:
			_IDUserDoSet = sqlDB.insert("User_Do_Set",
					"", values);
			// check if insert is successful
			if (_IDUserDoSet > 0) {
				// if successful User do set Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_USER_DO_SET,
						_IDUserDoSet);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case USER_DO_WORKOUTS:
			_IDUserDoWorkout = sqlDB.insert("User_Do_Workout", "", values);
			// check if insert is successful
			if (_IDUserDoWorkout > 0) {
				// if successful User do workout Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_USER_DO_WORKOUT, _IDUserDoWorkout);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case UPDATED_DATA:
			_IDUpdatedWorkout = sqlDB.insert("Updated_Data", "", values);
			// check if insert is successful
			if (_IDUpdatedWorkout > 0) {
				// if successful Updated data Uri to return
				_uri = ContentUris.withAppendedId(CONTENT_URI_UPDATED_DATA, _IDUpdatedWorkout);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		// Reached by NO_MATCH, by every item code and by RESET_DATABASE, since only collection
		// codes have cases here.
		default:
			throw new SQLException("Failed to insert row into " + uri);
		}

		// The appended URI on success or null on failure; notification has already been sent in
		// the success case.
		return _uri;
	}

	/**
	 * Removes rows from the table chosen by the code. Collection URIs pass selection and
	 * selectionArgs straight to SQLiteDatabase.delete; item URIs restrict to the id in the last
	 * path segment and AND the caller's selection inside parentheses. Example:
	 * workout_has_exercise/12 with selection workout_id=? or exercise_id=? becomes _id=12 and
	 * (workout_id=? or exercise_id=?), so at most row 12 goes; without the parentheses the or
	 * would reach other rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		
		// Every case assigns this, and the default branch throws, so the initial 0 is never
		// returned as is.
		int rowsDeleted = 0;
		// Each id variable is filled only in its own item case, with the digits the # pattern
		// guaranteed.
		String idPurchasable;
		String idExercise;
		String idMuscle;
		String idWorkout;
		String idSet;
		String idTip;
		String idProgramPart;
		String idProgramHasWorkout;
		String idProgram;
		String idKeytool;
		String idKeyOfProgression;
		String idExerciseTargetMuscle;
		String idWorkoutHasExercise;
		String idExerciseHasTip;
		String idUserDoSet;
		String idUserDoWorkout;
		String idUpdatedWorkout;
		
		switch (uriType) {
		// for Purchasable
		case PURCHASABLES:
			// A null selection here deletes every row in Purchasable; the same holds for each bare
			// collection path below.
			rowsDeleted = sqlDB.delete(
					"Purchasable", selection, selectionArgs);
			break;
		case PURCHASABLE_ID:
			idPurchasable = uri.getLastPathSegment();
			// TextUtils.isEmpty is true for null and for the empty string; then selectionArgs are
			// dropped and null is passed, since the fixed _id clause has no ? placeholders to
			// bind.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"Purchasable",
						"_id=" + idPurchasable, null);
			} else {
				// Example: purchasable/4 with selection purchasable_sku=? and one argument gives
				// the where clause _id=4 and (purchasable_sku=?), and the argument binds to that
				// single placeholder.
				rowsDeleted = sqlDB.delete(
						"Purchasable",
						"_id=" + idPurchasable + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Exercise
		case EXERCISES:
			rowsDeleted = sqlDB.delete("Exercise",
					selection, selectionArgs);
			break;
		case EXERCISE_ID:
			idExercise = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"Exercise",
						"_id=" + idExercise, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"Exercise",
						"_id=" + idExercise + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Muscle
		case MUSCLES:
			rowsDeleted = sqlDB.delete("Muscle",
					selection, selectionArgs);
			break;
		case MUSCLE_ID:
			idMuscle = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("Muscle",
						"_id=" + idMuscle, null);
			} else {
				rowsDeleted = sqlDB.delete("Muscle",
						"_id=" + idMuscle + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Workout
		case WORKOUTS:
			rowsDeleted = sqlDB.delete("Workout",
					selection, selectionArgs);
			break;
		case WORKOUT_ID:
			idWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("Workout",
						"_id=" + idWorkout, null);
			} else {
				rowsDeleted = sqlDB.delete("Workout",
						"_id=" + idWorkout + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Set
		case SETS:
			// Deletes from SetTable; the set path never names a table called set.
			rowsDeleted = sqlDB.delete("SetTable",
					selection, selectionArgs);
			break;
		case SET_ID:
			idSet = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("SetTable",
						"_id=" + idSet, null);
			} else {
				rowsDeleted = sqlDB.delete("SetTable",
						"_id=" + idSet + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for Workout has exercise
		case WORKOUT_HAS_EXERCISES:
			rowsDeleted = sqlDB.delete("Workout_Has_Exercise",
					selection, selectionArgs);
			break;
		case WORKOUT_HAS_EXERCISE_ID:
			idWorkoutHasExercise = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("Workout_Has_Exercise",
						"_id=" + idWorkoutHasExercise, null);
			} else {
				rowsDeleted = sqlDB.delete("Workout_Has_Exercise",
						"_id=" + idWorkoutHasExercise + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for Tip
		case TIPS:
			// Deletes from TipTable, matching the tip literal used elsewhere.
			rowsDeleted = sqlDB.delete("TipTable",
					selection, selectionArgs);
			break;
		case TIP_ID:
			idTip = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("TipTable",
						"_id=" + idTip, null);
			} else {
				rowsDeleted = sqlDB.delete("TipTable",
						"_id=" + idTip + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for Shelf
		case SHELFS:
			rowsDeleted = sqlDB.delete(
					"Shelf", selection, selectionArgs);
			break;
		case SHELF_ID:
			idProgramPart = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"Shelf", "_id="
								+ idProgramPart, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"Shelf", "_id="
								+ idProgramPart + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for Author
		case AUTHORS:
			rowsDeleted = sqlDB.delete("Author",
					selection, selectionArgs);
			break;
		case AUTHOR_ID:
			idProgram = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("Author",
						"_id=" + idProgram, null);
			} else {
				rowsDeleted = sqlDB.delete("Author",
						"_id=" + idProgram + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Resource
		case RESOURCES:
			rowsDeleted = sqlDB.delete("Resource",
					selection, selectionArgs);
			break;
		case RESOURCE_ID:
			idKeytool = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("Resource",
						"_id=" + idKeytool, null);
			} else {
				rowsDeleted = sqlDB.delete("Resource",
						"_id=" + idKeytool + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Course
		case COURSES:
			rowsDeleted = sqlDB.delete(
					"Course", selection, selectionArgs);
			break;
		case COURSE_ID:
			idKeyOfProgression = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"Course", "_id="
								+ idKeyOfProgression, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"Course", "_id="
								+ idKeyOfProgression + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Exercise target muscle
		case EXERCISE_TARGET_MUSCLES:
			rowsDeleted = sqlDB.delete("Exercise_Target_Muscle",
					selection, selectionArgs);
			break;
		case EXERCISE_TARGET_MUSCLE_ID:
			idExerciseTargetMuscle = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("Exercise_Target_Muscle",
						"_id=" + idExerciseTargetMuscle,
						null);
			} else {
				rowsDeleted = sqlDB.delete("Exercise_Target_Muscle",
						"_id=" + idExerciseTargetMuscle
								+ " and (" + selection + ")", selectionArgs);
			}
			break;
		// for Shelf has program
		case SHELF_HAS_PROGRAMS:
			rowsDeleted = sqlDB
					.delete("Shelf_Has_Program",
							selection, selectionArgs);
			break;
		case SHELF_HAS_PROGRAM_ID:
			idProgramHasWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"Shelf_Has_Program",
						"_id="
								+ idProgramHasWorkout, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"Shelf_Has_Program",
						"_id="
								+ idProgramHasWorkout + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for Exercise has tips
		case EXERCISE_HAS_TIPS:
			rowsDeleted = sqlDB.delete(
					"Exercise_Has_Tip", selection, selectionArgs);
			break;
		case EXERCISE_HAS_TIP_ID:
			idExerciseHasTip = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"Exercise_Has_Tip", "_id="
								+ idExerciseHasTip, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"Exercise_Has_Tip", "_id="
								+ idExerciseHasTip + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for User do set
		case USER_DO_SETS:
			rowsDeleted = sqlDB.delete(
					"User_Do_Set", selection, selectionArgs);
			break;
		case USER_DO_SET_ID:
			idUserDoSet = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"User_Do_Set", "_id="
								+ idUserDoSet, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"User_Do_Set", "_id="
								+ idUserDoSet + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for User do workout
		case USER_DO_WORKOUTS:
			rowsDeleted = sqlDB.delete(
					"User_Do_Workout", selection, selectionArgs);
			break;
		case USER_DO_WORKOUT_ID:
			idUserDoWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"User_Do_Workout", "_id="
								+ idUserDoWorkout, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"User_Do_Workout", "_id="
								+ idUserDoWorkout + " and (" + selection + ")",
						selectionArgs);
			}
			break;
			// for Updated data
		case UPDATED_DATA:
			rowsDeleted = sqlDB.delete(
					"Updated_Data", selection, selectionArgs);
			break;
		case UPDATED_DATA_ID:
			idUpdatedWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"Updated_Data", "_id="
								+ idUpdatedWorkout, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"Updated_Data", "_id="
								+ idUpdatedWorkout + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies the URI exactly as given, whether it named a collection or one row, and even
		// when rowsDeleted is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		// The row count from SQLiteDatabase.delete; the reset path never gets here because delete
		// has no case for it.
		return rowsDeleted;
	}

	/**
	 * Follows the same routing and the same _id plus parenthesized selection as delete, but writes
	 * values into the matched rows and returns how many changed. values must hold at least one
	 * column, as SQLiteDatabase.update throws IllegalArgumentException for null or empty values,
	 * and its keys are not checked, so an unknown column fails in SQLite. Example: workout/3 with
	 * values holding workout_name and no selection updates only the row whose _id is 3.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		
		// Every case assigns this and the default branch throws, so the initial 0 is never
		// returned as is.
		int rowsUpdated = 0;
		String idPurchasable;
		String idExercise;
		String idMuscle;
		String idWorkout;
		String idSet;
		String idTip;
		String idProgramPart;
		String idProgramHasWorkout;
		String idProgram;
		String idKeyTool;
		String idKeyOfProgression;
		String idExerciseTargetMuscle;
		String idWorkoutHasExercise;
		String idExerciseHasTip;
		String idUserDoSet;
		String idUserDoWorkout;
		String idUpdatedWorkout;

		switch (uriType) {
		// for Purchasable
		case PURCHASABLES:
			// With a null selection every row in Purchasable receives the values; the same holds
			// for each bare collection path below.
			rowsUpdated = sqlDB.update(
					"Purchasable", values, selection,
					selectionArgs);
			break;
		case PURCHASABLE_ID:
			idPurchasable = uri.getLastPathSegment();
			// As in delete, an empty selection leaves only the _id clause and the arguments are
			// replaced by null; putting a null into a not null column makes the update throw,
			// whereas insert reports rejection as -1.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"Purchasable", values,
						"_id=" + idPurchasable, null);
			} else {
				// Example: purchasable/4 with selection purchasable_date=? and one argument
				// updates row 4 only if its purchasable_date also matches; otherwise the count is
				// 0.
				rowsUpdated = sqlDB.update("Purchasable", values,
						"_id=" + idPurchasable + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Exercise
		case EXERCISES:
			rowsUpdated = sqlDB.update("Exercise", values,
					selection, selectionArgs);
			break;
		case EXERCISE_ID:
			idExercise = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("Exercise", values,
						"_id=" + idExercise, null);
			} else {
				rowsUpdated = sqlDB.update("Exercise", values,
						"_id=" + idExercise + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Muscle
		case MUSCLES:
			rowsUpdated = sqlDB.update("Muscle", values,
					selection, selectionArgs);
			break;
		case MUSCLE_ID:
			idMuscle = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("Muscle", values,
						"_id=" + idMuscle, null);
			} else {
				rowsUpdated = sqlDB.update("Muscle", values,
						"_id=" + idMuscle + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Workout
		case WORKOUTS:
			rowsUpdated = sqlDB.update("Workout", values,
					selection, selectionArgs);
			break;
		case WORKOUT_ID:
			idWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("Workout", values,
						"_id=" + idWorkout, null);
			} else {
				rowsUpdated = sqlDB.update("Workout", values,
						"_id=" + idWorkout + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Set
		case SETS:
			// Updates SetTable, the table behind the set path in every operation.
			rowsUpdated = sqlDB.update("SetTable", values,
					selection, selectionArgs);
			break;
		case SET_ID:
			idSet = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("SetTable", values,
						"_id=" + idSet, null);
			} else {
				rowsUpdated = sqlDB.update("SetTable", values,
						"_id=" + idSet + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for Workout has exercise
		case WORKOUT_HAS_EXERCISES:
			rowsUpdated = sqlDB.update("Workout_Has_Exercise", values,
					selection, selectionArgs);
			break;
		case WORKOUT_HAS_EXERCISE_ID:
			idWorkoutHasExercise = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("Workout_Has_Exercise", values,
						"_id=" + idWorkoutHasExercise, null);
			} else {
				rowsUpdated = sqlDB.update("Workout_Has_Exercise", values,
						"_id=" + idWorkoutHasExercise + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Tip
		case TIPS:
			rowsUpdated = sqlDB.update("TipTable", values,
					selection, selectionArgs);
			break;
		case TIP_ID:
			idTip = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("TipTable", values,
						"_id=" + idTip, null);
			} else {
				rowsUpdated = sqlDB.update("TipTable", values,
						"_id=" + idTip + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		case SHELFS:
			rowsUpdated = sqlDB.update(
					"Shelf", values, selection,
					selectionArgs);
			break;
		case SHELF_ID:
			idProgramPart = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"Shelf", values,
						"_id=" + idProgramPart, null);
			} else {
				rowsUpdated = sqlDB.update(
						"Shelf", values,
						"_id=" + idProgramPart + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Author
		case AUTHORS:
			rowsUpdated = sqlDB.update("Author", values,
					selection, selectionArgs);
			break;
		case AUTHOR_ID:
			idProgram = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("Author", values,
						"_id=" + idProgram, null);
			} else {
				rowsUpdated = sqlDB.update("Author", values,
						"_id=" + idProgram + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Course
		case COURSES:
			rowsUpdated = sqlDB.update(
					"Course", values, selection,
					selectionArgs);
			break;
		case COURSE_ID:
			idKeyOfProgression = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"Course", values,
						"_id=" + idKeyOfProgression, null);
			} else {
				rowsUpdated = sqlDB.update(
						"Course", values,
						"_id=" + idKeyOfProgression
								+ " and (" + selection + ")", selectionArgs);
			}
			break;
		// for Resource
		case RESOURCES:
			rowsUpdated = sqlDB.update("Resource", values,
					selection, selectionArgs);
			break;
		case RESOURCE_ID:
			idKeyTool = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("Resource", values,
						"_id=" + idKeyTool, null);
			} else {
				rowsUpdated = sqlDB.update("Resource", values,
						"_id=" + idKeyTool + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Exercise target muscle
		case EXERCISE_TARGET_MUSCLES:
			rowsUpdated = sqlDB.update(
					"Exercise_Target_Muscle", values,
					selection, selectionArgs);
			break;
		case EXERCISE_TARGET_MUSCLE_ID:
			idExerciseTargetMuscle = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"Exercise_Target_Muscle", values,
						"_id=" + idExerciseTargetMuscle, null);
			} else {
				rowsUpdated = sqlDB.update(
						"Exercise_Target_Muscle", values,
						"_id=" + idExerciseTargetMuscle + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for Shelf has program
		case SHELF_HAS_PROGRAMS:
			rowsUpdated = sqlDB.update(
					"Shelf_Has_Program", values,
					selection, selectionArgs);
			break;
		case SHELF_HAS_PROGRAM_ID:
			idProgramHasWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"Shelf_Has_Program", values,
						"_id="
								+ idProgramHasWorkout, null);
			} else {
				rowsUpdated = sqlDB.update(
						"Shelf_Has_Program", values,
						"_id="
								+ idProgramHasWorkout + " and (" + selection + ")",
						selectionArgs);
			}
			break;
		// for Exercise has tips
		case EXERCISE_HAS_TIPS:
			rowsUpdated = sqlDB.update(
					"Exercise_Has_Tip", values, selection,
					selectionArgs);
			break;
		case EXERCISE_HAS_TIP_ID:
			idExerciseHasTip = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"Exercise_Has_Tip", values,
						"_id=" + idExerciseHasTip, null);
			} else {
				rowsUpdated = sqlDB.update(
						"Exercise_Has_Tip", values,
						"_id=" + idExerciseHasTip + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for User do set
		case USER_DO_SETS:
			rowsUpdated = sqlDB.update(
					"User_Do_Set", values, selection,
					selectionArgs);
			break;
		case USER_DO_SET_ID:
			idUserDoSet = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"User_Do_Set", values, "_id="
								+ idUserDoSet, null);
			} else {
				rowsUpdated = sqlDB.update(
						"User_Do_Set", values, "_id="
								+ idUserDoSet + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		// for User do workout
		case USER_DO_WORKOUTS:
			rowsUpdated = sqlDB.update(
					"User_Do_Workout", values, selection,
					selectionArgs);
			break;
		case USER_DO_WORKOUT_ID:
			idUserDoWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"User_Do_Workout", values, "_id="
								+ idUserDoWorkout, null);
			} else {
				rowsUpdated = sqlDB.update(
						"User_Do_Workout", values, "_id="
								+ idUserDoWorkout + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case UPDATED_DATA:
			rowsUpdated = sqlDB.update(
					"Updated_Data", values, selection,
					selectionArgs);
			break;
		case UPDATED_DATA_ID:
			idUpdatedWorkout = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"Updated_Data", values, "_id="
								+ idUpdatedWorkout, null);
			} else {
				rowsUpdated = sqlDB.update(
						"Updated_Data", values, "_id="
								+ idUpdatedWorkout + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies the URI as given after any matched case, including when rowsUpdated is 0, so
		// observers of that URI or its parent reload.
		getContext().getContentResolver().notifyChange(uri, null);
		// The number of rows SQLite changed; zero means no row matched, not that the call failed.
		return rowsUpdated;
	}

}
