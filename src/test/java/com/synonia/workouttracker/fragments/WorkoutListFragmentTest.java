/*
 * Drives HomeActivity's workouts page. launchWithMondayAndTuesday seeds Monday (13), holding squat
 * then bench press, and an empty Tuesday (14), then launchAgain opens the page. Tests tap rows,
 * menu items and action-mode buttons, drag rows of ClassicDragDropListView with touch events, and
 * read results back through workoutColumn and exerciseIds, which query the provider. home and page
 * are set again by each launchAgain. The sync test checks records through ParseStandIn online, and
 * checks that offline changes stay queued until a relaunch sends them.
 */
package com.synonia.workouttracker.fragments;

import static com.synonia.workouttracker.ParseStandIn.json;
import static com.synonia.workouttracker.TestUtil.rowWithText;
import static com.synonia.workouttracker.TestUtil.text;
import static com.synonia.workouttracker.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.activities.SelectExerciseWorkoutActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.util.ClassicDragDropListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Workouts page of HomeActivity: list, open, create, edit and organise my workouts. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutListFragmentTest {

	/**
	 * Set by each launchAgain. No controller is kept, so these activities are never destroyed.
	 */
	private HomeActivity home;
	private WorkoutListFragment page;

	@Test
	public void listsMyWorkoutsAndOpensOne() throws Exception {
		launchWithMondayAndTuesday();
		ListView list = page.getListView();
		// Tuesday is listed above Monday, and a count of zero takes the singular "0 Exercise".
		assertEquals("Tuesday", text(list.getChildAt(0), R.id.workout_name));
		assertEquals("0 Exercise", text(list.getChildAt(0), R.id.number_exercises));
		assertEquals("2 Exercises", text(list.getChildAt(1), R.id.number_exercises));

		// Row 1 is Monday, which has two exercises.
		openWorkout(1, 2);
		assertEquals("Monday", text(page.createdView, R.id.workout_name));
		// Squat comes first because it was linked at position 1.
		assertEquals("squat", text(list.getChildAt(0), R.id.exercise_name));
		assertEquals("bench press", text(list.getChildAt(1), R.id.exercise_name));
	}

	@Test
	public void createsAWorkoutAndNamesItAnUnnamedEmptyOneIsDropped() throws Exception {
		launchWithMondayAndTuesday();
		shadowOf(home).clickMenuItem(R.id.menu_add_workout);
		// The test expects the new workout to take id 15, one past the highest seeded id.
		waitFor("new workout 15", 5000, () -> workoutColumn("15", "workout_name") != null);
		waitFor("name field", 5000, () -> nameField().getVisibility() == View.VISIBLE);
		assertEquals("", nameField().getText().toString());
		nameField().setText("Leg day");
		// Closing the action mode is what saves the typed name.
		closeActionMode();
		waitFor("name saved", 5000, () -> "Leg day".equals(workoutColumn("15", "workout_name")));
		assertEquals("5", workoutColumn("15", "workout_priority"));
		assertEquals("Leg day", text(page.createdView, R.id.workout_name));

		// The organise mode's add button creates one too; left unnamed and empty, it is dropped
		home.onBackPressed();
		shadowOf(home).clickMenuItem(R.id.menu_organize_workout);
		clickActionModeItem(home.getString(R.string.menu_add_workout));
		waitFor("new workout 16", 5000, () -> workoutColumn("16", "workout_name") != null);
		waitFor("name field again", 5000, () -> nameField().getVisibility() == View.VISIBLE);
		closeActionMode();
		// Left unnamed and with no exercises, the workout's row is deleted once the editor closes.
		waitFor("unnamed workout dropped", 5000, () -> workoutColumn("16", "workout_name") == null);
	}

	@Test
	public void editsAWorkoutRenameReorderRemoveAndAddExercises() throws Exception {
		launchWithMondayAndTuesday();
		Rows.exercise(3, "deadlift", "exercise_angle", "FLAT");
		Rows.exercise(4, "curl", "exercise_angle", "FLAT");
		Rows.link(13, 3, 3);
		// a pro workout of the same id holding the same exercise keeps its own position
		Rows.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "workout_id", 13, "exercise_id", 1,
				"is_proworkout", "is_proworkout_true", "exercise_position", 7);
		openWorkout(1, 3);

		shadowOf(home).clickMenuItem(R.id.menu_edit_workout);
		// The starting order is squat, bench press, deadlift. Dragging the first over the second
		// gives bench press, squat, deadlift, and deleting the third leaves exercise ids 1 then 2.
		dragDownAndDeleteThird(R.id.exercise_name, "bench press");
		nameField().setText("Monday heavy");
		closeActionMode();
		waitFor("saved", 5000, () -> "Monday heavy".equals(workoutColumn("13", "workout_name")));
		assertEquals(Arrays.asList("1", "2"), exerciseIds("13"));
		assertEquals("7", Rows.value(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "exercise_position",
				"workout_id = ? AND is_proworkout = ? ", "13", "is_proworkout_true"));

		// Exercises picked in SelectExerciseWorkoutActivity come after the ones in place
		shadowOf(home).clickMenuItem(R.id.menu_add_exercise_to_workout);
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectExerciseWorkoutActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("13", pick.getStringExtra("id_workout"));
		Activity select = Robolectric.buildActivity(SelectExerciseWorkoutActivity.class, pick).setup().get();
		final ListView choices = ((SelectExerciseWorkoutActivity) select).getListView();
		// The four seeded exercises are listed, and the counter starts at the two already in the
		// workout.
		waitFor("exercise choices", 5000, () -> choices.getChildCount() == 4);
		assertEquals("2 Exercises", text(select.getWindow().getDecorView(), R.id.text_selected_item));
		rowWithText(choices, R.id.exercise_name, "curl").performClick();
		select.findViewById(R.id.button_validate).performClick();
		// Validation saves the selection and then finishes; isFinishing is polled because the save
		// completes asynchronously.
		waitFor("selection saved", 5000, select::isFinishing);
		// Curl is appended after the two exercises in place.
		assertEquals(Arrays.asList("1", "2", "4"), exerciseIds("13"));

		// The picker's result is handed to home by hand so the page reloads its exercises.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		final ListView list = page.getListView();
		waitFor("three exercises", 5000, () -> list.getChildCount() == 3);
		assertEquals("curl", text(list.getChildAt(2), R.id.exercise_name));
	}

	@Test
	public void editingAWorkoutWithHistoryArchivesItAndEditsACopy() throws Exception {
		launchWithMondayAndTuesday();
		// A done record gives Monday history, so editing it must not change it in place.
		Rows.workoutDone(13, "2024-01-02");
		openWorkout(1, 2);
		shadowOf(home).clickMenuItem(R.id.menu_edit_workout);
		nameField().setText("Monday new");
		closeActionMode();
		// the copy's links come after its name; the editor closes once all is saved
		waitFor("copy made", 5000, () -> "Monday new".equals(workoutColumn("15", "workout_name"))
				&& home.findViewById(R.id.dragdrop_listview).getVisibility() == View.GONE);
		// The original is kept under an archived category with its old name, while the copy gets
		// id 15, the user category and the same exercise order, and becomes the selected workout.
		assertEquals("workout_category_performances_deleted", workoutColumn("13", "workout_category"));
		assertEquals("Monday", workoutColumn("13", "workout_name"));
		assertEquals("workout_category_user", workoutColumn("15", "workout_category"));
		assertEquals(Arrays.asList("2", "1"), exerciseIds("15"));
		assertEquals("15", page.getIdSelectedWorkout());
	}

	@Test
	public void organisesWorkoutsAndDeletesOneAWorkoutWithHistoryIsArchived() throws Exception {
		launchWithMondayAndTuesday();
		// A third workout with history, so deleting it archives it instead of removing it.
		Rows.workout(15, "Wednesday", 1);
		Rows.workoutDone(15, "2024-01-02");
		final ListView list = page.getListView();
		waitFor("three workouts", 5000, () -> list.getChildCount() == 3);

		shadowOf(home).clickMenuItem(R.id.menu_organize_workout);
		// The list shows Tuesday, Monday, Wednesday. The drag puts Monday on top, and deleting the
		// third row removes Wednesday.
		dragDownAndDeleteThird(R.id.workout_name, "Monday");
		closeActionMode();
		waitFor("archived", 5000, () -> "workout_category_performances_deleted"
				.equals(workoutColumn("15", "workout_category")));
		// The row on top gets the higher priority: Monday 3, Tuesday 2.
		assertEquals("3", workoutColumn("13", "workout_priority"));
		assertEquals("2", workoutColumn("14", "workout_priority"));
		// The page is hidden while it reloads, so the wait needs it visible, with two rows and
		// Monday first.
		waitFor("reordered list", 5000, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2
				&& "Monday".equals(text(list.getChildAt(0), R.id.workout_name)));

		// A long press asks DialogCoachDeleteWorkout; a workout without history is deleted with its links
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
		waitFor("Monday deleted", 5000, () -> workoutColumn("13", "workout_name") == null);
		// Deleting a workout without history also deletes its exercise links.
		assertEquals(0, exerciseIds("13").size());
		waitFor("one workout left", 5000, () -> list.getChildCount() == 1);
	}

	@Test
	public void workoutChangesReachParseOrWaitOfflineForTheNextLaunch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String userId = ParseStandIn.newAccount(app, true);
		// The finally block signs out even when an assertion fails.
		try {
			launchWithMondayAndTuesday();
			openWorkout(1, 2);
			rename("Monday sync");
			waitForParse(userId, "Monday sync");
			// The workout's exercise links are uploaded too, one record per link position.
			ParseStandIn.waitForOne("WorkoutExo", json("userId", userId, "workoutId", "13", "positionExercise", "2"));

			// Offline the change is queued, and the next launch sends it
			TestUtil.setOnline(false);
			rename("Monday offline");
			// Offline, the rename becomes a queued PARSE_update_workout row for workout 13.
			waitFor("queued", 5000, () -> queued() != 0);
			// Parse still holds the name from before going offline.
			assertEquals("Monday sync", ParseStandIn.find("Workout", json("userId", userId, "workoutId", "13"))
					.getJSONObject(0).getString("workoutName"));
			TestUtil.setOnline(true);
			// The relaunch sends the queued rename and clears the queue.
			launchAgain();
			waitForParse(userId, "Monday offline");
			waitFor("queue emptied", 5000, () -> queued() == 0);

			// Deleting the workout deletes it on Parse (saving raised it to the top)
			openWorkout(0, 2);
			shadowOf(home).clickMenuItem(R.id.menu_delete_workout);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
			waitFor("deleted on Parse", 20000, () -> ParseStandIn.find("Workout",
					json("userId", userId, "workoutId", "13")).length() == 0);
			// The workout's link records are deleted on Parse as well.
			assertEquals(0, ParseStandIn.find("WorkoutExo", json("userId", userId, "workoutId", "13")).length());
		} finally {
			ParseStandIn.logOut(app);
		}
	}

	private void rename(String name) throws Exception {
		// Opens the editor on the workout already open; rename waits only for the local save.
		shadowOf(home).clickMenuItem(R.id.menu_edit_workout);
		nameField().setText(name);
		closeActionMode();
		waitFor("name saved", 5000, () -> name.equals(workoutColumn("13", "workout_name")));
	}

	private static void waitForParse(final String userId, final String name) throws Exception {
		// Passes only when exactly one record holds the name, so an upload that added a duplicate
		// record would keep waiting.
		waitFor("Parse workout " + name, 20000, () -> {
			JSONArray rows = ParseStandIn.find("Workout", json("userId", userId, "workoutId", "13"));
			return rows.length() == 1 && name.equals(rows.getJSONObject(0).getString("workoutName"));
		});
	}

	private void launchWithMondayAndTuesday() throws Exception {
		Rows.setUp();
		Rows.workout(13, "Monday", 2);
		Rows.workout(14, "Tuesday", 3);
		Rows.exercise(1, "bench press", "exercise_angle", "FLAT");
		Rows.exercise(2, "squat", "exercise_angle", "FLAT");
		Rows.link(13, 2, 1);
		// Squat is linked at position 1 and bench press at position 2, so squat lists first.
		Rows.link(13, 1, 2);
		launchAgain();
	}

	/** Launches HomeActivity on the rows in place and shows the workouts page. */
	private void launchAgain() throws Exception {
		home = TestUtil.launchHome().get();
		home.findViewById(R.id.switch_workoutList).performClick();
		page = TestUtil.fragment(home, WorkoutListFragment.class);
		final ListView list = page.getListView();
		// Both workouts must be listed before tests tap rows by position.
		waitFor("workout rows", 5000, () -> list.getChildCount() == 2);
	}

	/** Taps the workout row at the given place and waits for its exercises. */
	private void openWorkout(int row, final int exercises) throws Exception {
		final ListView list = page.getListView();
		list.getChildAt(row).performClick();
		// The exercise_name check tells exercise rows from workout rows, since Monday's two
		// exercises give the same child count as the two workouts.
		waitFor("exercise rows", 5000, () -> list.getChildCount() == exercises
				&& list.getChildAt(0).findViewById(R.id.exercise_name) != null);
	}

	private EditText nameField() {
		return (EditText) home.findViewById(R.id.edittext_workout_name);
	}

	/** Taps the action mode's done button, as the user leaves the editor. */
	private void closeActionMode() {
		// The close button belongs to the framework's action mode layout, so its id is looked up
		// by name among Android's own resources.
		int done = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		home.getWindow().getDecorView().findViewById(done).performClick();
	}

	/** Taps the action mode's button with the given title. */
	private void clickActionModeItem(String title) {
		View button = viewWithText(home.getWindow().getDecorView(), title);
		if (button == null) {
			throw new AssertionError("no action mode button " + title);
		}
		button.performClick();
	}

	private static View viewWithText(View view, String text) {
		// A match is either the content description, used by action items shown as icons, or a
		// TextView's text. String.valueOf turns a missing description into the text "null".
		if (text.contentEquals(String.valueOf(view.getContentDescription()))
				|| (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
			return view;
		}
		// Searches depth-first and returns the first match.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** In the drag and drop list of three rows: drags the first over the second, checks the new first, deletes the third. */
	private void dragDownAndDeleteThird(int nameId, String newFirst) throws Exception {
		final ClassicDragDropListView dragList = (ClassicDragDropListView) home.findViewById(R.id.dragdrop_listview);
		waitFor("drag rows", 5000, () -> dragList.getChildCount() == 3);
		drag(dragList, 0, 1);
		assertEquals(newFirst, text(dragList.getChildAt(0), nameId));
		dragList.getChildAt(2).findViewById(R.id.ic_delete).performClick();
		// The adapter count, not the child count, confirms the removal.
		waitFor("third row removed", 5000, () -> dragList.getAdapter().getCount() == 2);
	}

	/** Presses a row, moves over another row and lifts. */
	private static void drag(ListView list, int from, int to) {
		long t = SystemClock.uptimeMillis();
		// Every event uses the list's horizontal centre, with a y set to the centre of the row
		// concerned.
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, centre(list, from), 0));
		// The move comes 50 ms after the press and the release 100 ms after, all with the same
		// down time, so the list reads them as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, centre(list, to), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, centre(list, to), 0));
		// Idling runs the work the drop posted before the caller reads the rows.
		TestUtil.idle(0);
	}

	private static float centre(ListView list, int row) {
		View child = list.getChildAt(row);
		// A row spanning 100 to 200 gives 150.
		return (child.getTop() + child.getBottom()) / 2f;
	}

	private static int queued() {
		// Counts the queued workout updates for workout 13.
		return Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id = ? AND action_type = ? ", "13",
				"PARSE_update_workout");
	}

	/** One column of the user workout's row, or null when the row is gone. */
	private static String workoutColumn(String workoutId, String column) {
		// Only the user workout's row is read, never a pro workout of the same id.
		return Rows.value(WorkoutContentProvider.CONTENT_URI_WORKOUT, column, "workout_id = ? AND is_proworkout = ? ",
				workoutId, "is_proworkout_false");
	}

	/** Exercise ids of the user workout's links, by position. */
	private static List<String> exerciseIds(String workoutId) {
		List<String> ids = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, null, "workout_id = ? AND is_proworkout = ? ",
				new String[] { workoutId, "is_proworkout_false" }, "CAST(exercise_position AS INTEGER) ASC");
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("exercise_id")));
		}
		c.close();
		return ids;
	}

	@Test
	public void aMusclesExercisesToPickAreGroupedByAngle() throws Exception {
		Rows.setUp();
		Rows.insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_id", 1, "muscle_name", "CHEST",
				"muscle_descr", "", "id_tip_muscle", 0, "uri_photo", "");
		// Ids 1 to 3 in this order: dips INCLINE, fly FLAT, press INCLINE, all linked to the one
		// muscle.
		String[][] exercises = { { "dips", "INCLINE" }, { "fly", "FLAT" }, { "press", "INCLINE" } };
		for (int i = 0; i < exercises.length; i++) {
			Rows.exercise(i + 1, exercises[i][0], "exercise_angle", exercises[i][1]);
			Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id", i + 1, "muscle_id", 1);
		}
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectExerciseWorkoutActivity.class)
				.putExtra("id_workout", "13");
		SelectExerciseWorkoutActivity select = Robolectric.buildActivity(SelectExerciseWorkoutActivity.class, pick)
				.setup().get();
		// Choosing from the navigation list loads the seeded muscle's exercises, which the wait
		// below expects.
		select.onNavigationItemSelected(1, 1);
		final ListView choices = select.getListView();
		waitFor("the muscle's exercises", 5000, () -> choices.getChildCount() == 3
				&& choices.getChildAt(0).findViewById(R.id.header_muscle_angle) != null);
		// FLAT comes first, then the two INCLINE exercises under one header, so the last row hides
		// its own.
		assertEquals("FLAT", text(choices.getChildAt(0), R.id.header_muscle_angle));
		assertEquals("INCLINE", text(choices.getChildAt(1), R.id.header_muscle_angle));
		assertEquals(View.GONE, choices.getChildAt(2).findViewById(R.id.header_muscle_angle).getVisibility());
	}

	@Test
	public void editorsTakeTheRowsNotYetOnScreen() throws Exception {
		launchWithMondayAndTuesday();
		// Adds twelve workouts and twelve exercises linked to Monday at positions 3 to 14, for
		// fourteen of each.
		for (int i = 3; i <= 14; i++) {
			Rows.workout(i + 20, "Workout " + i, 1);
			Rows.exercise(i, "exercise " + i, "exercise_angle", "FLAT");
			Rows.link(13, i, i);
		}
		final ListView list = page.getListView();
		// The adapter count is used because not all fourteen rows need be laid out as children.
		waitFor("fourteen workouts", 5000, () -> list.getAdapter().getCount() == 14);
		list.getChildAt(1).performClick();
		waitFor("fourteen exercises", 5000, () -> list.getAdapter().getCount() == 14
				&& list.getChildAt(0).findViewById(R.id.exercise_name) != null);
		shadowOf(home).clickMenuItem(R.id.menu_edit_workout);
		final ListView dragList = (ListView) home.findViewById(R.id.dragdrop_listview);
		// The editor's adapter holds all fourteen exercises, including those not yet shown on
		// screen.
		assertEquals(14, dragList.getAdapter().getCount());
		closeActionMode();
		waitFor("editor closed", 5000, () -> dragList.getVisibility() == View.GONE);

		home.onBackPressed();
		waitFor("workouts again", 5000, () -> list.getAdapter().getCount() == 14
				&& list.getChildAt(0).findViewById(R.id.workout_name) != null);
		shadowOf(home).clickMenuItem(R.id.menu_organize_workout);
		// The organise mode likewise takes all fourteen workouts.
		assertEquals(14, dragList.getAdapter().getCount());
	}
}
