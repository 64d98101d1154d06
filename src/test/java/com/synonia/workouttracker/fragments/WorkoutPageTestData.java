package com.synonia.workouttracker.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test rows and a started HomeActivity for the workout page tests. */
final class WorkoutPageTestData {

	private WorkoutPageTestData() {
	}

	/** Registers the provider, skips the first-launch sign-in, and forgets the pager pages of earlier tests. */
	static ContentResolver prepare() throws Exception {
		Robolectric.setupContentProvider(WorkoutContentProvider.class, "com.synonia.workouttracker.contentproviders");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("is_first_connection", false).putInt("database_version", 4).commit();
		for (String name : new String[] { "exerciseMuscleListFragment", "startWorkoutFragment", "workoutListFragment" }) {
			java.lang.reflect.Field field = HomeActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static void workout(ContentResolver cr, long id, String name, long priority) {
		ContentValues workout = new ContentValues();
		workout.put("workout_id", id);
		workout.put("is_proworkout", "is_proworkout_false");
		workout.put("workout_name", name);
		workout.put("workout_priority", priority);
		workout.put("proworkout_position", "");
		workout.put("workout_descr", "");
		workout.put("workout_category", "workout_category_user");
		workout.put("uri_photo_before_after", "");
		workout.put("proworkout_program_id", 0);
		cr.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, workout);
	}

	static void exercise(ContentResolver cr, long id, String name) {
		ContentValues exercise = new ContentValues();
		exercise.put("exercise_id", id);
		exercise.put("exercise_name", name);
		exercise.put("exercise_descr", "");
		exercise.put("uri_icon_exercise", "");
		exercise.put("uri_photo_exercise", "");
		exercise.put("uri_video", "");
		exercise.put("exercise_angle", "FLAT");
		exercise.put("isolation_level", "1");
		exercise.put("execution_complexity", "1");
		cr.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);
	}

	static void link(ContentResolver cr, long workoutId, long exerciseId, long position) {
		ContentValues link = new ContentValues();
		link.put("workout_id", workoutId);
		link.put("is_proworkout", "is_proworkout_false");
		link.put("exercise_id", exerciseId);
		link.put("exercise_position", position);
		cr.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, link);
	}

	/** Exercise ids of a workout's links, by position. */
	static List<String> exerciseIds(ContentResolver cr, String workoutId) {
		List<String> ids = new ArrayList<String>();
		Cursor c = cr.query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, null,
				"workout_id = ? AND is_proworkout = ? ", new String[] { workoutId, "is_proworkout_false" },
				"CAST(exercise_position AS INTEGER) ASC");
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("exercise_id")));
		}
		c.close();
		return ids;
	}

	/** One column of the workout row, or null when the row is gone. */
	static String workoutColumn(ContentResolver cr, String workoutId, String column) {
		Cursor c = cr.query(WorkoutContentProvider.CONTENT_URI_WORKOUT, null,
				"workout_id = ? AND is_proworkout = ? ", new String[] { workoutId, "is_proworkout_false" }, null);
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
	}

	static Fragment page(HomeActivity home, String name) throws Exception {
		java.lang.reflect.Field field = HomeActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Fragment) field.get(null);
	}
}
