/*
 * Drives the exercise screen and the add-to-workout screen over the catalogue that
 * Rows.seedCatalogue writes before each test. The first test follows the bench press: its photo,
 * fetched over FTP into the app's files directory, after which the tip and exercise rows point at
 * the local copy. It goes on through the tips list, one tip's details, coach text and video, and
 * back out. The second test adds the exercise to workout 13, checks its position and the result
 * codes, then checks that a second add is refused. The third holds each AsyncTask on a paused
 * executor and runs failing downloads by hand.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The exercise screen (photo, tips and tip video over FTP) and adding its exercise to a workout. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

	/**
	 * Each test starts from the seeded catalogue: the nine muscles, bench press 9 with tips 1 and
	 * 4, and user workouts 13 and 14.
	 */
	@Before
	public void setUp() {
		Rows.seedCatalogue();
	}

	/** The bench press, started with the extras ExerciseListFragment sends. */
	private ExerciseActivity startBenchPress() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(c, ExerciseActivity.class);
		// The extras carry the seeded bench press id "9", and the texts come from the same string
		// resources the seed used.
		intent.putExtra("id_exercise", "9");
		intent.putExtra("name_exercise", c.getString(R.string.exercise_name_bench_press));
		intent.putExtra("descr_exercise", c.getString(R.string.exercise_descr_bench_press));
		intent.putExtra("angle_targeted", c.getString(R.string.exercise_angle_bench_press));
		intent.putExtra("muscle_targeted", "CHEST");
		return Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
	}

	@Test
	public void viewExercisePhotoTipsAndTipVideoFetchedOverFtp() throws Exception {
		final ExerciseActivity exo = startBenchPress();
		final String files = exo.getFilesDir().getPath();
		assertEquals("BENCH PRESS", text(exo, R.id.text_center));
		assertEquals("chest > lying >", text(exo, R.id.path_exercise));

		// the photo comes over FTP, then the rows point at the local file
		TestUtil.waitFor("photo fetched", 20000, () -> (files + "/photo_bench_press.jpg").equals(Rows.value(
				WorkoutContentProvider.CONTENT_URI_TIP, "uri_photo", "tip_id = ? ", "1")));
		assertTrue(new File(files, "photo_bench_press.jpg").length() > 0);
		assertEquals(files + "/photo_bench_press.jpg", Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE, "uri_photo_exercise", "exercise_id = ? ", "9"));
		ImageView photo = (ImageView) exo.findViewById(R.id.image_tip);
		// A BitmapDrawable in the image view shows that a bitmap has been set for the photo.
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);

		// the tips, then one tip's details and its coach text
		final ListView tips = exo.getListView();
		// The seed links tips 1 and 4 with tip_position equal to their ids, so tip 4 is at adapter
		// index 1.
		TestUtil.waitFor("tips", 10000, () -> tips.getAdapter().getCount() == 2);
		View tip4 = tips.getAdapter().getView(1, null, tips);
		assertEquals(exo.getString(R.string.tip4_name_bench_press), text(tip4, R.id.tip_name));
		// A tap on a tip switches the screen to its details: the title becomes the tip name, the
		// steps show and the exercise path hides.
		tip4.performClick();
		assertEquals(exo.getString(R.string.tip4_name_bench_press), text(exo, R.id.text_center));
		assertEquals(exo.getString(R.string.tip4_steps_bench_press), text(exo, R.id.text_tips_details));
		assertEquals(View.VISIBLE, exo.findViewById(R.id.tips_detail).getVisibility());
		assertEquals(View.GONE, exo.findViewById(R.id.path_exercise).getVisibility());
		// The info icon opens a coach dialog with the tip's description; it is dismissed so the
		// next step's loading dialog becomes the latest dialog.
		exo.findViewById(R.id.ic_info_tip_details).performClick();
		Dialog coach = ShadowDialog.getLatestDialog();
		assertEquals(exo.getString(R.string.tip4_descr_bench_press),
				TestUtil.coachText());
		coach.dismiss();

		// the tip video comes over FTP behind the loading dialog, then plays from the local file
		exo.findViewById(R.id.ic_play_tip_details).performClick();
		// Tip 4's row changes from its seeded video path to the files-directory copy once the FTP
		// fetch is done.
		TestUtil.waitFor("tip video fetched", 20000, () -> (files + "/video_bench_press_tip1.mp4").equals(Rows.value(
				WorkoutContentProvider.CONTENT_URI_TIP, "uri_video", "tip_id = ? ", "4")));
		assertTrue(new File(files, "video_bench_press_tip1.mp4").length() > 0);
		// By then the loading dialog has closed, and the video view plays the local file.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, exo.findViewById(R.id.tip_video).getVisibility());
		assertEquals(files + "/video_bench_press_tip1.mp4", shadowOf((VideoView) exo.findViewById(R.id.tip_video)).getVideoURIString());

		// Back leaves the tip, then the screen
		exo.onBackPressed();
		assertEquals("BENCH PRESS", text(exo, R.id.text_center));
		assertFalse(exo.isFinishing());
		// The first back only left the tip details; this second one finishes the screen with
		// RESULT_OK.
		exo.onBackPressed();
		assertTrue(exo.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(exo).getResultCode());
	}

	@Test
	public void addExerciseToAWorkoutThenRefuseTheDuplicate() throws Exception {
		// Workout 13 already holds exercise 1 at position 2, so the bench press added below should
		// take position 3.
		Rows.link(13, 1, 2);

		ExerciseActivity exo = startBenchPress();
		// The add screen is launched for a result; its captured intent is reused below to build
		// that screen.
		exo.findViewById(R.id.start_workout_layout).performClick();
		ShadowActivity.IntentForResult started = shadowOf(exo).getNextStartedActivityForResult();
		assertEquals(AddExerciseActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(ExerciseActivity.REQUEST_CODE_ADD_EXERCISE_TO_WORKOUT, started.requestCode);

		AddExerciseActivity add = Robolectric.buildActivity(AddExerciseActivity.class, started.intent).setup().get();
		assertEquals("BENCH PRESS", add.getTitle().toString());
		final ListView workouts = add.getListView();
		// Two rows, for the seeded user workouts 13 and 14; index 0 is workout 13.
		TestUtil.waitFor("user workouts", 10000, () -> workouts.getAdapter().getCount() == 2);
		View monday = workouts.getAdapter().getView(0, null, workouts);
		String mondayName = add.getString(R.string.workout_name_weekly_monday);
		assertEquals(mondayName, text(monday, R.id.workout_name));
		monday.performClick();
		// The add runs in the background and the screen finishes after success, so its finishing
		// marks the end of the insert.
		TestUtil.waitFor("added", 10000, add::isFinishing);
		assertEquals(add.getString(R.string.add_exercise_success) + " " + mondayName, ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Position 3 follows the 2 that exercise 1 already holds in workout 13.
		assertEquals("3", Rows.value(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "exercise_position",
				"workout_id = ? AND exercise_id = ? ", "13", "9"));

		// ExerciseActivity closes with the code that makes HomeActivity reload the muscles
		shadowOf(exo).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(exo.isFinishing());
		assertEquals(ExerciseActivity.RESULT_CODE_ADD_EXERCISE, shadowOf(exo).getResultCode());

		// adding it to the same workout again is refused
		AddExerciseActivity again = Robolectric.buildActivity(AddExerciseActivity.class, started.intent).setup().get();
		final ListView list = again.getListView();
		TestUtil.waitFor("user workouts", 10000, () -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).performClick();
		// The refusal shows the fail toast, leaves the screen open and adds no second link row.
		TestUtil.waitFor("refused", 10000, () -> again.getString(R.string.add_exercise_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				"workout_id = ? AND exercise_id = ? ", "13", "9"));
	}

	@Test
	public void failedPhotoAndTipVideoDownloadsLeaveNoFile() throws Exception {
		// An exercise and its tip whose photo and video are not on the FTP host
		Rows.exercise(30, "Dips", "uri_photo_exercise", "/photos/photo_dips.jpg");
		// Tip 30 reuses the exercise's photo path and has its own video path; it is the only tip
		// of exercise 30, linked at position 1.
		Rows.insert(WorkoutContentProvider.CONTENT_URI_TIP, "tip_id", 30, "tip_name", "Lean", "tip_descr", "",
				"tip_steps", "", "uri_icon", "", "uri_photo", "/photos/photo_dips.jpg", "uri_video", "/videos/video_dips.mp4");
		Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, "tip_id", 30, "exercise_id", 30, "tip_position", 1);
		PausedExecutorService executor = new PausedExecutorService();
		// With the executor paused, each AsyncTask waits until runAll, so every fetch runs to its
		// end without waitFor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class);
		intent.putExtra("id_exercise", "30");
		intent.putExtra("name_exercise", "Dips");
		intent.putExtra("descr_exercise", "");
		intent.putExtra("angle_targeted", "");
		intent.putExtra("muscle_targeted", "CHEST");
		ExerciseActivity exo = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
		// runAll runs the photo fetch started during setup, and idling the main looper delivers
		// its outcome before the file check.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(exo.getFilesDir(), "photo_dips.jpg").exists());

		ListView tips = exo.getListView();
		// Opens tip 30, the list's only row; its play icon then queues the video fetch, which the
		// next runAll runs.
		tips.getAdapter().getView(0, null, tips).performClick();
		exo.findViewById(R.id.ic_play_tip_details).performClick();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(exo.getFilesDir(), "video_dips.mp4").exists());
		// Stops the paused executor once its tasks have run.
		executor.shutdown();
	}
}
