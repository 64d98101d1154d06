/*
 * Drives HomeActivity's exercises page under Robolectric. Each test seeds the content provider
 * through Rows, launches home with launchHome, opens the muscle list or CHEST, then clicks rows
 * and checks list rows, started intents, dialogs and provider rows. homeController, home and
 * fragment are shared state: launchHome sets the first two and openMuscleList sets fragment, so
 * openMuscleList must follow launchHome, and waitForList needs fragment. The ParseStandIn test
 * follows one custom exercise through create, edit and delete, relaunching home so the queued
 * changes upload, and checks the records after each step. tearDown destroys whichever controller
 * the test left running.
 */
package com.synonia.workouttracker.fragments;

import static com.synonia.workouttracker.ParseStandIn.json;
import static com.synonia.workouttracker.TestUtil.rowWithText;
import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.activities.ExerciseActivity;
import com.synonia.workouttracker.activities.ExercisePersoActivity;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Exercises page of HomeActivity: browse muscles and exercises, create, edit and delete a custom exercise. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListFragmentTest {

	/**
	 * Replaced on each launchHome, which first tears down the previous activity, and destroyed in
	 * tearDown.
	 */
	private ActivityController<HomeActivity> homeController;
	private HomeActivity home;
	/**
	 * Set only by openMuscleList; waitForList reads its list view, so waiting before the exercises
	 * tab is opened throws a NullPointerException.
	 */
	private ExerciseListFragment fragment;

	@After
	public void tearDown() {
		// Null when a test failed before its first launchHome, and then there is nothing to tear
		// down.
		if (homeController != null) {
			homeController.pause().stop().destroy();
		}
	}

	@Test
	public void browseMusclesThenAMusclesExercisesByAngle() throws Exception {
		launchHome(true);
		// Both custom exercises are linked to muscle 1, the id openChest counts for CHEST, so they
		// add two to chest's count.
		insertCustomExercise("900", "Band press", "");
		insertCustomExercise("901", "Wall press", "");
		openMuscleList();
		final ListView list = fragment.getListView();
		assertEquals(9, list.getAdapter().getCount());
		View chest = list.getAdapter().getView(0, null, list);
		assertEquals("CHEST", text(chest, R.id.muscle_name));
		int chestCount = Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "muscle_id = ? ", "1");
		// The expected label rebuilds the plural rule from the provider count instead of a fixed
		// number: a count of 1 gives "1 Exercise", a count of 12 gives "12 Exercises".
		assertEquals(chestCount + " Exercise" + (chestCount > 1 ? "s" : ""), text(chest, R.id.number_exercises));
		View cardio = rowWithText(list, R.id.muscle_name, "CARDIO");
		assertEquals(View.GONE, cardio.findViewById(R.id.number_exercises).getVisibility());

		chest.performClick();
		// The exercise list loads asynchronously, so the test polls until the adapter holds as
		// many rows as CHEST has links.
		waitForList(chestCount);
		View bench = rowWithText(list, R.id.exercise_name, home.getString(R.string.exercise_name_bench_press));
		TextView header = (TextView) bench.findViewById(R.id.header_muscle_angle);
		assertEquals(home.getString(R.string.exercise_angle_bench_press), header.getText().toString());
		assertEquals(View.VISIBLE, bench.findViewById(R.id.ic_exercise).getVisibility());
		// the custom exercises come under one header of their own, with initials for an icon
		View band = list.getAdapter().getView(1, null, list);
		View wall = list.getAdapter().getView(2, null, list);
		assertEquals(home.getString(R.string.perso_exercise_angle), text(band, R.id.header_muscle_angle));
		assertEquals(View.VISIBLE, band.findViewById(R.id.header_muscle_angle).getVisibility());
		// Only the first row of a header group shows the header, so Wall press, which follows Band
		// press under the same angle, hides its own.
		assertEquals(View.GONE, wall.findViewById(R.id.header_muscle_angle).getVisibility());
		// The icon is built from the first letter of each word of the name: "Wall press" gives
		// "WP".
		assertEquals("WP", text(wall, R.id.ic_exercise_perso));

		// A catalogue exercise opens ExerciseActivity with the row's data and its muscle
		bench.performClick();
		// The shadow hands out each recorded intent once, so a later call returns the next intent
		// or null.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ExerciseActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("CHEST", opened.getStringExtra("muscle_targeted"));
		assertEquals(home.getString(R.string.exercise_angle_bench_press), opened.getStringExtra("angle_targeted"));

		// Back returns to the muscles
		home.onBackPressed();
		// Back from a muscle's exercises restores the nine muscles instead of leaving the
		// activity.
		waitForList(9);
	}

	@Test
	public void createCustomExerciseFromTheMenu() throws Exception {
		launchHome(true);
		// The count before creation is kept so the reload after saving can be checked against it
		// plus one.
		final int before = openChest();

		shadowOf(home).clickMenuItem(R.id.menu_create_exercise);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.REQUEST_CREATE_EXERCISE_FROM_EXERCISELIST, started.requestCode);
		Intent editor = started.intent;
		assertTrue(editor.getBooleanExtra("is_created", false));
		assertEquals("CHEST", editor.getStringExtra("muscle_targeted"));
		// Home inserts the new exercise row asynchronously under this id, so the test waits for
		// that row before building the editor that reads it.
		final String id = editor.getStringExtra("id_exercise");
		TestUtil.waitFor("new exercise row", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE, "exercise_id = ? ", id) == 1);

		// The editor is built from the intent home asked to start, as the system would start it.
		ExercisePersoActivity perso = Robolectric.buildActivity(ExercisePersoActivity.class, editor).setup().get();
		EditText notes = (EditText) perso.findViewById(R.id.edittext_exercise_notes);
		assertEquals("", notes.getText().toString());
		assertEquals(home.getString(R.string.perso_exercise_notes_hint), notes.getHint().toString());
		((EditText) perso.findViewById(R.id.edittext_exercise_name)).setText("Cable fly");
		notes.setText("Slow on the way back");
		perso.findViewById(R.id.button_save).performClick();
		assertTrue(perso.isFinishing());
		assertEquals(HomeActivity.RESULT_RELOAD_LIST, shadowOf(perso).getResultCode());

		assertEquals("Cable fly", exerciseValue(id, "exercise_name"));
		assertEquals("Slow on the way back", exerciseValue(id, "exercise_descr"));
		assertEquals(home.getString(R.string.perso_exercise_angle), exerciseValue(id, "exercise_angle"));
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id = ? AND muscle_id = ? ", id, "1"));
		// Saving queues one update row with the modify action type, which a later launch uploads.
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id = ? AND action_type = ? ", id,
				home.getString(R.string.key_modify_onPARSE_exercisePerso)));

		// Robolectric does not deliver results on its own. receiveResult hands home the editor's
		// result under the original request, and this triggers the list reload.
		shadowOf(home).receiveResult(editor, HomeActivity.RESULT_RELOAD_LIST, shadowOf(perso).getResultIntent());
		waitForList(before + 1);
		View row = rowWithText(fragment.getListView(), R.id.exercise_name, "Cable fly");
		assertEquals("CF", text(row, R.id.ic_exercise_perso));
	}

	@Test
	public void editCustomExerciseByATap() throws Exception {
		launchHome(true);
		insertCustomExercise("900", "Band press", "Elbows in");
		final int chestCount = openChest();

		rowWithText(fragment.getListView(), R.id.exercise_name, "Band press").performClick();
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(ExercisePersoActivity.class.getName(), editor.getComponent().getClassName());
		// The default is true, so this passes only when the extra is present and false.
		assertFalse(editor.getBooleanExtra("is_created", true));

		ExercisePersoActivity perso = Robolectric.buildActivity(ExercisePersoActivity.class, editor).setup().get();
		EditText name = (EditText) perso.findViewById(R.id.edittext_exercise_name);
		EditText notes = (EditText) perso.findViewById(R.id.edittext_exercise_notes);
		Spinner muscle = (Spinner) perso.findViewById(R.id.spinner_muscle);
		assertEquals("Band press", name.getText().toString());
		assertEquals("Elbows in", notes.getText().toString());
		// The muscle spinner opens on the exercise's current muscle.
		assertEquals("CHEST", muscle.getSelectedItem());
		name.setText("Band row");
		notes.setText("Squeeze");
		// The asserts below expect spinner position 1 to store muscle id 2, which the list later
		// shows as BACK.
		muscle.setSelection(1);
		perso.findViewById(R.id.button_save).performClick();

		assertEquals(HomeActivity.RESULT_RELOAD_LIST, shadowOf(perso).getResultCode());
		assertEquals("Band row", exerciseValue("900", "exercise_name"));
		assertEquals("Squeeze", exerciseValue("900", "exercise_descr"));
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id = ? AND muscle_id = ? ", "900", "2"));
		// This counts every queued row for the exercise, whatever its action type: editing leaves
		// exactly one.
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id = ? ", "900"));

		// the exercise now shows under BACK
		home.onBackPressed();
		waitForList(9);
		rowWithText(fragment.getListView(), R.id.muscle_name, "BACK").performClick();
		// The wait uses the link count for muscle 2, which now includes exercise 900.
		waitForList(Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "muscle_id = ? ", "2"));
		rowWithText(fragment.getListView(), R.id.exercise_name, "Band row");
	}

	@Test
	public void deleteCustomExerciseByALongPressOffline() throws Exception {
		launchHome(true);
		insertCustomExercise("901", "Floor press", "");
		// Gives the exercise a workout link, a set numbered 9901 and a done record of that set, so
		// the delete has four more tables to clear, checked below.
		Rows.link(13, 901, 1);
		Rows.set(9901, 901, 13, 1, 10, 20);
		Rows.setDone(9901, "2024-01-01", 10, 20);
		// Offline, the delete cannot upload and must be queued instead.
		TestUtil.setOnline(false);

		final int chestCount = openChest();
		// a catalogue exercise offers no delete
		View bench = rowWithText(fragment.getListView(), R.id.exercise_name, home.getString(R.string.exercise_name_bench_press));
		Dialog before = ShadowDialog.getLatestDialog();
		bench.performLongClick();
		// The same dialog object as before the long press means no new dialog opened.
		assertTrue(ShadowDialog.getLatestDialog() == before);

		rowWithText(fragment.getListView(), R.id.exercise_name, "Floor press").performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_sure).performClick();

		// offline: queued for the next launch, after the local rows are gone
		TestUtil.waitFor("delete queued", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA,
				"object_id = ? AND action_type = ? ", "901", home.getString(R.string.key_modify_onPARSE_exercisePerso)) == 1);
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_SET, "exercise_id = ? ", "901"));
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE, "exercise_id = ? ", "901"));
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id = ? ", "901"));
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "exercise_id = ? ", "901"));
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "set_id = ? ", "9901"));
		// The reloaded CHEST list is one row shorter.
		waitForList(chestCount - 1);
	}

	@Test
	public void customExerciseReachesParseCreatedUpdatedThenDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Signs in a new account whose id scopes every Parse query below.
		final String userId = ParseStandIn.newAccount(app, false);
		launchHome(true);
		openMuscleList();

		// created from the muscle list (request 5, first muscle)
		shadowOf(home).clickMenuItem(R.id.menu_create_exercise);
		Intent editor = shadowOf(home).getNextStartedActivityForResult().intent;
		// The editor intent carries the id home gave the new exercise.
		final String id = editor.getStringExtra("id_exercise");
		// an earlier exercise of the same id, already deleted on Parse (ids are reused after a delete)
		String staleId = ParseStandIn.save("ExercisePersoOrUpdates", json("userId", userId, "exerciseId", id,
				"exerciseType", home.getString(R.string.key_exerciseType_perso), "exerciseName", "Old",
				"state", home.getString(R.string.key_state_exercise_deleted)));
		TestUtil.waitFor("new exercise row", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE, "exercise_id = ? ", id) == 1);
		ExercisePersoActivity perso = Robolectric.buildActivity(ExercisePersoActivity.class, editor).setup().get();
		((EditText) perso.findViewById(R.id.edittext_exercise_name)).setText("Dips");
		((EditText) perso.findViewById(R.id.edittext_exercise_notes)).setText("Lean forward");
		perso.findViewById(R.id.button_save).performClick();

		// the next launch uploads the queued change
		launchHome(false);
		// The $ne condition on objectId leaves out the stale record of the same exercise id, so
		// the query matches only the record this test creates.
		final JSONObject where = json("userId", userId, "exerciseId", id, "objectId", json("$ne", staleId));
		JSONObject created = ParseStandIn.waitForOne("ExercisePersoOrUpdates", where);
		assertEquals("Dips", created.getString("exerciseName"));
		assertEquals("Lean forward", created.getString("notesExercise"));
		// CHEST, because creating from the muscle list targets its first muscle.
		assertEquals("CHEST", created.getString("muscleExercise"));
		assertEquals(home.getString(R.string.key_exerciseType_perso), created.getString("exerciseType"));
		assertEquals(home.getString(R.string.key_state_exercise_created), created.getString("state"));
		// The upload also empties the local queue for this id.
		TestUtil.waitFor("queue cleared", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id = ? ", id) == 0);

		// edited by a tap, uploaded on the next launch
		openChest();
		rowWithText(fragment.getListView(), R.id.exercise_name, "Dips").performClick();
		perso = Robolectric.buildActivity(ExercisePersoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) perso.findViewById(R.id.edittext_exercise_name)).setText("Ring dips");
		perso.findViewById(R.id.button_save).performClick();
		launchHome(false);
		TestUtil.waitFor("exercise updated on Parse", 20000, () -> ParseStandIn.find("ExercisePersoOrUpdates", where)
				.getJSONObject(0).getString("exerciseName").equals("Ring dips"));
		// The edit updates the created record instead of adding a second one.
		assertEquals(1, ParseStandIn.find("ExercisePersoOrUpdates", where).length());

		// deleted by a long press while online: marked deleted on Parse
		openChest();
		rowWithText(fragment.getListView(), R.id.exercise_name, "Ring dips").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
		TestUtil.waitFor("exercise marked deleted on Parse", 20000, () -> ParseStandIn.find("ExercisePersoOrUpdates", where)
				.getJSONObject(0).getString("state").equals(home.getString(R.string.key_state_exercise_deleted)));
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE, "exercise_id = ? ", id));
		// Two records for the user: the stale one and this one. Deleting marked this record
		// instead of removing it.
		assertEquals(2, ParseStandIn.find("ExercisePersoOrUpdates", json("userId", userId)).length());
		ParseStandIn.logOut(app);
	}

	/** Starts HomeActivity as on a launch after sign-in; with seed, the catalogue is inserted first. */
	private void launchHome(boolean seed) throws Exception {
		// Lets a test relaunch home partway through without leaving the previous activity running.
		if (homeController != null) {
			homeController.pause().stop().destroy();
		}
		if (seed) {
			// The catalogue goes in before launch so home's first load sees it; launchHome(false)
			// keeps the rows already in place.
			Rows.seedCatalogue();
		}
		homeController = TestUtil.launchHome();
		home = homeController.get();
	}

	/** Taps the exercises tab and waits for the nine muscles. */
	private void openMuscleList() throws Exception {
		home.findViewById(R.id.switch_exerciseList).performClick();
		// The fragment is looked up only after the tab switch that shows it.
		fragment = TestUtil.fragment(home, ExerciseListFragment.class);
		waitForList(9);
	}

	/** Opens the muscle list, then CHEST, and waits for its exercises; returns their number. */
	private int openChest() throws Exception {
		openMuscleList();
		// Row 0 is CHEST, as the first test checks.
		fragment.getListView().getAdapter().getView(0, null, fragment.getListView()).performClick();
		// Muscle 1's link count includes any custom exercises inserted earlier.
		int count = Rows.count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "muscle_id = ? ", "1");
		waitForList(count);
		return count;
	}

	private void waitForList(final int rows) throws Exception {
		// The adapter is null until the fragment's first load, so it is checked before counting,
		// with up to 20 seconds allowed.
		TestUtil.waitFor(rows + " rows", 20000, () -> fragment.getListView().getAdapter() != null
				&& fragment.getListView().getAdapter().getCount() == rows);
	}

	private void insertCustomExercise(String id, String name, String notes) {
		// The personal angle string is what files the exercise under the custom exercises' header.
		Rows.exercise(id, name, "exercise_descr", notes, "exercise_angle", home.getString(R.string.perso_exercise_angle));
		// Links the exercise to muscle 1, CHEST.
		Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id", id, "muscle_id", "1");
	}

	private static String exerciseValue(String id, String column) {
		// Reads a single column of the exercise row, found by its id.
		return Rows.value(WorkoutContentProvider.CONTENT_URI_EXERCISE, column, "exercise_id = ? ", id);
	}

	@Test
	public void aLongPressOnlyAsksToDeleteAndARecycledRowForgetsIt() throws Exception {
		launchHome(true);
		insertCustomExercise("900", "Band press", "");
		openChest();
		ListView list = fragment.getListView();
		View band = rowWithText(list, R.id.exercise_name, "Band press");
		long t = SystemClock.uptimeMillis();
		band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling past the system long-press timeout lets the pending long-press callback fire
		// while the finger is still down.
		TestUtil.idle(ViewConfiguration.getLongPressTimeout() + 100);
		band.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		TestUtil.idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// No activity started on release, so the lift after a long press did not also count as a
		// tap.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		dialog.dismiss();

		// the custom exercise's row, reused for the bench press, offers no delete
		list.getAdapter().getView(0, band, list).performLongClick();
		// The same dialog means the recycled row, bound to the bench press, opened no new one.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}
}
