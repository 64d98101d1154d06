package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.dialogs.DialogCoachQuit;
import com.synonia.workouttracker.dialogs.DialogCoachRepetitions;
import com.synonia.workouttracker.objects.Exercise;
import com.synonia.workouttracker.util.WrapContentViewPager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTrackerActivityTest {

	private static final String FALSE = "is_proworkout_false";
	private ContentResolver resolver;

	@Before
	public void seed() {
		Robolectric.setupContentProvider(WorkoutContentProvider.class,
				"com.synonia.workouttracker.contentproviders");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		insertExercise(1, "Bench press", "/videos/video_bench_press.mp4");
		insertExercise(2, "Curl", "/videos/video_concentration_curl.mp4");
		ContentValues w = new ContentValues();
		w.put("workout_id", 1);
		w.put("proworkout_program_id", 0);
		w.put("workout_name", "Monday");
		w.put("workout_descr", "");
		w.put("workout_priority", 1);
		w.put("proworkout_position", "");
		w.put("uri_photo_before_after", "");
		w.put("workout_category", "workout_category_synonia");
		w.put("is_proworkout", FALSE);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, w);
		ContentValues shelf = new ContentValues();
		shelf.put("shelf_id", 1);
		shelf.put("program_id", 1);
		shelf.put("program_position", 1);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM, shelf);
		for (int e = 1; e <= 2; e++) {
			ContentValues whe = new ContentValues();
			whe.put("workout_id", 1);
			whe.put("exercise_id", e);
			whe.put("is_proworkout", FALSE);
			whe.put("exercise_position", e);
			resolver.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, whe);
		}
		// Two sets of bench press, one of curl; positions run through the workout
		insertSet(1, 1, 1, 2);
		insertSet(2, 1, 2, 3);
		insertSet(3, 2, 3, 2);
		ContentValues tip = new ContentValues();
		tip.put("tip_id", 1);
		tip.put("tip_name", "Elbows in");
		tip.put("tip_descr", "Keep the elbows close");
		tip.put("tip_steps", "Lower slowly");
		tip.put("uri_icon", "");
		tip.put("uri_photo", "/photos/photo_bench_press.jpg");
		tip.put("uri_video", "/videos/video_bench_press_tip1.mp4");
		resolver.insert(WorkoutContentProvider.CONTENT_URI_TIP, tip);
		ContentValues eht = new ContentValues();
		eht.put("exercise_id", 1);
		eht.put("tip_id", 1);
		eht.put("tip_position", 1);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, eht);
	}

	private void insertExercise(int id, String name, String video) {
		ContentValues v = new ContentValues();
		v.put("exercise_id", id);
		v.put("exercise_name", name);
		v.put("exercise_descr", name + " description");
		v.put("uri_icon_exercise", "");
		v.put("uri_photo_exercise", "/photos/photo_bench_press.jpg");
		v.put("uri_video", video);
		v.put("exercise_angle", "");
		v.put("isolation_level", 1);
		v.put("execution_complexity", 1);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, v);
	}

	private void insertSet(int setId, int exerciseId, int position, int rest) {
		ContentValues v = new ContentValues();
		v.put("set_id", setId);
		v.put("exercise_id", exerciseId);
		v.put("workout_id", 1);
		v.put("is_proworkout", FALSE);
		v.put("set_position", position);
		v.put("repetitions", 10);
		v.put("weight", 30);
		v.put("rest_period", rest);
		v.put("set_duration", 0);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_SET, v);
	}

	private ActivityController<WorkoutTrackerActivity> start() {
		ArrayList<Exercise> exercises = new ArrayList<Exercise>();
		Cursor c = resolver.query(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				ExerciseTable.TABLE_EXERCISE_COLUMNS, null, null, "CAST(exercise_id AS INTEGER)");
		while (c.moveToNext()) {
			exercises.add(new Exercise(c));
		}
		c.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutTrackerActivity.class);
		intent.putExtra("id_workout", "1");
		intent.putParcelableArrayListExtra("workoutExercises", exercises);
		return Robolectric.buildActivity(WorkoutTrackerActivity.class, intent).setup();
	}

	private String value(Uri uri, String column, String selection, String... args) {
		Cursor c = resolver.query(uri, null, selection, args, null);
		String v = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return v;
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor c = resolver.query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(WorkoutTrackerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Start, 5 s preparation, execution, then OK on the repetitions dialog with the given count. */
	private static void doSet(WorkoutTrackerActivity a, long preparationLeft, int repetitions) {
		idle(preparationLeft + 100);
		assertNull(a.findViewById(R.id.preparation_time_seconds));
		assertEquals(View.VISIBLE, a.findViewById(R.id.set_repetitionsTV).getVisibility());
		assertEquals("10 REPS x 30.0 KG", text(a, R.id.set_repetitionsTV));
		idle(2000);
		// The execution chrono runs on the wall clock
		assertTrue(text(a, R.id.execution_time_seconds).matches("\\d\\ds\\."));
		a.findViewById(R.id.execution_finishedBT).performClick();
		DialogCoachRepetitions dialog = (DialogCoachRepetitions) ShadowDialog.getLatestDialog();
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
		assertEquals("Bench press description", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_text)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// The exercise video comes from the FTP host, and its local path is stored
		TestUtil.waitFor("exercise video", 20000, () -> !value(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				"uri_video", "exercise_id = ?", "1").contains("/videos/"));
		assertTrue(new File(value(WorkoutContentProvider.CONTENT_URI_EXERCISE, "uri_video",
				"exercise_id = ?", "1")).length() > 0);

		// Set overview: a page and a dot per set, the first one big
		assertEquals(2, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.container_indicator_setoverview))
				.getChildAt(0)).getChildCount());
		assertEquals("SET 1 OF 2", text(a, R.id.selected_set));
		assertEquals("10 REP WITH 30.0 KG", text(a, R.id.selected_format));

		a.findViewById(R.id.startBT).performClick();
		idle(1000);
		assertTrue(text(a, R.id.preparation_time_seconds).matches("[34]s\\."));
		doSet(a, 4000, 8);
		// Rest of 2 s, then the set feedback (8/10 = 80 %)
		assertNotNull(a.findViewById(R.id.rest_chrono));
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
		doSet(a, 5000, 10);
		// Last set of the exercise: the exercise feedback shows 90 %
		idle(0);
		assertEquals("90%", text(a, R.id.exercise_completion));
		idle(3500);
		assertEquals("Nice exercise! Continue this way.", text(a, R.id.exercise_feedback));

		// The workout is recorded, its sets done hold the repetitions, and the weight goes down
		TestUtil.waitFor("workout recorded", 10000, () -> count(
				WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "workout_id = ?", "1") == 1
				&& "26.0".equals(value(WorkoutContentProvider.CONTENT_URI_SET, "weight",
						"set_id = ?", "1")));
		assertEquals(FALSE, value(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "is_proworkout",
				"workout_id = ?", "1"));
		assertEquals("8", value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "repetitions", "set_id = ?", "1"));
		assertEquals("10", value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "repetitions", "set_id = ?", "2"));
		assertEquals("0", value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "repetitions", "set_id = ?", "3"));
		assertEquals("2", value(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "rest_period", "set_id = ?", "1"));
		// The next similar workout is made: workout 2 with copies of the sets and exercises
		assertEquals(FALSE, value(WorkoutContentProvider.CONTENT_URI_WORKOUT, "is_proworkout",
				"workout_id = ?", "2"));
		assertEquals(3, count(WorkoutContentProvider.CONTENT_URI_SET, "workout_id = ?", "2"));
		assertEquals(2, count(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "workout_id = ?", "2"));

		// Next exercise, skipped, ends the workout
		a.findViewById(R.id.next_exerciseBT).performClick();
		idle(0);
		assertEquals("Curl", a.getTitle().toString());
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
		assertEquals("45 %", ((TextView) feedback.findViewById(R.id.completion_value)).getText().toString());
		ListView list = (ListView) feedback.findViewById(R.id.list_completion);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Curl", ((TextView) row.findViewById(R.id.exercise_name)).getText().toString());
		assertEquals("0 %", ((TextView) row.findViewById(R.id.exercise_completion)).getText().toString());
		shadowOf(feedback).clickMenuItem(R.id.menu_coach);
		assertEquals("Well done! Your workout is recorded.", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_text)).getText().toString());
		feedback.findViewById(R.id.startBT).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void backAsksAndLeavesOnlyWhenConfirmed() {
		WorkoutTrackerActivity a = start().get();
		a.onBackPressed();
		DialogCoachQuit quit = (DialogCoachQuit) ShadowDialog.getLatestDialog();
		assertEquals("Do you really want to leave this workout?",
				((TextView) quit.findViewById(R.id.dialog_text)).getText().toString());
		quit.back.performClick();
		idle(0);
		assertFalse(a.isFinishing());

		a.onBackPressed();
		quit = (DialogCoachQuit) ShadowDialog.getLatestDialog();
		quit.sure.performClick();
		idle(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void proTipVideoComesOverFtp() throws Exception {
		final WorkoutTrackerActivity a = start().get();
		final ListView tips = (ListView) a.findViewById(android.R.id.list);
		TestUtil.waitFor("tips", 10000, () -> tips.getAdapter().getCount() == 1);
		TestUtil.waitFor("exercise video", 20000, () -> !a.getVideoUri().contains("/videos/"));
		a.findViewById(R.id.switch_tips).performClick();
		View row = tips.getAdapter().getView(0, null, tips);
		assertEquals("Elbows in", ((TextView) row.findViewById(R.id.tip_name)).getText().toString());
		row.performClick();
		TestUtil.waitFor("tip video", 20000, () -> !value(WorkoutContentProvider.CONTENT_URI_TIP,
				"uri_video", "tip_id = ?", "1").contains("/videos/"));
		String local = value(WorkoutContentProvider.CONTENT_URI_TIP, "uri_video", "tip_id = ?", "1");
		assertTrue(local.endsWith("video_bench_press_tip1.mp4"));
		assertTrue(new File(local).length() > 0);
		assertEquals(local, a.getVideoUri());
	}
}
