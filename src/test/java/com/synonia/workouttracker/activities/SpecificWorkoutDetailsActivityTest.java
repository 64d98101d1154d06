package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.idle;
import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.dialogs.DialogCoachQuit;
import com.synonia.workouttracker.dialogs.DialogCoachRepetitions;
import com.synonia.workouttracker.dialogs.DialogCoachWeight;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 25: a workout's details screen launches the exercise tracker, a set is done through the
 * repetitions and weight dialogs, and the result comes back to the details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecificWorkoutDetailsActivityTest {

	private Application app;

	@Before
	public void seed() {
		app = RuntimeEnvironment.getApplication();
		// The bench press (exercise 9) and weekly workout 13, as HomeActivity seeds them
		Rows.seedCatalogue();
		Rows.link(13, 9, 1);
		// A first set done on an earlier day: 10 reps at 40 kg, 3 s of rest
		Rows.set(1, 9, 13, 1, 10, 40, "rest_period", 3);
		Rows.setDone(1, "2020-01-06", 10, 40, "rest_period", 3);
	}

	/** Starts the details of workout 13 with the extras the workout lists send. */
	private SpecificWorkoutDetailsActivity startDetails() {
		Intent details = new Intent(app, SpecificWorkoutDetailsActivity.class);
		details.putExtra("id_workout", "13");
		details.putExtra("name_workout", "Monday");
		return Robolectric.buildActivity(SpecificWorkoutDetailsActivity.class, details).setup().get();
	}

	@Test
	public void exerciseTrackedFromWorkoutDetailsIsRecorded() throws Exception {
		String today = TestUtil.today();
		SpecificWorkoutDetailsActivity swda = startDetails();
		assertEquals("Monday", swda.getTitle().toString());
		// First visit: the coach tutorial
		assertEquals(app.getString(R.string.coach_tuto_specificworkout), TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();

		final ListView list = (ListView) swda.findViewById(android.R.id.list);
		TestUtil.waitFor("exercise row", 10000, () -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals(app.getString(R.string.exercise_name_bench_press),
				text(row, R.id.exercise_name));
		row.performClick();
		IntentForResult started = shadowOf(swda).getNextStartedActivityForResult();
		assertEquals(ExerciseTrackerActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getIntExtra("position_first_set", 0));

		ActivityController<ExerciseTrackerActivity> controller = Robolectric
				.buildActivity(ExerciseTrackerActivity.class, started.intent).setup();
		final ExerciseTrackerActivity eta = controller.get();
		assertEquals(app.getString(R.string.exercise_name_bench_press), eta.getTitle().toString());
		assertEquals("SET 1", text(eta, R.id.set_title));
		// Last performance of set 1, which also presets the rest and the dialogs
		TestUtil.waitFor("last perf", 10000, () -> text(eta, R.id.value_last_perf).length() > 0);
		assertEquals("LAST PERF 1", text(eta, R.id.text_last_perf));
		assertEquals("10 reps X 40KG", text(eta, R.id.value_last_perf));
		// The exercise video comes silently from the FTP host and its row takes the local path
		TestUtil.waitFor("exercise video", 20000, () -> !Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				"uri_video", "exercise_id = ?", "9").contains("/videos/"));
		assertTrue(new File(Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE, "uri_video",
				"exercise_id = ?", "9")).length() > 0);

		// Start the set: 5 s of preparation over the video, then the chrono
		eta.findViewById(R.id.start_set).performClick();
		idle(1000);
		assertTrue(text(eta, R.id.preparation_time_seconds).matches("[34]s\\."));
		idle(4100);
		assertEquals(null, eta.findViewById(R.id.preparation_time_seconds));
		eta.findViewById(R.id.execution_finishedBT).performClick();
		// Rest runs while the repetitions, then the weight, are asked
		assertTrue(eta.findViewById(R.id.rest_chrono) != null);
		DialogCoachRepetitions reps = (DialogCoachRepetitions) ShadowDialog.getLatestDialog();
		assertEquals(10, reps.repetitionsPicker.getValue());
		reps.repetitionsPicker.setValue(12);
		reps.ok.performClick();
		DialogCoachWeight weight = (DialogCoachWeight) ShadowDialog.getLatestDialog();
		assertEquals("40.0", weight.weightPicker.getDisplayedValues()[weight.weightPicker.getValue()]);
		weight.weightPicker.setValue(Arrays.asList(weight.weightPicker.getDisplayedValues()).indexOf("42.5"));
		weight.ok.performClick();
		assertFalse(weight.isShowing());

		// The set and the set done are written; set 2 comes next, with no performance yet
		TestUtil.waitFor("set saved", 10000, () -> eta.getString(R.string.no_exercise_perf).equals(text(eta, R.id.value_last_perf))
				&& Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "repetitions", "set_id = ?", "2") != null);
		assertEquals("12", Rows.value(WorkoutContentProvider.CONTENT_URI_SET, "repetitions", "set_id = ?", "2"));
		assertEquals("1", Rows.value(WorkoutContentProvider.CONTENT_URI_SET, "set_position", "set_id = ?", "2"));
		assertEquals("13", Rows.value(WorkoutContentProvider.CONTENT_URI_SET, "workout_id", "set_id = ?", "2"));
		assertEquals("42.5", Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "weight", "set_id = ?", "2"));
		assertEquals(today, Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "execution_date", "set_id = ?", "2"));
		assertEquals("SET 2", text(eta, R.id.set_title));
		assertEquals("LAST PERF 2", text(eta, R.id.text_last_perf));
		// First saved set: the coach explains the tracker
		assertEquals(app.getString(R.string.coach_tuto_exercisetracker), TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();

		// After the 3 s rest, the exercise can be finished
		idle(3100);
		eta.findViewById(R.id.finish_exercise).performClick();
		assertTrue(eta.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(eta).getResultCode());
		Intent result = shadowOf(eta).getResultIntent();
		assertEquals(2, result.getIntExtra("set_count", 0));
		controller.pause().stop().destroy();

		// Back on the details: the exercise is done, and so is the workout for today
		shadowOf(swda).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("1 / 1", text(swda, R.id.text_workout_progress));
		assertEquals(View.VISIBLE, swda.findViewById(R.id.text_workout_ended).getVisibility());
		TestUtil.waitFor("workout done", 10000, () -> Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				"execution_date", "workout_id = ?", "13") != null);
		assertEquals(today, Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "execution_date",
				"workout_id = ?", "13"));
		assertEquals("is_proworkout_false", Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				"is_proworkout", "workout_id = ?", "13"));
		swda.findViewById(R.id.end_workout).performClick();
		assertTrue(swda.isFinishing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getLong("exercises_tracked", 0));

		// The next time set 1 is tracked, today's set is its last performance
		controller = Robolectric.buildActivity(ExerciseTrackerActivity.class, started.intent).setup();
		final ExerciseTrackerActivity again = controller.get();
		TestUtil.waitFor("last perf", 10000, () -> text(again, R.id.value_last_perf).length() > 0);
		assertEquals("12 reps X 42.5KG", text(again, R.id.value_last_perf));
		controller.pause().stop().destroy();
	}

	@Test
	public void exerciseWithoutSetIsNotDoneAndLeavingAsks() throws Exception {
		SpecificWorkoutDetailsActivity swda = startDetails();
		ShadowDialog.getLatestDialog().dismiss();
		final ListView list = (ListView) swda.findViewById(android.R.id.list);
		TestUtil.waitFor("exercise row", 10000, () -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		IntentForResult started = shadowOf(swda).getNextStartedActivityForResult();
		// The tracker closed before any set: the exercise is not done and nothing is recorded
		Intent result = new Intent(started.intent).putExtra("set_count", 1).putExtra("id_exercise", "9");
		shadowOf(swda).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("0 / 1", text(swda, R.id.text_workout_progress));
		assertEquals(View.GONE, swda.findViewById(R.id.text_workout_ended).getVisibility());
		idle(100);
		assertEquals(null, Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "workout_id", "workout_id = ?", "13"));

		// Leaving an unfinished workout asks; only "sure" leaves
		swda.onBackPressed();
		DialogCoachQuit quit = (DialogCoachQuit) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.coach_quit_text), TestUtil.coachText());
		quit.back.performClick();
		idle(0);
		assertFalse(swda.isFinishing());
		swda.findViewById(R.id.text_end_workout).performClick();
		((DialogCoachQuit) ShadowDialog.getLatestDialog()).sure.performClick();
		idle(0);
		assertTrue(swda.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(swda).getResultCode());
	}

	@Test
	public void progressCountsTheExercisesBelowTheScreenToo() throws Exception {
		for (int i = 2; i <= 20; i++) {
			Rows.exercise(100 + i, "exercise " + i);
			Rows.link(13, 100 + i, i);
		}
		SpecificWorkoutDetailsActivity swda = startDetails();
		ShadowDialog.getLatestDialog().dismiss();
		final ListView list = (ListView) swda.findViewById(android.R.id.list);
		TestUtil.waitFor("exercise rows", 10000, () -> list.getChildCount() > 0);
		assertTrue(list.getChildCount() < 20);
		list.getChildAt(0).performClick();
		IntentForResult started = shadowOf(swda).getNextStartedActivityForResult();
		Intent result = new Intent(started.intent).putExtra("set_count", 2).putExtra("id_exercise", "9");
		shadowOf(swda).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("1 / 20", text(swda, R.id.text_workout_progress));
	}
}
