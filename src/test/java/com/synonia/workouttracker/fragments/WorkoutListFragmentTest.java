package com.synonia.workouttracker.fragments;

import static com.synonia.workouttracker.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.activities.SelectExerciseWorkoutActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.util.ClassicDragDropListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Workouts page of HomeActivity: list, open, create, edit and organise my workouts. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutListFragmentTest {

	private ContentResolver cr;
	private HomeActivity home;
	private WorkoutListFragment page;

	@Test
	public void listsMyWorkoutsAndOpensOne() throws Exception {
		launchWithMondayAndTuesday();
		ListView list = page.getListView();
		assertEquals("Tuesday", text(list.getChildAt(0), R.id.workout_name));
		assertEquals("0 Exercise", text(list.getChildAt(0), R.id.number_exercises));
		assertEquals("2 Exercises", text(list.getChildAt(1), R.id.number_exercises));

		openWorkout(1, 2);
		assertEquals("Monday", text(page.createdView, R.id.workout_name));
		assertEquals("squat", text(list.getChildAt(0), R.id.exercise_name));
		assertEquals("bench press", text(list.getChildAt(1), R.id.exercise_name));
	}

	@Test
	public void createsAWorkoutAndNamesItAnUnnamedEmptyOneIsDropped() throws Exception {
		launchWithMondayAndTuesday();
		shadowOf(home).clickMenuItem(R.id.menu_add_workout);
		waitFor("new workout 15", 5000, () -> WorkoutPageTestData.workoutColumn(cr, "15", "workout_name") != null);
		waitFor("name field", 5000, () -> nameField().getVisibility() == View.VISIBLE);
		assertEquals("", nameField().getText().toString());
		nameField().setText("Leg day");
		closeActionMode();
		waitFor("name saved", 5000, () -> "Leg day".equals(WorkoutPageTestData.workoutColumn(cr, "15", "workout_name")));
		assertEquals("5", WorkoutPageTestData.workoutColumn(cr, "15", "workout_priority"));
		assertEquals("Leg day", text(page.createdView, R.id.workout_name));

		// The organise mode's add button creates one too; left unnamed and empty, it is dropped
		home.onBackPressed();
		shadowOf(home).clickMenuItem(R.id.menu_organize_workout);
		clickActionModeItem(home.getString(R.string.menu_add_workout));
		waitFor("new workout 16", 5000, () -> WorkoutPageTestData.workoutColumn(cr, "16", "workout_name") != null);
		waitFor("name field again", 5000, () -> nameField().getVisibility() == View.VISIBLE);
		closeActionMode();
		waitFor("unnamed workout dropped", 5000, () -> WorkoutPageTestData.workoutColumn(cr, "16", "workout_name") == null);
	}

	@Test
	public void editsAWorkoutRenameReorderRemoveAndAddExercises() throws Exception {
		launchWithMondayAndTuesday();
		WorkoutPageTestData.exercise(cr, 3, "deadlift");
		WorkoutPageTestData.exercise(cr, 4, "curl");
		WorkoutPageTestData.link(cr, 13, 3, 3);
		openWorkout(1, 3);

		shadowOf(home).clickMenuItem(R.id.menu_edit_workout);
		final ClassicDragDropListView dragList = (ClassicDragDropListView) home.findViewById(R.id.dragdrop_listview);
		waitFor("drag rows", 5000, () -> dragList.getChildCount() == 3);
		drag(dragList, 0, 1);
		assertEquals("bench press", text(dragList.getChildAt(0), R.id.exercise_name));
		dragList.getChildAt(2).findViewById(R.id.ic_delete).performClick();
		waitFor("deadlift removed", 5000, () -> dragList.getAdapter().getCount() == 2);
		nameField().setText("Monday heavy");
		closeActionMode();
		waitFor("saved", 5000, () -> "Monday heavy".equals(WorkoutPageTestData.workoutColumn(cr, "13", "workout_name")));
		assertEquals(Arrays.asList("1", "2"), WorkoutPageTestData.exerciseIds(cr, "13"));

		// Exercises picked in SelectExerciseWorkoutActivity come after the ones in place
		shadowOf(home).clickMenuItem(R.id.menu_add_exercise_to_workout);
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectExerciseWorkoutActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("13", pick.getStringExtra("id_workout"));
		Activity select = Robolectric.buildActivity(SelectExerciseWorkoutActivity.class, pick).setup().get();
		final ListView choices = ((SelectExerciseWorkoutActivity) select).getListView();
		waitFor("exercise choices", 5000, () -> choices.getChildCount() == 4);
		assertEquals("2 Exercises", text(select.getWindow().getDecorView(), R.id.text_selected_item));
		rowWithText(choices, R.id.exercise_name, "curl").performClick();
		select.findViewById(R.id.button_validate).performClick();
		waitFor("selection saved", 5000, select::isFinishing);
		assertEquals(Arrays.asList("1", "2", "4"), WorkoutPageTestData.exerciseIds(cr, "13"));

		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		final ListView list = page.getListView();
		waitFor("three exercises", 5000, () -> list.getChildCount() == 3);
		assertEquals("curl", text(list.getChildAt(2), R.id.exercise_name));
	}

	@Test
	public void editingAWorkoutWithHistoryArchivesItAndEditsACopy() throws Exception {
		launchWithMondayAndTuesday();
		workoutDone(13);
		openWorkout(1, 2);
		shadowOf(home).clickMenuItem(R.id.menu_edit_workout);
		nameField().setText("Monday new");
		closeActionMode();
		waitFor("copy made", 5000, () -> "Monday new".equals(WorkoutPageTestData.workoutColumn(cr, "15", "workout_name")));
		assertEquals("workout_category_performances_deleted", WorkoutPageTestData.workoutColumn(cr, "13", "workout_category"));
		assertEquals("Monday", WorkoutPageTestData.workoutColumn(cr, "13", "workout_name"));
		assertEquals("workout_category_user", WorkoutPageTestData.workoutColumn(cr, "15", "workout_category"));
		assertEquals(Arrays.asList("2", "1"), WorkoutPageTestData.exerciseIds(cr, "15"));
		assertEquals("15", page.getIdSelectedWorkout());
	}

	@Test
	public void organisesWorkoutsAndDeletesOneAWorkoutWithHistoryIsArchived() throws Exception {
		launchWithMondayAndTuesday();
		WorkoutPageTestData.workout(cr, 15, "Wednesday", 1);
		workoutDone(15);
		final ListView list = page.getListView();
		waitFor("three workouts", 5000, () -> list.getChildCount() == 3);

		shadowOf(home).clickMenuItem(R.id.menu_organize_workout);
		final ClassicDragDropListView dragList = (ClassicDragDropListView) home.findViewById(R.id.dragdrop_listview);
		waitFor("drag rows", 5000, () -> dragList.getChildCount() == 3);
		drag(dragList, 0, 1);
		assertEquals("Monday", text(dragList.getChildAt(0), R.id.workout_name));
		dragList.getChildAt(2).findViewById(R.id.ic_delete).performClick();
		waitFor("Wednesday removed", 5000, () -> dragList.getAdapter().getCount() == 2);
		closeActionMode();
		waitFor("archived", 5000, () -> "workout_category_performances_deleted"
				.equals(WorkoutPageTestData.workoutColumn(cr, "15", "workout_category")));
		assertEquals("3", WorkoutPageTestData.workoutColumn(cr, "13", "workout_priority"));
		assertEquals("2", WorkoutPageTestData.workoutColumn(cr, "14", "workout_priority"));
		waitFor("reordered list", 5000, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2
				&& "Monday".equals(text(list.getChildAt(0), R.id.workout_name)));

		// A long press asks DialogCoachDeleteWorkout; a workout without history is deleted with its links
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
		waitFor("Monday deleted", 5000, () -> WorkoutPageTestData.workoutColumn(cr, "13", "workout_name") == null);
		assertEquals(0, WorkoutPageTestData.exerciseIds(cr, "13").size());
		waitFor("one workout left", 5000, () -> list.getChildCount() == 1);
	}

	@Test
	public void workoutChangesReachParseOrWaitOfflineForTheNextLaunch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String userId = ParseStandIn.newAccount(app, "secret1");
		ParseStandIn.logInStoredAccount(app);
		try {
			launchWithMondayAndTuesday();
			openWorkout(1, 2);
			rename("Monday sync");
			waitForParse(userId, "Monday sync");
			waitFor("Parse WorkoutExo rows", 20000, () -> ParseStandIn.find("WorkoutExo",
					new JSONObject().put("userId", userId).put("workoutId", "13").put("positionExercise", "2")).length() == 1);

			// Offline the change is queued, and the next launch sends it
			ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			rename("Monday offline");
			waitFor("queued", 5000, () -> queued("13"));
			assertEquals("Monday sync", ParseStandIn.find("Workout", new JSONObject().put("userId", userId)
					.put("workoutId", "13")).getJSONObject(0).getString("workoutName"));
			shadowOf(cm).setActiveNetworkInfo(network);
			launchAgain();
			waitForParse(userId, "Monday offline");
			waitFor("queue emptied", 5000, () -> !queued("13"));

			// Deleting the workout deletes it on Parse (saving raised it to the top)
			openWorkout(0, 2);
			shadowOf(home).clickMenuItem(R.id.menu_delete_workout);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
			waitFor("deleted on Parse", 20000, () -> ParseStandIn.find("Workout",
					new JSONObject().put("userId", userId).put("workoutId", "13")).length() == 0);
			assertEquals(0, ParseStandIn.find("WorkoutExo", new JSONObject().put("userId", userId).put("workoutId", "13")).length());
		} finally {
			ParseStandIn.logOut(app);
		}
	}

	private void rename(String name) throws Exception {
		shadowOf(home).clickMenuItem(R.id.menu_edit_workout);
		nameField().setText(name);
		closeActionMode();
		waitFor("name saved", 5000, () -> name.equals(WorkoutPageTestData.workoutColumn(cr, "13", "workout_name")));
	}

	private static void waitForParse(final String userId, final String name) throws Exception {
		waitFor("Parse workout " + name, 20000, () -> {
			JSONArray rows = ParseStandIn.find("Workout", new JSONObject().put("userId", userId).put("workoutId", "13"));
			return rows.length() == 1 && name.equals(rows.getJSONObject(0).getString("workoutName"));
		});
	}

	private boolean queued(String workoutId) {
		Cursor c = cr.query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, null, "object_id = ? AND action_type = ? ",
				new String[] { workoutId, "PARSE_update_workout" }, null);
		boolean isQueued = c.getCount() != 0;
		c.close();
		return isQueued;
	}

	private void launchWithMondayAndTuesday() throws Exception {
		cr = WorkoutPageTestData.prepare();
		WorkoutPageTestData.workout(cr, 13, "Monday", 2);
		WorkoutPageTestData.workout(cr, 14, "Tuesday", 3);
		WorkoutPageTestData.exercise(cr, 1, "bench press");
		WorkoutPageTestData.exercise(cr, 2, "squat");
		WorkoutPageTestData.link(cr, 13, 2, 1);
		WorkoutPageTestData.link(cr, 13, 1, 2);
		launchAgain();
	}

	/** Launches HomeActivity on the rows in place and shows the workouts page. */
	private void launchAgain() throws Exception {
		WorkoutPageTestData.prepare();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.switch_workoutList).performClick();
		page = (WorkoutListFragment) WorkoutPageTestData.page(home, "workoutListFragment");
		final ListView list = page.getListView();
		waitFor("workout rows", 5000, () -> list.getChildCount() == 2);
	}

	/** Records a past session of the workout, as tracking does. */
	private void workoutDone(long workoutId) {
		ContentValues done = new ContentValues();
		done.put("user_id", "1");
		done.put("workout_id", workoutId);
		done.put("is_proworkout", "is_proworkout_false");
		done.put("workout_points", "10");
		done.put("execution_date", "2024-01-02");
		cr.insert(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, done);
	}

	/** Taps the workout row at the given place and waits for its exercises. */
	private void openWorkout(int row, final int exercises) throws Exception {
		final ListView list = page.getListView();
		list.getChildAt(row).performClick();
		waitFor("exercise rows", 5000, () -> list.getChildCount() == exercises
				&& list.getChildAt(0).findViewById(R.id.exercise_name) != null);
	}

	private EditText nameField() {
		return (EditText) home.findViewById(R.id.edittext_workout_name);
	}

	/** Taps the action mode's done button, as the user leaves the editor. */
	private void closeActionMode() {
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
		if (text.contentEquals(String.valueOf(view.getContentDescription()))
				|| (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
			return view;
		}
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

	/** Presses a row, moves over another row and lifts. */
	private static void drag(ListView list, int from, int to) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, centre(list, from), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, centre(list, to), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, centre(list, to), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float centre(ListView list, int row) {
		View child = list.getChildAt(row);
		return (child.getTop() + child.getBottom()) / 2f;
	}

	private static View rowWithText(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(text(list.getChildAt(i), id))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
