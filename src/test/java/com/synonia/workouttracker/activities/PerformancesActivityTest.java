/*
 * Checks PerformancesActivity against rows written by Rows: one workout done on two dates must
 * show as two rows, newest first. Tapping a row must start PerformancesDetailsActivity with the
 * string extras that screen reads. The navigation drawer must start another screen and finish this
 * one.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerformancesActivityTest {

	@Test
	public void drawerPerformancesListsWorkoutsDoneByDateAndOpensThatDay() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Rows.setUp();
		Rows.workout(501, "Push day", 1, "proworkout_position", 0);
		Rows.workoutDone(501, "2024-03-01", "2024-03-05");

		// Drawer row 1 of HomeActivity starts the screen with no extras.
		PerformancesActivity performances = Robolectric.buildActivity(PerformancesActivity.class,
				new Intent(context, PerformancesActivity.class)).setup().get();
		final ListView list = (ListView) performances.findViewById(R.id.list_performances);
		// Rows load asynchronously, hence the poll; the two rows are the two dates recorded for
		// workout 501.
		TestUtil.waitFor("workouts done listed", 5000, () -> list.getAdapter().getCount() == 2);
		// Position 0 holds the later of the two dates, so the list is sorted by date descending.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("2024-03-05", text(newest, R.id.performance_date));
		assertEquals("Push day", text(newest, R.id.workout_name));

		// Position 1 is the earlier date, which is why date_workout carries that day. id_workout
		// travels as a string, and is_proworkout as the localized text of
		// R.string.is_proworkout_false, so the receiving screen compares against that resource
		// text.
		shadowOf(list).performItemClick(1);
		Intent details = shadowOf(performances).getNextStartedActivity();
		assertEquals(PerformancesDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Push day", details.getStringExtra("name_workout"));
		assertEquals("501", details.getStringExtra("id_workout"));
		assertEquals(context.getString(R.string.is_proworkout_false), details.getStringExtra("is_proworkout"));
		assertEquals("2024-03-01", details.getStringExtra("date_workout"));

		// The same drawer: row 3 opens the Skype screen in its place.
		shadowOf((ListView) performances.findViewById(R.id.left_drawer)).performItemClick(3);
		assertEquals(SkypeActivity.class.getName(),
				shadowOf(performances).getNextStartedActivity().getComponent().getClassName());
		// Choosing a drawer entry finishes the current screen after starting the new one.
		assertTrue(performances.isFinishing());
	}
}
