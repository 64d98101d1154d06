/*
 * Robolectric test of the set list screen for one exercise of one workout. It seeds the database
 * through Rows and opens the screen on an empty list, then inserts test sets from the menu. It
 * reopens the screen to check the listed rows and the menu link to the muscle list. Each opening
 * goes through open, so every instance reads the same string extras.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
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
public class ExerciseSetListActivityTest {

	/**
	 * setup runs create, start, resume and visible, so the list and the options menu exist before
	 * the test clicks anything.
	 */
	private static ExerciseSetListActivity open(Context context) {
		// As WorkoutListDetailsActivity opens it; the test rows are exercise 1 of workout 2.
		Intent intent = new Intent(context, ExerciseSetListActivity.class);
		intent.putExtra("workout_id", "2");
		intent.putExtra("exercise_id", "1");
		return Robolectric.buildActivity(ExerciseSetListActivity.class, intent).setup().get();
	}

	@Test
	public void insertedTestSetsAreWrittenAndListedByPosition() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Rows.setUp();
		ExerciseSetListActivity empty = open(context);
		// The insert item must add exactly three set rows for this pair; the count filters on both
		// ids, so sets of other exercises or workouts are not counted.
		shadowOf(empty).clickMenuItem(R.id.menu_insert);
		assertEquals(3, Rows.count(WorkoutContentProvider.CONTENT_URI_SET, "workout_id = ? AND exercise_id = ?", "2", "1"));

		// A new instance loads the rows that are now stored; the first instance's list is never
		// read.
		ExerciseSetListActivity sets = open(context);
		final ListView list = sets.getListView();
		// Rows arrive after the screen is built, so the test polls for up to 5000 ms until the
		// adapter holds three rows before reading any of them.
		TestUtil.waitFor("three sets listed", 5000, () -> list.getAdapter().getCount() == 3);
		// getView with a null convertView inflates a fresh row for position 0, so the text checks
		// read the adapter's binding and not on-screen children.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(first, R.id.set_position));
		assertEquals("8 repetitions with 0kg", text(first, R.id.set_format));
		assertEquals("60 seconds rest", text(first, R.id.set_rest_format));
		// The third row (index 2) shows 80 seconds where the first shows 60, so each set's rest
		// comes from its own row.
		assertEquals("80 seconds rest", text(list.getAdapter().getView(2, null, list), R.id.set_rest_format));

		// The test only checks the class of the next started intent; the muscle list activity
		// itself is never run.
		shadowOf(sets).clickMenuItem(R.id.menu_musclelist);
		assertEquals(MuscleListActivity.class.getName(),
				shadowOf(sets).getNextStartedActivity().getComponent().getClassName());
	}
}
