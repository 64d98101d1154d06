package com.synonia.workouttracker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Writes and reads rows through the app's own provider. The row makers take the columns the tests
 * care about, then any column, value pairs that replace the defaults.
 */
public final class Rows {

	private static final String FALSE = "is_proworkout_false";

	private Rows() {
	}

	/** Registers the provider (idempotent for the test's application). */
	public static void setUp() {
		Robolectric.setupContentProvider(WorkoutContentProvider.class, "com.synonia.workouttracker.contentproviders");
	}

	/** Inserts one row given as column, value pairs (a later pair replaces an earlier one). */
	public static void insert(Uri uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	/** Number of rows matching the selection. */
	public static int count(Uri uri, String selection, String... args) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** One column of the first matching row, or null when there is none. */
	public static String value(Uri uri, String column, String selection, String... args) {
		return row(uri, selection, args, column);
	}

	/** Columns of the first matching row joined by "|", or null when there is none. */
	public static String row(Uri uri, String selection, String[] args, String... columns) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
		StringBuilder sb = c.moveToFirst() ? new StringBuilder() : null;
		for (int i = 0; sb != null && i < columns.length; i++) {
			sb.append(i == 0 ? "" : "|").append(c.getString(c.getColumnIndex(columns[i])));
		}
		c.close();
		return sb == null ? null : sb.toString();
	}

	/** A user workout. */
	public static void workout(Object id, String name, Object priority, Object... more) {
		insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, with(more, "workout_id", id, "workout_name", name,
				"workout_priority", priority, "is_proworkout", FALSE, "workout_descr", "", "proworkout_position", "",
				"workout_category", "workout_category_user", "uri_photo_before_after", "", "proworkout_program_id", 0));
	}

	/** An exercise, with no media. */
	public static void exercise(Object id, String name, Object... more) {
		insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, with(more, "exercise_id", id, "exercise_name", name,
				"exercise_descr", "", "exercise_angle", "", "uri_icon_exercise", "", "uri_photo_exercise", "",
				"uri_video", "", "isolation_level", 1, "execution_complexity", 1));
	}

	/** An exercise's place in a user workout. */
	public static void link(Object workoutId, Object exerciseId, Object position) {
		insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "workout_id", workoutId, "exercise_id", exerciseId,
				"is_proworkout", FALSE, "exercise_position", position);
	}

	/** A set of a user workout, 60 s of rest. */
	public static void set(Object setId, Object exerciseId, Object workoutId, Object position, Object repetitions,
			Object weight, Object... more) {
		insert(WorkoutContentProvider.CONTENT_URI_SET, with(more, "set_id", setId, "exercise_id", exerciseId,
				"workout_id", workoutId, "set_position", position, "repetitions", repetitions, "weight", weight,
				"is_proworkout", FALSE, "rest_period", 60, "set_duration", 0));
	}

	/** A set done by user 1, 60 s of rest. */
	public static void setDone(Object setId, String date, Object repetitions, Object weight, Object... more) {
		insert(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, with(more, "set_id", setId, "execution_date", date,
				"repetitions", repetitions, "weight", weight, "user_id", 1, "is_proworkout", FALSE,
				"rest_period", 60, "set_duration", 0));
	}

	/** A user workout done by user 1 on each date. */
	public static void workoutDone(Object workoutId, String... dates) {
		for (String date : dates) {
			insert(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "user_id", 1, "workout_id", workoutId,
					"is_proworkout", FALSE, "execution_date", date, "workout_points", 0);
		}
	}

	private static Object[] with(Object[] more, Object... defaults) {
		Object[] all = new Object[defaults.length + more.length];
		System.arraycopy(defaults, 0, all, 0, defaults.length);
		System.arraycopy(more, 0, all, defaults.length, more.length);
		return all;
	}

	/**
	 * Registers the provider and inserts the part of HomeActivity's seed that the exercise screens'
	 * tests use: the nine muscles, the bench press (exercise 9, CHEST) with two of its tips and the
	 * FTP paths the seed names, and two weekly user workouts (13 and 14).
	 */
	public static void seedCatalogue() {
		setUp();
		Context context = RuntimeEnvironment.getApplication();
		int[] names = { R.string.chest_upper, R.string.back_upper, R.string.legs_upper, R.string.abs_upper,
				R.string.biceps_upper, R.string.triceps_upper, R.string.shoulder_upper, R.string.crossfit_upper,
				R.string.cardio_upper };
		int[] icons = { R.drawable.ic_pectoraux, R.drawable.ic_dos, R.drawable.ic_jambes, R.drawable.ic_abs,
				R.drawable.ic_biceps, R.drawable.ic_triceps, R.drawable.ic_epaules, R.drawable.ic_crossfit,
				R.drawable.ic_cardio };
		for (int i = 0; i < names.length; i++) {
			insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_id", i + 1, "muscle_name", context.getString(names[i]),
					"muscle_descr", "", "id_tip_muscle", 0, "uri_photo", resourceUri(icons[i]));
		}
		exercise(9, context.getString(R.string.exercise_name_bench_press), "exercise_descr",
				context.getString(R.string.exercise_descr_bench_press), "uri_photo_exercise", "/photos/photo_bench_press.jpg",
				"uri_icon_exercise", resourceUri(R.drawable.photo_exercise_bench_press), "uri_video",
				"/videos/video_bench_press.mp4", "exercise_angle", context.getString(R.string.exercise_angle_bench_press));
		insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id", 9, "muscle_id", 1);
		tip(1, R.string.tip1_name_bench_press, R.string.tip1_descr_bench_press, R.string.tip1_steps_bench_press,
				"/videos/video_bench_press.mp4", "/photos/photo_bench_press.jpg", R.drawable.photo_exercise_bench_press);
		tip(4, R.string.tip4_name_bench_press, R.string.tip4_descr_bench_press, R.string.tip4_steps_bench_press,
				"/videos/video_bench_press_tip1.mp4", "/photos/photo_tip1_bench_press.jpg", R.drawable.icon_tip_bench_press1);
		workout(13, context.getString(R.string.workout_name_weekly_monday), 7,
				"uri_photo_before_after", resourceUri(R.drawable.ic_torse_vide_blanc));
		workout(14, context.getString(R.string.workout_name_weekly_tuesday), 6,
				"uri_photo_before_after", resourceUri(R.drawable.ic_torse_vide_blanc));
	}

	private static void tip(int id, int name, int descr, int steps, String video, String photo, int icon) {
		Context context = RuntimeEnvironment.getApplication();
		insert(WorkoutContentProvider.CONTENT_URI_TIP, "tip_id", id, "tip_name", context.getString(name),
				"tip_descr", context.getString(descr), "tip_steps", context.getString(steps), "uri_icon", resourceUri(icon),
				"uri_photo", photo, "uri_video", video);
		insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, "tip_id", id, "exercise_id", 9, "tip_position", id);
	}

	private static String resourceUri(int id) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + RuntimeEnvironment.getApplication().getPackageName()
				+ "/" + id;
	}
}
