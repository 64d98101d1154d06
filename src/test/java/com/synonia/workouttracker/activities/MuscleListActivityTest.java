package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MuscleListActivityTest {

	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.muscle_name)).getText()
				.toString();
	}

	@Test
	public void insertsTheTestMusclesAndDeletesTheTappedOne() throws Exception {
		Rows.setUp();
		// Opened from the list screens' menu_musclelist, with no extras.
		MuscleListActivity muscles = Robolectric.buildActivity(MuscleListActivity.class).setup().get();
		final ListView list = muscles.getListView();

		shadowOf(muscles).clickMenuItem(R.id.menu_insert);
		TestUtil.waitFor("two muscles listed", 5000, () -> list.getAdapter().getCount() == 2);
		assertEquals("Chest", name(list, 0));
		assertEquals("Involved in pushing motions",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.muscle_descr)).getText()
						.toString());

		shadowOf(list).performItemClick(0);
		shadowOf(muscles).clickMenuItem(R.id.menu_delete);
		TestUtil.waitFor("one muscle left", 5000, () -> list.getAdapter().getCount() == 1);
		assertEquals("Back", name(list, 0));
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_MUSCLE, null));
	}
}
