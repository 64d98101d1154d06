/*
 * Starts WorkoutPerformancesActivity from an Intent holding per-exercise completion values,
 * matching exercise ids and a workout name, then checks the title, the average and an exercise
 * row. Rows.setUp and two exercises give the names the rows show. The test lists ids in the same
 * order as the completion values, with Curl second, and its row reads the second value.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPerformancesActivityTest {

	@Test
	public void pastWorkoutSummaryShows() {
		Rows.setUp();
		Rows.exercise(1, "Bench press");
		Rows.exercise(2, "Curl");
		ArrayList<WorkoutTrackerActivity.ParcelableFloat> completion = new ArrayList<WorkoutTrackerActivity.ParcelableFloat>();
		completion.add(new WorkoutTrackerActivity.ParcelableFloat(100));
		// 66.6 shows rounded as "67 %" in the Curl row.
		completion.add(new WorkoutTrackerActivity.ParcelableFloat(66.6f));
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("1");
		ids.add("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutPerformancesActivity.class);
		intent.putParcelableArrayListExtra("exerciseCompletion", completion);
		intent.putStringArrayListExtra("exerciseIdInWorkout", ids);
		intent.putExtra("workout_name", "Monday");

		WorkoutPerformancesActivity a = Robolectric.buildActivity(WorkoutPerformancesActivity.class, intent)
				.setup().get();
		assertEquals("Performances", a.getTitle().toString());
		assertEquals("Monday", text(a, R.id.titleTV));
		// The average of 100 and 66.6 is 83.3, shown as "83 %".
		assertEquals("83 %", text(a, R.id.completion_value));
		ListView list = (ListView) a.findViewById(R.id.list_completion);
		// After setup both rows already exist as children, without the manual layout the tracking
		// test needs.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Curl", text(row, R.id.exercise_name));
		assertEquals("67 %", text(row, R.id.exercise_completion));
	}
}
