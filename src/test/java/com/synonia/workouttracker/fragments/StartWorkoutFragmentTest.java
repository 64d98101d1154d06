/*
 * Drives HomeActivity's start page. launch seeds two workouts, gives only Monday (13) an exercise
 * and opens the page. choose runs LoadWorkoutActivity from the recorded request and feeds its
 * result back to home, standing in for the system's activity result. controller, home and page are
 * shared state: after a recreate, home and page must be read again. The tests check the shown
 * name, the TrackingUserWorkoutActivity intent, and the toast that refuses an empty workout.
 */
package com.synonia.workouttracker.fragments;

import static com.synonia.workouttracker.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.activities.LoadWorkoutActivity;
import com.synonia.workouttracker.activities.TrackingUserWorkoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Start page of HomeActivity: choose a workout in LoadWorkoutActivity, then start it. */
@RunWith(RobolectricTestRunner.class)
public class StartWorkoutFragmentTest {

	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private StartWorkoutFragment page;

	@Test
	public void choosesAWorkoutAndShowsItsName() throws Exception {
		launch();
		choose("Monday");
		assertEquals("Monday", TestUtil.text(page.getView(), R.id.start_workout_name));

		// Turned, the screen shows the pages its manager restored, and a new choice reaches them
		controller.recreate();
		// recreate replaces the activity and its fragments, so the old home and page no longer
		// reach the screen.
		home = controller.get();
		page = TestUtil.fragment(home, StartWorkoutFragment.class);
		choose("Tuesday");
		assertEquals("Tuesday", TestUtil.text(page.getView(), R.id.start_workout_name));
	}

	@Test
	public void startsTheChosenWorkoutAnEmptyOneIsRefused() throws Exception {
		launch();
		choose("Monday");
		page.getView().findViewById(R.id.button_start_workout).performClick();
		Intent tracking = shadowOf(home).getNextStartedActivity();
		assertEquals(TrackingUserWorkoutActivity.class.getName(), tracking.getComponent().getClassName());
		// The workout id is passed as a string extra.
		assertEquals("13", tracking.getStringExtra("workout_id"));
		assertEquals("Monday", tracking.getStringExtra("workout_name"));

		choose("Tuesday");
		page.getView().findViewById(R.id.button_start_workout).performClick();
		// Tuesday has no exercise links, so the start button opens nothing and shows a toast
		// instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.workout_empty), ShadowToast.getTextOfLatestToast());
	}

	private void launch() throws Exception {
		Rows.setUp();
		Rows.workout(13, "Monday", 2);
		Rows.workout(14, "Tuesday", 3);
		Rows.exercise(1, "bench press", "exercise_angle", "FLAT");
		// Only workout 13 gets a link, to exercise 1, which leaves Tuesday empty.
		Rows.link(13, 1, 1);
		controller = TestUtil.launchHome();
		home = controller.get();
		page = TestUtil.fragment(home, StartWorkoutFragment.class);
	}

	/** Opens the workout choice from the start page, taps the named workout and hands the result back. */
	private void choose(String name) throws Exception {
		page.getView().findViewById(R.id.button_choose_workout).performClick();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoadWorkoutActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(HomeActivity.REQUEST_SELECT_WOROUT, request.requestCode);
		// Clearing the recorded starts lets a later assertNull see only what the start button
		// starts.
		shadowOf(home).clearNextStartedActivities();
		LoadWorkoutActivity load = Robolectric.buildActivity(LoadWorkoutActivity.class, request.intent).setup().get();
		final ListView list = load.getListView();
		// Both seeded workouts must be listed before a row can be tapped by name.
		waitFor("workouts to choose", 5000, () -> list.getChildCount() == 2);
		TextView header = (TextView) list.getChildAt(0).findViewById(R.id.workout_category);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(home.getString(R.string.workout_category_my_workout), header.getText().toString());
		TestUtil.rowWithText(list, R.id.workout_name, name).performClick();
		assertTrue(load.isFinishing());
		assertEquals(HomeActivity.RESULT_WORKOUT_SELECTED, shadowOf(load).getResultCode());
		// The chooser's result and data go back to home under the original request, as
		// onActivityResult would receive them.
		shadowOf(home).receiveResult(request.intent, shadowOf(load).getResultCode(), shadowOf(load).getResultIntent());
	}
}
