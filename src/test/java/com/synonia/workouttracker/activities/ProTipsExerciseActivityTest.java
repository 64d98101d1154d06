/*
 * Opens ProTipsExerciseActivity for exercise 9, using the catalogue seeded by Rows.seedCatalogue,
 * and checks the tip list, the details dialog and the video download over FTP. Clicking a tip
 * whose uri_video still points under /videos/ starts a download. On success the tip's uri_video is
 * rewritten to a file in the app's files directory, and the video view replaces the photo. On
 * failure a toast shows and no file is left. Loading and downloading are asynchronous, so the
 * tests poll.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 26: the pro tips of an exercise are listed, and a tip's video comes over FTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ProTipsExerciseActivityTest {

	@Test
	public void tipListShowsAndTipVideoComesOverFtp() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The bench press with tips 1 and 4, as HomeActivity seeds them
		Rows.seedCatalogue();
		Intent intent = new Intent(app, ProTipsExerciseActivity.class);
		// The screen reads these three extras: the main tip id and the exercise id, both as
		// strings, and the name used as its title.
		intent.putExtra("id_main_tip", "1");
		intent.putExtra("id_exercise", "9");
		intent.putExtra("name_exercise", "Bench press");
		final ProTipsExerciseActivity a = Robolectric.buildActivity(ProTipsExerciseActivity.class, intent)
				.setup().get();
		assertEquals("Bench press", a.getTitle().toString());
		// The photo shown at opening keeps the 595:336 shape of the screen width, not a height of 0
		assertTrue(a.findViewById(R.id.exercise_or_tip_photo).getLayoutParams().height > 0);

		final ListView list = (ListView) a.findViewById(android.R.id.list);
		// getChildCount counts laid-out rows, so this waits until both tips are on screen; child 1
		// is tip 4.
		TestUtil.waitFor("tips", 10000, () -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals(app.getString(R.string.tip4_name_bench_press),
				text(row, R.id.tip_name));
		assertEquals(app.getString(R.string.tip4_steps_bench_press),
				text(row, R.id.tip_summary));
		// tip_details opens the coach dialog with the tip's description, which is dismissed before
		// the row itself is clicked.
		row.findViewById(R.id.tip_details).performClick();
		assertEquals(app.getString(R.string.tip4_descr_bench_press), TestUtil.coachText());
		ShadowDialog.getLatestDialog().dismiss();

		// Tip 4's video is on the FTP host: it is fetched and its row rewritten to the local file
		row.performClick();
		// The tip selector is hidden as soon as the row is clicked, before the download completes.
		assertEquals(View.GONE, a.findViewById(R.id.select_tips).getVisibility());
		// The download is complete once uri_video no longer contains /videos/, meaning the row now
		// holds the local path.
		TestUtil.waitFor("tip video", 20000, () -> !Rows.value(WorkoutContentProvider.CONTENT_URI_TIP, "uri_video",
				"tip_id = ?", "4").contains("/videos/"));
		File local = new File(Rows.value(WorkoutContentProvider.CONTENT_URI_TIP, "uri_video", "tip_id = ?", "4"));
		// The file is saved in getFilesDir and must be non-empty.
		assertEquals(new File(app.getFilesDir(), "video_bench_press_tip1.mp4"), local);
		assertTrue(local.length() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_video).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.exercise_or_tip_photo).getVisibility());
		// The selected row is highlighted; tip 1 keeps its server video
		TestUtil.waitFor("highlight", 5000, () -> ((TextView) list.getChildAt(1).findViewById(R.id.tip_name))
				.getCurrentTextColor() == app.getResources().getColor(R.color.yellow_lion));
		// Only the clicked tip is downloaded; tip 1's row keeps its server path.
		assertEquals("/videos/video_bench_press.mp4", Rows.value(WorkoutContentProvider.CONTENT_URI_TIP, "uri_video",
				"tip_id = ?", "1"));
	}

	@Test
	public void failedTipVideoDownloadLeavesNoFile() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Rows.seedCatalogue();
		// Tip 4's video is not on the FTP host
		ContentValues missing = new ContentValues();
		missing.put("uri_video", "/videos/video_missing.mp4");
		// Tip 4's uri_video is changed before the screen opens, so its click below requests a path
		// the FTP host does not have.
		app.getContentResolver().update(WorkoutContentProvider.CONTENT_URI_TIP, missing, "tip_id = ?", new String[] { "4" });
		Intent intent = new Intent(app, ProTipsExerciseActivity.class);
		intent.putExtra("id_main_tip", "1");
		intent.putExtra("id_exercise", "9");
		intent.putExtra("name_exercise", "Bench press");
		ProTipsExerciseActivity a = Robolectric.buildActivity(ProTipsExerciseActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		TestUtil.waitFor("tips", 10000, () -> list.getChildCount() == 2);
		list.getChildAt(1).performClick();
		TestUtil.waitFor("failure", 20000, () -> "Failed to download video".equals(ShadowToast.getTextOfLatestToast()));
		// A failed transfer must leave no file under the name the download would have used, the
		// last segment of the remote path.
		assertFalse(new File(app.getFilesDir(), "video_missing.mp4").exists());
	}
}
