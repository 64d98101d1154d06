package com.synonia.workouttracker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

/**
 * Inserts, through the app's provider, the part of HomeActivity's seed that the exercises page
 * tests use: the nine muscles, the bench press (exercise 9, CHEST) with two of its tips and the
 * FTP paths the seed names, and two weekly user workouts.
 */
public final class ExerciseCatalogue {

	private ExerciseCatalogue() {
	}

	public static void seed(Context context) {
		ContentResolver cr = context.getContentResolver();
		int[] names = { R.string.chest_upper, R.string.back_upper, R.string.legs_upper, R.string.abs_upper,
				R.string.biceps_upper, R.string.triceps_upper, R.string.shoulder_upper, R.string.crossfit_upper,
				R.string.cardio_upper };
		int[] icons = { R.drawable.ic_pectoraux, R.drawable.ic_dos, R.drawable.ic_jambes, R.drawable.ic_abs,
				R.drawable.ic_biceps, R.drawable.ic_triceps, R.drawable.ic_epaules, R.drawable.ic_crossfit,
				R.drawable.ic_cardio };
		for (int i = 0; i < names.length; i++) {
			ContentValues muscle = new ContentValues();
			muscle.put("muscle_id", i + 1);
			muscle.put("muscle_name", context.getString(names[i]));
			muscle.put("muscle_descr", "");
			muscle.put("id_tip_muscle", 0);
			muscle.put("uri_photo", resourceUri(context, icons[i]));
			cr.insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle);
		}

		ContentValues exercise = new ContentValues();
		exercise.put("exercise_id", 9);
		exercise.put("exercise_name", context.getString(R.string.exercise_name_bench_press));
		exercise.put("exercise_descr", context.getString(R.string.exercise_descr_bench_press));
		exercise.put("isolation_level", 1);
		exercise.put("execution_complexity", 1);
		exercise.put("uri_photo_exercise", "/photos/photo_bench_press.jpg");
		exercise.put("uri_icon_exercise", resourceUri(context, R.drawable.photo_exercise_bench_press));
		exercise.put("uri_video", "/videos/video_bench_press.mp4");
		exercise.put("exercise_angle", context.getString(R.string.exercise_angle_bench_press));
		cr.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);
		ContentValues target = new ContentValues();
		target.put("exercise_id", 9);
		target.put("muscle_id", 1);
		cr.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, target);

		tip(context, 1, R.string.tip1_name_bench_press, R.string.tip1_descr_bench_press, R.string.tip1_steps_bench_press,
				"/videos/video_bench_press.mp4", "/photos/photo_bench_press.jpg", R.drawable.photo_exercise_bench_press);
		tip(context, 4, R.string.tip4_name_bench_press, R.string.tip4_descr_bench_press, R.string.tip4_steps_bench_press,
				"/videos/video_bench_press_tip1.mp4", "/photos/photo_tip1_bench_press.jpg", R.drawable.icon_tip_bench_press1);

		workout(context, 13, R.string.workout_name_weekly_monday, 7);
		workout(context, 14, R.string.workout_name_weekly_tuesday, 6);
	}

	private static void tip(Context context, int id, int name, int descr, int steps, String video, String photo, int icon) {
		ContentValues tip = new ContentValues();
		tip.put("tip_id", id);
		tip.put("tip_name", context.getString(name));
		tip.put("tip_descr", context.getString(descr));
		tip.put("tip_steps", context.getString(steps));
		tip.put("uri_icon", resourceUri(context, icon));
		tip.put("uri_photo", photo);
		tip.put("uri_video", video);
		context.getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_TIP, tip);
		ContentValues link = new ContentValues();
		link.put("tip_id", id);
		link.put("exercise_id", 9);
		link.put("tip_position", id);
		context.getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, link);
	}

	private static void workout(Context context, int id, int name, int priority) {
		ContentValues workout = new ContentValues();
		workout.put("workout_id", id);
		workout.put("is_proworkout", context.getString(R.string.is_proworkout_false));
		workout.put("workout_name", context.getString(name));
		workout.put("proworkout_position", "");
		workout.put("workout_descr", "");
		workout.put("workout_priority", priority);
		workout.put("workout_category", context.getString(R.string.workout_category_user));
		workout.put("uri_photo_before_after", resourceUri(context, R.drawable.ic_torse_vide_blanc));
		workout.put("proworkout_program_id", 0);
		context.getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, workout);
	}

	private static String resourceUri(Context context, int id) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + id;
	}
}
