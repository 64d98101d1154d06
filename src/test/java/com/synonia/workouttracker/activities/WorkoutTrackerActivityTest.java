/*
 * Runs WorkoutTrackerActivity through a full guided workout and its side paths: coach dialogs,
 * exercise and tip video downloads, back-press confirmation, leaving during a set or a rest,
 * recreation, and a failed download. Before each test, seed writes two exercises, workout 1 linked
 * to both, three sets and one tip for bench press. start reads all exercises from the provider
 * into Exercise objects and passes them with id_workout in the Intent. doSet drives one set from
 * the preparation countdown to the repetitions dialog. The tests step time with idle and poll
 * views or rows with waitFor for the asynchronous downloads and writes.
 */
package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.synonia.workouttracker.TestUtil.idle;
import static com.synonia.workouttracker.TestUtil.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.dialogs.DialogCoachQuit;
import com.synonia.workouttracker.dialogs.DialogCoachRepetitions;
import com.synonia.workouttracker.fragments.TrackingFragment;
import com.synonia.workouttracker.objects.Exercise;
import com.synonia.workouttracker.util.WrapContentViewPager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTrackerActivityTest {

	/**
	 * The value is_proworkout holds for the recorded workout and for its generated copy, as the
	 * assertions read it.
	 */
	private static final String FALSE = "is_proworkout_false";

	@Before
	public void seed() {
		Rows.setUp();
		Rows.exercise(1, "Bench press", "exercise_descr", "Bench press description", "uri_photo_exercise",
				"/photos/photo_bench_press.jpg", "uri_video", "/videos/video_bench_press.mp4");
		Rows.exercise(2, "Curl", "exercise_descr", "Curl description", "uri_photo_exercise",
				"/photos/photo_bench_press.jpg", "uri_video", "/videos/video_concentration_curl.mp4");
		Rows.workout(1, "Monday", 1, "workout_category", "workout_category_synonia");
		Rows.insert(WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM, "shelf_id", 1, "program_id", 1,
				"program_position", 1);
		Rows.link(1, 1, 1);
		Rows.link(1, 2, 2);
		// Two sets of bench press, one of curl; positions run through the workout
		Rows.set(1, 1, 1, 1, 10, 30, "rest_period", 2);
		Rows.set(2, 1, 1, 2, 10, 30, "rest_period", 3);
		Rows.set(3, 2, 1, 3, 10, 30, "rest_period", 2);
		// The tip's video path starts with /videos/; the tip test expects it to be replaced by a
		// local file path.
		Rows.insert(WorkoutContentProvider.CONTENT_URI_TIP, "tip_id", 1, "tip_name", "Elbows in", "tip_descr",
				"Keep the elbows close", "tip_steps", "Lower slowly", "uri_icon", "", "uri_photo",
				"/photos/photo_bench_press.jpg", "uri_video", "/videos/video_bench_press_tip1.mp4");
		Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, "exercise_id", 1, "tip_id", 1, "tip_position", 1);
	}

	private ActivityController<WorkoutTrackerActivity> start() {
		ArrayList<Exercise> exercises = new ArrayList<Exercise>();
		// Ordering by the integer cast sorts ids numerically, so Bench press (1) comes before Curl
		// (2) in the list given to the activity.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				ExerciseTable.TABLE_EXERCISE_COLUMNS, null, null, "CAST(exercise_id AS INTEGER)");
		while (c.moveToNext()) {
			exercises.add(new Exercise(c));
		}
		c.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutTrackerActivity.class);
		intent.putExtra("id_workout", "1");
		intent.putParcelableArrayListExtra("workoutExercises", exercises);
		// Returns the controller rather than the activity so that tests can recreate or destroy
		// it.
		return Robolectric.buildActivity(WorkoutTrackerActivity.class, intent).setup();
	}

	/** Start, 5 s preparation, execution, then OK on the repetitions dialog with the given count. */
	private static void doSet(WorkoutTrackerActivity a, long preparationLeft, int repetitions) {
		// The remaining preparation time plus 100 ms ends the countdown; after that the
		// preparation view is gone from the screen.
		idle(preparationLeft + 100);
		assertNull(a.findViewById(R.id.preparation_time_seconds));
		assertEquals(View.VISIBLE, a.findViewById(R.id.set_repetitionsTV).getVisibility());
		assertEquals("10 REPS x 30.0 KG", text(a, R.id.set_repetitionsTV));
		idle(2000);
		// The execution chrono runs on the wall clock
		assertTrue(text(a, R.id.execution_time_seconds).matches("\\d\\ds\\."));
		a.findViewById(R.id.execution_finishedBT).performClick();
		DialogCoachRepetitions dialog = (DialogCoachRepetitions) ShadowDialog.getLatestDialog();
		// The picker starts on the set's planned 10 repetitions before the chosen count replaces
		// it.
		assertEquals(10, dialog.repetitionsPicker.getValue());
		dialog.repetitionsPicker.setValue(repetitions);
		dialog.ok.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void guidedWorkoutRunsSetsAndIsRecorded() throws Exception {
		final WorkoutTrackerActivity a = start().get();
		assertEquals("Bench press", a.getTitle().toString());
		shadowOf(a).clickMenuItem(R.id.menu_coach);
		assertEquals("Bench press description", TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();
		// The exercise video comes from the FTP host, and its local path is stored
		TestUtil.waitFor("exercise video", 20000, () -> !Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				"uri_video", "exercise_id = ?", "1").contains("/videos/"));
		assertTrue(new File(Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE, "uri_video",
				"exercise_id = ?", "1")).length() > 0);

		// Set overview: a page and a dot per set, the first one big
		assertEquals(2, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.container_indicator_setoverview))
				.getChildAt(0)).getChildCount());
		assertEquals("SET 1 OF 2", text(a, R.id.selected_set));
		assertEquals("10 REP WITH 30.0 KG", text(a, R.id.selected_format));

		a.findViewById(R.id.startBT).performClick();
		idle(1000);
		// One second into the 5 s preparation, the display reads 4s or 3s depending on timing.
		assertTrue(text(a, R.id.preparation_time_seconds).matches("[34]s\\."));
		// The 4000 ms left of the preparation, then 8 of the planned 10 repetitions.
		doSet(a, 4000, 8);
		// Rest of 2 s, then the set feedback (8/10 = 80 %)
		assertNotNull(a.findViewById(R.id.rest_chrono));
		// Passes set 1's 2 s rest with a margin.
		idle(2500);
		assertEquals("It was hard. Stay consistent and results will always come!",
				text(a, R.id.set_feedback));

		// The overview moved to the second set, and so did its indicator
		WrapContentViewPager overview = (WrapContentViewPager) a.findViewById(R.id.viewpager_setoverview);
		assertEquals(1, overview.getCurrentItem());
		ViewGroup dots = (ViewGroup) ((ViewGroup) a.findViewById(R.id.container_indicator_setoverview)).getChildAt(0);
		assertEquals(R.drawable.indicator_circle_big_yellow,
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.indicator_circle_small_yellow,
				shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.next_setBT).performClick();
		// The second set starts a new 5 s preparation, and all 10 repetitions are done.
		doSet(a, 5000, 10);
		// Last set of the exercise: the exercise feedback shows 90 %
		idle(0);
		// Bench press totals (8 + 10) / (10 + 10) = 18/20 = 90%.
		assertEquals("90%", text(a, R.id.exercise_completion));
		// Waits past set 2's 3 s rest before the exercise feedback appears.
		idle(3500);
		assertEquals("Nice exercise! Continue this way.", text(a, R.id.exercise_feedback));

		// The workout is recorded, its sets done hold the repetitions, and the weight goes down in the
		// next similar workout (2) only
		TestUtil.waitFor("workout recorded", 10000, () -> Rows.count(
				WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "workout_id = ?", "1") == 1
				&& "26.0".equals(Rows.value(WorkoutContentProvider.CONTENT_URI_SET, "weight",
						"workout_id = ? AND exercise_id = ?", "2", "1")));
		// Set 1 of workout 1 keeps weight 30; only the copy in workout 2 is lowered, to 26.0.
		assertEquals("30", Rows.value(WorkoutContentProvider.CONTENT_URI_SET, "weight", "set_id = ?", "1"));
		assertEquals(FALSE, Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "is_proworkout",
				"workout_id = ?", "1"));
		assertEquals("8", Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "repetitions", "set_id = ?", "1"));
		assertEquals("10", Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "repetitions", "set_id = ?", "2"));
		// Curl's set 3 is not done yet, yet it already has a set-done row with 0 repetitions.
		assertEquals("0", Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "repetitions", "set_id = ?", "3"));
		assertEquals("2", Rows.value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "rest_period", "set_id = ?", "1"));
		// The next similar workout is made: workout 2 with copies of the sets and exercises
		assertEquals(FALSE, Rows.value(WorkoutContentProvider.CONTENT_URI_WORKOUT, "is_proworkout",
				"workout_id = ?", "2"));
		// Workout 2 holds copies of all three sets and both exercise links.
		assertEquals(3, Rows.count(WorkoutContentProvider.CONTENT_URI_SET, "workout_id = ?", "2"));
		assertEquals(2, Rows.count(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "workout_id = ?", "2"));

		// Next exercise, skipped, ends the workout
		a.findViewById(R.id.next_exerciseBT).performClick();
		idle(0);
		assertEquals("Curl", a.getTitle().toString());
		// Its video comes behind the loading dialog, which holds the screen until it is in
		TestUtil.waitFor("curl video", 20000, () -> !Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				"uri_video", "exercise_id = ?", "2").contains("/videos/"));
		// Skipping Curl leaves its completion at 0 and ends the workout.
		a.findViewById(R.id.skipBT).performClick();
		assertEquals("End of the workout!", text(a, R.id.exercise_feedback));
		a.findViewById(R.id.end_workoutBT).performClick();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkoutFeedbackActivity.class.getName(), next.getComponent().getClassName());

		// The summary: the average and a row per exercise
		WorkoutFeedbackActivity feedback = Robolectric.buildActivity(WorkoutFeedbackActivity.class, next)
				.setup().get();
		assertEquals("Workout finished", feedback.getTitle().toString());
		// The summary averages the exercises: (90 + 0) / 2 = 45.
		assertEquals("45 %", text(feedback, R.id.completion_value));
		ListView list = (ListView) feedback.findViewById(R.id.list_completion);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Curl", text(row, R.id.exercise_name));
		assertEquals("0 %", text(row, R.id.exercise_completion));
		shadowOf(feedback).clickMenuItem(R.id.menu_coach);
		assertEquals("Well done! Your workout is recorded.", TestUtil.coachText());
		// startBT on the summary closes it.
		feedback.findViewById(R.id.startBT).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void backAsksAndLeavesOnlyWhenConfirmed() throws Exception {
		final WorkoutTrackerActivity a = start().get();
		// The photo shown while the video comes keeps the 595:336 shape of the screen width
		assertTrue(a.findViewById(R.id.exercise_or_tip_photo).getLayoutParams().height > 0);
		TestUtil.waitFor("exercise video", 20000, () -> !a.getVideoUri().contains("/videos/"));
		a.onBackPressed();
		DialogCoachQuit quit = (DialogCoachQuit) ShadowDialog.getLatestDialog();
		assertEquals("Do you really want to leave this workout?",
				TestUtil.coachText());
		// back dismisses the question and the activity stays open.
		quit.back.performClick();
		idle(0);
		assertFalse(a.isFinishing());

		a.onBackPressed();
		quit = (DialogCoachQuit) ShadowDialog.getLatestDialog();
		// sure confirms, and the activity finishes.
		quit.sure.performClick();
		idle(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void proTipVideoComesOverFtp() throws Exception {
		final WorkoutTrackerActivity a = start().get();
		final ListView tips = (ListView) a.findViewById(android.R.id.list);
		// The tip list fills asynchronously from the tip seeded for bench press.
		TestUtil.waitFor("tips", 10000, () -> tips.getAdapter().getCount() == 1);
		TestUtil.waitFor("exercise video", 20000, () -> !a.getVideoUri().contains("/videos/"));
		// The switch shows the tips list in place of the exercise view.
		a.findViewById(R.id.switch_tips).performClick();
		View row = tips.getAdapter().getView(0, null, tips);
		assertEquals("Elbows in", text(row, R.id.tip_name));
		row.performClick();
		TestUtil.waitFor("tip video", 20000, () -> !Rows.value(WorkoutContentProvider.CONTENT_URI_TIP,
				"uri_video", "tip_id = ?", "1").contains("/videos/"));
		String local = Rows.value(WorkoutContentProvider.CONTENT_URI_TIP, "uri_video", "tip_id = ?", "1");
		assertTrue(local.endsWith("video_bench_press_tip1.mp4"));
		assertTrue(new File(local).length() > 0);
		// The player now points to the tip's local file instead of the exercise video.
		assertEquals(local, a.getVideoUri());
	}

	@Test
	public void leavingStopsTheChronoAndTheRest() throws Exception {
		// Left during the execution chrono: it stops
		ActivityController<WorkoutTrackerActivity> controller = start();
		final WorkoutTrackerActivity a = controller.get();
		TestUtil.waitFor("exercise video", 20000, () -> !a.getVideoUri().contains("/videos/"));
		a.findViewById(R.id.startBT).performClick();
		idle(5100);
		TextView centiseconds = (TextView) a.findViewById(R.id.execution_time_centiseconds);
		// The activity is destroyed while the execution chrono runs.
		controller.pause().stop().destroy();
		String left = centiseconds.getText().toString();
		// The sleep lets the wall clock, which drives the chrono, move on, so the text would
		// change if the chrono were still running.
		Thread.sleep(50);
		idle(200);
		assertEquals(left, centiseconds.getText().toString());

		// Left during the rest: its end reaches no screen
		controller = start();
		final WorkoutTrackerActivity b = controller.get();
		b.findViewById(R.id.startBT).performClick();
		doSet(b, 5000, 10);
		View page = TestUtil.fragment(b, TrackingFragment.class).getView();
		// Destroyed during set 1's 2 s rest.
		controller.pause().stop().destroy();
		idle(2500);
		// 2.5 s later the old page still shows the rest chrono, so the end of the rest did not
		// replace it.
		assertNotNull(page.findViewById(R.id.rest_chrono));
	}

	@Test
	public void recreatedTrackerShowsOneGoal() throws Exception {
		ActivityController<WorkoutTrackerActivity> controller = start();
		controller.recreate();
		TrackingFragment tracking = TestUtil.fragment(controller.get(), TrackingFragment.class);
		// After recreation the tracking fragment holds exactly one child fragment, with no
		// duplicate goal page.
		assertEquals(1, tracking.getChildFragmentManager().getFragments().size());
		// and the restored page drives the set
		controller.get().findViewById(R.id.startBT).performClick();
		// The start click on the restored page reaches the preparation countdown.
		assertNotNull(controller.get().findViewById(R.id.preparation_time_seconds));
	}

	@Test
	public void proTipsAreListedAgainWhenTheScreenIsRecreated() throws Exception {
		ActivityController<WorkoutTrackerActivity> c = start();
		TestUtil.waitFor("tips", 10000, () -> ((ListView) c.get().findViewById(android.R.id.list)).getAdapter().getCount() == 1);
		// the activity's loader keeps its tips, and hands them to the new tips page at once
		c.recreate();
		TestUtil.waitFor("tips again", 10000, () -> ((ListView) c.get().findViewById(android.R.id.list)).getAdapter().getCount() == 1);
	}

	@Test
	public void failedExerciseVideoDownloadLeavesNoFile() throws Exception {
		// The bench press video is not on the FTP host
		ContentValues missing = new ContentValues();
		// A path the download cannot find on the host.
		missing.put("uri_video", "/videos/video_missing.mp4");
		RuntimeEnvironment.getApplication().getContentResolver().update(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				missing, "exercise_id = ?", new String[] { "1" });
		WorkoutTrackerActivity a = start().get();
		TestUtil.waitFor("failure", 20000, () -> "Failed to download video".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, no file named after the path's last segment is left in the files
		// directory.
		assertFalse(new File(a.getFilesDir(), "video_missing.mp4").exists());
	}
}
