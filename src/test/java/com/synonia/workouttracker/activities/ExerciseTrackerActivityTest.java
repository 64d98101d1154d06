package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
		assertTrue(new File(app.getFilesDir(), "photo_bench_press.jpg").length() > 0);
		shadowOf(a).clickMenuItem(R.id.menu_coach);
		assertEquals(app.getString(R.string.exercise_descr_bench_press), TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();

		a.findViewById(R.id.switch_tips).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.framelayout_set_data).getVisibility());
		final ListView tips = (ListView) a.findViewById(android.R.id.list);
		TestUtil.waitFor("tips", 10000, () -> tips.getChildCount() == 2);
		View row = tips.getChildAt(1);
		assertEquals(app.getString(R.string.tip4_name_bench_press),
				text(row, R.id.tip_name));
		row.performClick();
		TestUtil.waitFor("tip video", 20000, () -> !Rows.value(WorkoutContentProvider.CONTENT_URI_TIP,
				"uri_video", "tip_id = ?", "4").contains("/videos/"));
		File local = new File(Rows.value(WorkoutContentProvider.CONTENT_URI_TIP, "uri_video", "tip_id = ?", "4"));
		assertEquals(new File(app.getFilesDir(), "video_bench_press_tip1.mp4"), local);
		assertTrue(local.length() > 0);
		TestUtil.waitFor("tip playing", 5000, () -> local.getPath().equals(a.getVideoUri()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.exercise_video).getVisibility());

		// On the tips page the coach tells the selected tip
		shadowOf(a).clickMenuItem(R.id.menu_coach);
		assertEquals(app.getString(R.string.tip4_descr_bench_press), TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();
		controller.pause().stop().destroy();
	}
}
