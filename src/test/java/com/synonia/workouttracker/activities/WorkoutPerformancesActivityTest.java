package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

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
		Robolectric.setupContentProvider(WorkoutContentProvider.class,
				"com.synonia.workouttracker.contentproviders");
		String[] names = { "Bench press", "Curl" };
		for (int i = 0; i < names.length; i++) {
			ContentValues v = new ContentValues();
			v.put("exercise_id", i + 1);
			v.put("exercise_name", names[i]);
			v.put("exercise_descr", "");
			v.put("uri_icon_exercise", "");
			v.put("uri_photo_exercise", "");
			v.put("uri_video", "");
			v.put("exercise_angle", "");
			v.put("isolation_level", 1);
			v.put("execution_complexity", 1);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, v);
		}
		ArrayList<WorkoutTrackerActivity.ParcelableFloat> completion = new ArrayList<WorkoutTrackerActivity.ParcelableFloat>();
		completion.add(new WorkoutTrackerActivity.ParcelableFloat(100));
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
		assertEquals("Monday", ((TextView) a.findViewById(R.id.titleTV)).getText().toString());
		assertEquals("83 %", ((TextView) a.findViewById(R.id.completion_value)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.list_completion);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Curl", ((TextView) row.findViewById(R.id.exercise_name)).getText().toString());
		assertEquals("67 %", ((TextView) row.findViewById(R.id.exercise_completion)).getText().toString());
	}
}
