/*
 * Robolectric tests of the exercise tracker screen. Each test starts it with the extras a workout
 * details screen passes, over rows seeded for exercise 9 in workout 13. The tests cover media
 * downloads into the app's files directory, with stored media paths replaced by local ones, and
 * the coach dialog text on the exercise and tips pages. They also cover failed downloads driven
 * through a paused AsyncTask executor, the tracking page after reopening or recreation, rest
 * timers when skipped or left, and tips after recreation. Tests that must not download call
 * TestUtil.setOnline(false) first.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.fragments.ExerciseTrackingFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Job 25, tips page of the exercise tracker: a tip's video comes over FTP, and the coach then
 * tells the selected tip's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTrackerActivityTest {

	@Test
	public void tipVideoComesOverFtpOnTipsPage() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Rows.seedCatalogue();
		Rows.set(1, 9, 13, 1, 10, 40);
		// The extras SpecificWorkoutDetailsActivity puts
		Intent intent = new Intent(app, ExerciseTrackerActivity.class);
		intent.putExtra("id_workout", "13");
		intent.putExtra("id_exercise", "9");
		intent.putExtra("name_exercise", app.getString(R.string.exercise_name_bench_press));
		intent.putExtra("descr_exercise", app.getString(R.string.exercise_descr_bench_press));
		intent.putExtra("uri_photo_exercise", "/photos/photo_bench_press.jpg");
		intent.putExtra("uri_video_exercise", "/videos/video_bench_press.mp4");
		intent.putExtra("position_first_set", 1);
		ActivityController<ExerciseTrackerActivity> controller = Robolectric
				.buildActivity(ExerciseTrackerActivity.class, intent).setup();
		final ExerciseTrackerActivity a = controller.get();
		// Photo and video of the exercise come from the FTP host
		TestUtil.waitFor("exercise media", 20000, () -> a.getVideoUri() != null
				&& !Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE, "uri_video", "exercise_id = ?", "9")
						.contains("/videos/")
				&& !Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE, "uri_photo_exercise",
						"exercise_id = ?", "9").contains("/photos/"));
		// The photo is saved under the last segment of its remote path, and an empty file would
		// not pass.
		assertTrue(new File(app.getFilesDir(), "photo_bench_press.jpg").length() > 0);
		// On the exercise page, the coach dialog shows the same text that was passed as
		// descr_exercise.
		shadowOf(a).clickMenuItem(R.id.menu_coach);
		assertEquals(app.getString(R.string.exercise_descr_bench_press), TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();

		// Switching to tips makes the set data frame INVISIBLE, which keeps its layout space,
		// rather than GONE.
		a.findViewById(R.id.switch_tips).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.framelayout_set_data).getVisibility());
		final ListView tips = (ListView) a.findViewById(android.R.id.list);
		// The test polls the child count rather than the adapter count, because getChildAt below
		// needs the two rows laid out as views.
		TestUtil.waitFor("tips", 10000, () -> tips.getChildCount() == 2);
		// The second row (index 1) is tip 4, the id the later lookups use.
		View row = tips.getChildAt(1);
		assertEquals(app.getString(R.string.tip4_name_bench_press),
				text(row, R.id.tip_name));
		// Clicking the tip starts its video download, which the test then waits on until the
		// stored path of tip 4 no longer holds the server folder.
		row.performClick();
		TestUtil.waitFor("tip video", 20000, () -> !Rows.value(WorkoutContentProvider.CONTENT_URI_TIP,
				"uri_video", "tip_id = ?", "4").contains("/videos/"));
		File local = new File(Rows.value(WorkoutContentProvider.CONTENT_URI_TIP, "uri_video", "tip_id = ?", "4"));
		// The local name differs from tip 4's row: its video is stored as
		// video_bench_press_tip1.mp4 in the files directory.
		assertEquals(new File(app.getFilesDir(), "video_bench_press_tip1.mp4"), local);
		assertTrue(local.length() > 0);
		// Playback of the tip is confirmed once the activity's video URI equals the local file
		// path.
		TestUtil.waitFor("tip playing", 5000, () -> local.getPath().equals(a.getVideoUri()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.exercise_video).getVisibility());

		// On the tips page the coach tells the selected tip
		shadowOf(a).clickMenuItem(R.id.menu_coach);
		assertEquals(app.getString(R.string.tip4_descr_bench_press), TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();
		// The remaining lifecycle steps are run in order rather than leaving the activity running.
		controller.pause().stop().destroy();
	}

	/** The bench press of workout 13 with the given media, as SpecificWorkoutDetailsActivity starts it. */
	private static Intent benchPress(String photo, String video) {
		// Seeding happens inside the builder, so every test that calls it has the catalogue and
		// the set row before the activity starts; only the two media paths vary.
		Rows.seedCatalogue();
		Rows.set(1, 9, 13, 1, 10, 40);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseTrackerActivity.class);
		intent.putExtra("id_workout", "13");
		intent.putExtra("id_exercise", "9");
		intent.putExtra("name_exercise", "Bench press");
		intent.putExtra("descr_exercise", "");
		intent.putExtra("uri_photo_exercise", photo);
		intent.putExtra("uri_video_exercise", video);
		intent.putExtra("position_first_set", 1);
		return intent;
	}

	@Test
	public void failedDownloadsStopAndLeaveNoVideoFile() throws Exception {
		// Neither file is on the FTP host
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Robolectric.buildActivity(ExerciseTrackerActivity.class,
				benchPress("/photos/photo_missing.jpg", "/videos/video_missing.mp4")).setup();
		// At most ten rounds. Each round runs the queued tasks, then idles the main looper so
		// their results are delivered and may queue new tasks. A download that restarts after
		// every failure keeps the queue non-empty through all ten rounds and fails the next
		// assertion.
		for (int i = 0; i < 10 && executor.hasQueuedTasks(); i++) {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("photo download keeps restarting", executor.hasQueuedTasks());
		// A failed video download must leave no file under the video's name.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "video_missing.mp4").exists());
		executor.shutdown();
	}

	@Test
	public void emptyPhotoFileIsTakenAsNotDownloaded() throws Exception {
		// Offline, no download can replace the empty file before the check.
		TestUtil.setOnline(false);
		File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo_bench_press.jpg");
		// Creates a zero-length file at the local path the activity is given as its photo.
		assertTrue(empty.createNewFile());
		ExerciseTrackerActivity a = Robolectric.buildActivity(ExerciseTrackerActivity.class,
				benchPress(empty.getPath(), "")).setup().get();
		// A zero-length photo counts as not downloaded: the activity deletes it, yet the photo
		// view stays VISIBLE.
		assertFalse(empty.exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.exercise_or_tip_photo).getVisibility());
	}

	@Test
	public void reopenedTrackerDrivesItsOwnTrackingPage() throws Exception {
		TestUtil.setOnline(false);
		// Empty media paths and offline mode keep downloads out of this tracking test.
		Intent intent = benchPress("", "");
		// The first instance runs its full lifecycle and is destroyed, so the second one starts
		// after an earlier tracker in the same process.
		Robolectric.buildActivity(ExerciseTrackerActivity.class, intent).setup().pause().stop().destroy();
		ActivityController<ExerciseTrackerActivity> controller = Robolectric.buildActivity(ExerciseTrackerActivity.class,
				intent).setup();
		// startSet is called on the activity, and the check is that the fragment found in this
		// instance has an item1 view afterwards.
		ExerciseTrackingFragment shown = TestUtil.fragment(controller.get(), ExerciseTrackingFragment.class);
		controller.get().startSet();
		assertTrue(shown.getView().findViewById(R.id.item1) != null);
		// recreate builds a new activity, so the fragment is looked up again before the second
		// check.
		controller.recreate();
		shown = TestUtil.fragment(controller.get(), ExerciseTrackingFragment.class);
		controller.get().startSet();
		assertTrue(shown.getView().findViewById(R.id.item1) != null);
	}

	@Test
	public void skippedRestsEndOnceAndLeavingStopsTheRest() throws Exception {
		TestUtil.setOnline(false);
		ActivityController<ExerciseTrackerActivity> controller = Robolectric.buildActivity(ExerciseTrackerActivity.class,
				benchPress("", "")).setup();
		ExerciseTrackerActivity a = controller.get();
		// Two sets, each 60 s rest skipped at once; the third set's execution outlasts both rests
		a.findViewById(R.id.start_set).performClick();
		for (int i = 0; i < 2; i++) {
			TestUtil.idle(5100);
			a.findViewById(R.id.execution_finishedBT).performClick();
			a.findViewById(R.id.skip_rest).performClick();
			a.findViewById(R.id.new_set).performClick();
		}
		// 70 s is longer than either skipped 60 s rest. If a skipped rest still ended here, it
		// would act on the third set, whose finish button must still be present.
		TestUtil.idle(70000);
		assertTrue(a.findViewById(R.id.execution_finishedBT) != null);

		// Left during the rest: its end reaches no screen
		a.findViewById(R.id.execution_finishedBT).performClick();
		// The page view is kept before the activity is destroyed, so it can still be inspected
		// afterwards.
		View page = TestUtil.fragment(a, ExerciseTrackingFragment.class).getView();
		controller.pause().stop().destroy();
		// 61 s is past the 60 s rest, so any rest timer left running would have ended by now; the
		// rest chronometer must still be in the kept page.
		TestUtil.idle(61000);
		assertTrue(page.findViewById(R.id.rest_chrono) != null);
	}

	@Test
	public void tipsAreListedAgainWhenTheScreenIsRecreated() throws Exception {
		TestUtil.setOnline(false);
		Rows.seedCatalogue();
		Rows.set(1, 9, 13, 1, 10, 40);
		// These are the same extras as benchPress with empty media, written inline.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseTrackerActivity.class)
				.putExtra("id_workout", "13").putExtra("id_exercise", "9").putExtra("name_exercise", "Bench press")
				.putExtra("descr_exercise", "").putExtra("uri_photo_exercise", "").putExtra("uri_video_exercise", "")
				.putExtra("position_first_set", 1);
		ActivityController<ExerciseTrackerActivity> c = Robolectric.buildActivity(ExerciseTrackerActivity.class, intent).setup();
		// Two adapter rows mean the two tips of exercise 9 have loaded.
		TestUtil.waitFor("tips", 10000, () -> ((ListView) c.get().findViewById(android.R.id.list)).getAdapter().getCount() == 2);
		// the activity's loader keeps its tips, and hands them to the new tips page at once
		c.recreate();
		// After recreate, c.get() returns the new instance, so the test polls its own list.
		TestUtil.waitFor("tips again", 10000, () -> ((ListView) c.get().findViewById(android.R.id.list)).getAdapter().getCount() == 2);
	}
}
