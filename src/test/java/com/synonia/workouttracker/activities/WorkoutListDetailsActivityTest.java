/*
 * Checks that WorkoutListDetailsActivity lists the exercises linked to a workout, filters them by
 * muscle through the action bar's drop-down, and starts ExerciseSetListActivity with the workout
 * and exercise ids of a tapped row. The helper seeds a muscle, an exercise and the link between
 * them. The test then links two of the three exercises to workout 3 and works only through the
 * list adapter and the activity's navigation callback.
 */
package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutListDetailsActivityTest {

	/**
	 * Each call writes three rows: the muscle, the exercise with a description of its name plus "
	 * notes", and the exercise-to-muscle link.
	 */
	private static void insertMuscleAndExercise(int muscleId, String muscle, int exerciseId, String exercise) {
		Rows.insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_id", muscleId, "muscle_name", muscle,
				"muscle_descr", "", "id_tip_muscle", 0, "uri_photo", "");
		Rows.exercise(exerciseId, exercise, "exercise_descr", exercise + " notes");
		Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id", exerciseId,
				"muscle_id", muscleId);
	}

	@Test
	public void listsAWorkoutsExercisesFilteredByMuscleAndOpensAnExercisesSets() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Rows.setUp();
		insertMuscleAndExercise(1, "PECTORAUX", 11, "bench press");
		insertMuscleAndExercise(2, "DOS", 12, "pull up");
		insertMuscleAndExercise(3, "JAMBES", 13, "squat");
		// Only exercises 11 and 12 are linked to workout 3, at positions 1 and 2; squat stays out
		// of the list.
		Rows.link(3, 11, 1);
		Rows.link(3, 12, 2);

		Intent intent = new Intent(context, WorkoutListDetailsActivity.class);
		intent.putExtra("workout_id", "3");
		WorkoutListDetailsActivity details = Robolectric.buildActivity(WorkoutListDetailsActivity.class, intent)
				.setup().get();
		final ListView list = details.getListView();
		// The list fills asynchronously, so the adapter count is polled.
		TestUtil.waitFor("the workout's two exercises", 5000, () -> list.getAdapter().getCount() == 2);
		// Four items: All plus the three muscles, including JAMBES even though its squat is not in
		// the workout.
		assertEquals(4, details.getActionBar().getNavigationItemCount());

		// The action-bar drop-down: "All", then the muscles; DOS keeps the pull up only.
		details.onNavigationItemSelected(2, 2);
		TestUtil.waitFor("filtered on DOS", 5000, () -> list.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row, so the list needs no layout.
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.exercise_name);
		assertEquals("pull up", name.getText().toString());
		TextView descr = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.exercise_descr);
		assertEquals("pull up notes", descr.getText().toString());

		shadowOf(list).performItemClick(0);
		Intent sets = shadowOf(details).getNextStartedActivity();
		assertEquals(ExerciseSetListActivity.class.getName(), sets.getComponent().getClassName());
		assertEquals("3", sets.getStringExtra("workout_id"));
		// Pull up's id, 12, is passed as a string, like the workout id.
		assertEquals("12", sets.getStringExtra("exercise_id"));
	}
}
