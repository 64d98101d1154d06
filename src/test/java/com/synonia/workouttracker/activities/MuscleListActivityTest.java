/*
 * Drives MuscleListActivity through its menu under Robolectric and checks the muscle content
 * provider directly. The first test clears the tables with Rows.setUp, inserts the sample muscles
 * from the menu, and waits for the list to reach two rows, since it fills asynchronously. It then
 * selects one row and deletes it. The second test inserts its own rows and calls update and delete
 * on a muscle URI ending in an id, passing a selection that names both muscles.
 */
package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MuscleListActivityTest {

	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so it works
	 * whether or not the row is on screen; it assumes the row layout has a TextView with id
	 * muscle_name.
	 */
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
		// The list fills after an asynchronous query, so the count is polled for up to 5000 ms;
		// menu_insert must add exactly two muscles, with Chest in position 0.
		TestUtil.waitFor("two muscles listed", 5000, () -> list.getAdapter().getCount() == 2);
		assertEquals("Chest", name(list, 0));
		assertEquals("Involved in pushing motions",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.muscle_descr)).getText()
						.toString());

		// Delete before any row is tapped removes nothing, and the list stays shown
		shadowOf(muscles).clickMenuItem(R.id.menu_delete);
		assertEquals(2, list.getAdapter().getCount());

		// Selecting row 0 (Chest) gives the next delete its target. Afterwards the one row left
		// must be Back, and the provider itself must hold one muscle, so the delete reached
		// storage and not only the adapter.
		shadowOf(list).performItemClick(0);
		shadowOf(muscles).clickMenuItem(R.id.menu_delete);
		TestUtil.waitFor("one muscle left", 5000, () -> list.getAdapter().getCount() == 1);
		assertEquals("Back", name(list, 0));
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_MUSCLE, null));
	}

	@Test
	public void aMusclesUriWithASelectionChangesOnlyThatMuscle() {
		Rows.setUp();
		for (String name : new String[] { "Chest", "Back" }) {
			Rows.insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_id", 1, "muscle_name", name,
					"muscle_descr", "", "id_tip_muscle", 0, "uri_photo", "");
		}
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri chest = Uri.parse(WorkoutContentProvider.CONTENT_URI_MUSCLE + "/1");
		String[] both = { "Chest", "Back" };
		ContentValues values = new ContentValues();
		values.put("muscle_descr", "pushing");
		// The selection alone would match both names, yet the test expects one row changed, Back's
		// description still empty, and Back as the only row after the delete, so the id in the URI
		// must narrow the operation.
		assertEquals(1, resolver.update(chest, values, "muscle_name = ? OR muscle_name = ?", both));
		assertEquals("", Rows.value(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_descr", "muscle_name = ?", "Back"));
		assertEquals(1, resolver.delete(chest, "muscle_name = ? OR muscle_name = ?", both));
		assertEquals("Back", Rows.value(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_name", null));
	}
}
