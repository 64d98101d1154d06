/*
 * Exercises the detail screen of one day's workout. Sets done that day are listed grouped under
 * their exercise, and a menu item switches the list to an edit mode where each row can be deleted.
 * Back either leaves edit mode or, once no set remains for the day, closes the screen after
 * removing that day's workout record. Storage checks go through the content provider, with a
 * selection on set and date.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
public class PerformancesDetailsActivityTest {

	/**
	 * Counts done-set rows for one set on one date; the date filter is what shows that a deletion
	 * touches only the viewed day.
	 */
	private static int setsDone(String setId, String date) {
		return Rows.count(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "set_id = ? AND execution_date = ?", setId, date);
	}

	@Test
	public void deletingASetPerformanceKeepsItsOtherDatesAndAnEmptiedDayIsRemoved() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String falseFlag = context.getString(R.string.is_proworkout_false);
		Rows.setUp();
		Rows.workout(501, "Push day", 1, "proworkout_position", 0);
		Rows.workoutDone(501, "2024-03-01", "2024-03-05");
		Rows.exercise(11, "bench press", "exercise_angle", "INCLINE");
		Rows.set(9001, 11, 501, 1, 10, 20);
		Rows.set(9002, 11, 501, 2, 10, 20);
		// Two sets are done on the viewed day, and set 9001 again on the other day; that second
		// record must survive deleting set 9001 from this screen.
		Rows.setDone(9001, "2024-03-01", 10, 22.5);
		Rows.setDone(9002, "2024-03-01", 1, 22.5);
		Rows.setDone(9001, "2024-03-05", 12, 22.5);

		// As PerformancesActivity opens the day.
		Intent intent = new Intent(context, PerformancesDetailsActivity.class);
		intent.putExtra("name_workout", "Push day");
		intent.putExtra("id_workout", "501");
		intent.putExtra("is_proworkout", falseFlag);
		intent.putExtra("date_workout", "2024-03-01");
		PerformancesDetailsActivity details = Robolectric.buildActivity(PerformancesDetailsActivity.class, intent)
				.setup().get();
		final ListView list = details.getListView();
		// The adapter is set only once the query returns, so the null check keeps the poll from
		// throwing before then; only the viewed day's two sets appear.
		TestUtil.waitFor("sets of the day listed", 5000,
				() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Push day", details.getTitle().toString());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("bench press", text(first, R.id.exercise_name));
		// The stored angle INCLINE is shown as Incline, and the icon label BP is made from the
		// initials of bench press.
		assertEquals("Incline", text(first, R.id.exercise_angle));
		assertEquals("BP", text(first, R.id.ic_exercise_perso));
		assertEquals("1.", text(first, R.id.set_position));
		// Repetitions and weight form one line; the second row has 1 repetition, so its unit is
		// REP rather than REPS.
		assertEquals("10 REPS X 22.5KG", text(first, R.id.set_format));
		View second = list.getAdapter().getView(1, null, list);
		// The second set belongs to the same exercise, so its exercise header is hidden and only
		// the first row of a group shows it.
		assertEquals(View.GONE, second.findViewById(R.id.header_exercise).getVisibility());
		assertEquals("1 REP X 22.5KG", text(second, R.id.set_format));

		shadowOf(details).clickMenuItem(R.id.menu_delete_perf);
		// Edit mode redraws the same rows, now with ic_delete visible on each.
		TestUtil.waitFor("list in edit mode", 5000, () -> list.getAdapter().getCount() == 2);
		View editable = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, editable.findViewById(R.id.ic_delete).getVisibility());
		editable.findViewById(R.id.ic_delete).performClick();
		// The delete removes set 9001 only for the viewed date; the same set on the other day and
		// set 9002 on this day are kept.
		TestUtil.waitFor("set 9001 deleted on 2024-03-01", 5000, () -> setsDone("9001", "2024-03-01") == 0);
		assertEquals(1, setsDone("9001", "2024-03-05"));
		assertEquals(1, setsDone("9002", "2024-03-01"));

		// A set is still done that day: Back leaves edit mode and the screen stays.
		details.onBackPressed();
		// One set is still recorded for the day, so Back only leaves edit mode.
		assertFalse(details.isFinishing());
		TestUtil.waitFor("one set left", 5000, () -> list.getAdapter().getCount() == 1);

		// Deleting the last one and leaving removes that day's workout record only.
		shadowOf(details).clickMenuItem(R.id.menu_delete_perf);
		TestUtil.waitFor("list in edit mode again", 5000, () -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ic_delete).performClick();
		TestUtil.waitFor("set 9002 deleted", 5000, () -> setsDone("9002", "2024-03-01") == 0);
		details.onBackPressed();
		// With no set left for the day, Back finishes the screen and deletes that date's
		// workout-done row; the row for the other date of the same workout is kept.
		assertTrue(details.isFinishing());
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "execution_date = ?", "2024-03-01"));
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "execution_date = ?", "2024-03-05"));
	}
}
