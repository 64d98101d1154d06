/*
 * Drives TrackingUserWorkoutActivity under Robolectric over seeded provider rows and ParseStandIn,
 * and checks three things: what the screen shows, which rows tracking writes, and what reaches
 * Parse. Each test seeds rows through Rows and builds the activity from an Intent carrying
 * workout_id, workout_name and sometimes exercise_position. It then clicks views inside the rows
 * of the tracking fragments' lists. Because the results come asynchronously, it polls the
 * database, the views or ParseStandIn with TestUtil.waitFor. setUp makes a fresh account for each
 * test and logOut ends it afterwards. The row helper must lay a list out before its rows exist as
 * child views.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.ParseStandIn.json;
import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.fragments.TrackingCurrentSetsFragment;
import com.synonia.workouttracker.fragments.TrackingPerfSetsFragment;
import com.synonia.workouttracker.util.WrapContentViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrackingUserWorkoutActivityTest {

	/**
	 * Id of the account made in setUp; every Parse query below filters on it, so only this test's
	 * objects match.
	 */
	private String userId;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Robolectric's application serves as the context for the intents, the account's prefs and
		// the getString lookups of action types.
		app = RuntimeEnvironment.getApplication();
		Rows.setUp();
		// A Parse user logged in, its mail and password in the prefs
		userId = ParseStandIn.newAccount(app, true);
	}

	@After
	public void logOut() {
		// Ends the session after each test, so the next setUp starts from a newly made account.
		ParseStandIn.logOut(app);
	}

	@Test
	public void trackWorkoutFromStartPage() throws Exception {
		// With id 500 this seeds exercises 501 (BENCH PRESS, position 1) and 502 (PULL-UPS,
		// position 2), sets 5001 and 5002 on 501, set 5003 on 502, and a past performance of 5001.
		seed(500, true);
		Intent intent = new Intent(app, TrackingUserWorkoutActivity.class);
		intent.putExtra("workout_id", "500");
		intent.putExtra("workout_name", "LEGS DAY");
		// Passed as an int here; the second test passes a long, and both forms must select an
		// exercise.
		intent.putExtra("exercise_position", 0);
		TrackingUserWorkoutActivity activity = Robolectric
				.buildActivity(TrackingUserWorkoutActivity.class, intent).setup().get();
		TestUtil.idle(0);

		assertEquals("LEGS DAY", activity.getTitle().toString());
		assertEquals("BENCH PRESS (1/2)", text(activity, R.id.tracking_exercise_name));
		assertEquals(1, ((WrapContentViewPager) activity.findViewById(R.id.tracking_viewpager)).getCurrentItem());
		// seed gives set 5001 no rest_period, yet its stored rest is 60 s (the user_do_set row
		// below reads 60), shown here as 1:00.
		assertEquals("REST 1:00", text(activity, R.id.tracking_rest_time));
		assertEquals("WORKOUT 0 PTS", text(activity, R.id.tracking_workout_points));
		// rests 60 + 90 + 30 and set durations 40 x 3: 5 minutes
		assertEquals("~5 MIN", text(activity, R.id.tracking_workout_duration));

		View perfPage = TestUtil.fragment(activity, TrackingPerfSetsFragment.class).getView();
		assertEquals("LAST PERFORMANCE", text(perfPage, R.id.main_title));
		// Comes from seed's setDone row for set 5001: 9 repetitions at 45.
		assertEquals("9 x 45", text(row(perfPage, 0), R.id.set_value));

		View setsPage = TestUtil.fragment(activity, TrackingCurrentSetsFragment.class).getView();
		assertEquals("SET DONE 0/2", text(setsPage, R.id.main_title));
		assertEquals("1. 10 x 50 KG", text(row(setsPage, 0), R.id.set_value));
		// The weight 55.5 keeps its decimal, while 50 above shows without one.
		assertEquals("2. 8 x 55.5 KG", text(row(setsPage, 1), R.id.set_value));

		// Validate the first set
		row(setsPage, 0).findViewById(R.id.button_validate).performClick();
		// A lambda can only capture an effectively final variable, and setsPage is reassigned
		// later, so the lambda gets this copy.
		final View page = setsPage;
		// Validation completes asynchronously, so the test polls the title for up to 10 s instead
		// of asserting at once.
		TestUtil.waitFor("set done", 10000, () -> text(page, R.id.main_title).equals("SET DONE 1/2"));
		// The set-done row copies the plan of set 5001: 10 repetitions, weight 50.0, rest 60 s and
		// duration 40 s.
		assertEquals("10|50.0|60|40", Rows.row(WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
				"set_id = ? AND execution_date = ? ", new String[] { "5001", TestUtil.today() },
				"repetitions", "weight", "rest_period", "set_duration"));
		// Once the first set is done, the rest shown moves to the second set's rest_period of 90
		// s.
		assertEquals("REST 1:30", text(activity, R.id.tracking_rest_time));
		// A single validated set counts one point, both for the workout and for the current
		// exercise.
		assertEquals("WORKOUT 1 PTS", text(activity, R.id.tracking_workout_points));
		assertEquals("EXERCISE 1 PTS", text(activity, R.id.tracking_exercise_points));
		// The workout is recorded as done today, and queued for Parse
		assertEquals("1|1", Rows.row(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				"workout_id = ? AND execution_date = ? ", new String[] { "500", TestUtil.today() }, "user_id", "workout_points"));
		// Exactly one queued update exists for workout 500 with the user-do-workout action type.
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id = ? AND action_type = ? ",
				"500", app.getString(R.string.PARSE_update_user_do_userworkout)));

		// The set and its performance reach Parse
		JSONObject setDone = ParseStandIn.waitForOne("WorkoutSetDone", json("userId", userId, "setId", "5001"));
		assertEquals(TestUtil.today(), setDone.getString("executionDate"));
		// Parse fields are read back as strings: 10 repetitions here, and below the weight reads
		// "50" where the local row reads 50.0.
		assertEquals("10", setDone.getString("repetitions"));
		assertEquals("50", ParseStandIn.waitForOne("WorkoutSet", json("userId", userId, "setId", "5001")).getString("weight"));

		// Move to the next exercise
		activity.findViewById(R.id.tracking_next_exercise).performClick();
		TestUtil.idle(0);
		// The header now names exercise 502, the second of two.
		assertEquals("PULL-UPS (2/2)", text(activity, R.id.tracking_exercise_name));
		setsPage = TestUtil.fragment(activity, TrackingCurrentSetsFragment.class).getView();
		// This row is set 5003, which exists only because seed got true: 12 repetitions with no
		// weight.
		assertEquals("1. 12 x 0 KG", text(row(setsPage, 0), R.id.set_value));
		// The rest shown is set 5003's rest_period of 30 s.
		assertEquals("REST 0:30", text(activity, R.id.tracking_rest_time));

		// At the next launch, HomeActivity sends the workout done
		TestUtil.launchHome();
		// The date sent is the day the set was validated, today.
		assertEquals(TestUtil.today(), ParseStandIn.waitForOne("UserDoWorkout", json("userId", userId, "workoutId", "500"))
				.getString("executionDate"));
	}

	@Test
	public void setRulesFirstSetsAddEditDeleteAndOfflineQueue() throws Exception {
		// Exercise 602 has no sets here, so the tracking must create them; sets 6001 and 6002
		// already belong to 601.
		seed(600, false);
		// As WorkoutListFragment starts it: the stored position (long) of the exercise tapped
		Intent intent = new Intent(app, TrackingUserWorkoutActivity.class);
		intent.putExtra("workout_id", "600");
		intent.putExtra("workout_name", "ARMS");
		// A long extra, where the first test used an int; the activity must still open PULL-UPS
		// from it.
		intent.putExtra("exercise_position", 2L);
		TrackingUserWorkoutActivity activity = Robolectric
				.buildActivity(TrackingUserWorkoutActivity.class, intent).setup().get();

		// An exercise without sets gets three default sets, and the first time a coach tip
		TestUtil.waitFor("three first sets", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_SET,
				"workout_id = ? AND exercise_id = ? ", "600", "602") == 3);
		assertEquals("PULL-UPS (2/2)", text(activity, R.id.tracking_exercise_name));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCoach);
		// The three new ids follow the highest existing id, 6002: they are 6003, 6004 and 6005.
		// The first sits at position 1 with 10 repetitions, 30.0 and a 60 s rest.
		assertEquals("6003|1|10|30.0|60", Rows.row(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ? ",
				new String[] { "6003" }, "set_id", "set_position", "repetitions", "weight", "rest_period"));
		View setsPage = TestUtil.fragment(activity, TrackingCurrentSetsFragment.class).getView();
		assertEquals("SET DONE 0/3", text(setsPage, R.id.main_title));

		// Add: "+" on the last row copies it after it
		TextView plus = (TextView) row(setsPage, 2).findViewById(R.id.rest_time);
		// On the last row the rest_time view shows "+" instead of a rest time, and a click on it
		// adds a set.
		assertEquals("+", plus.getText().toString());
		plus.performClick();
		TestUtil.waitFor("added set", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_SET,
				"set_id = ? AND set_position = ? ", "6006", "4") == 1);
		// waitForOne fails unless Parse receives the added set.
		ParseStandIn.waitForOne("WorkoutSet", json("userId", userId, "setId", "6006"));

		// Edit the first set, then go on to the next one (fast edit) and discard it
		row(setsPage, 0).findViewById(R.id.ic_edit_set).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.middle_section_edit).getVisibility());
		EditText reps = (EditText) activity.findViewById(R.id.edittext_repetitions);
		// The repetitions field's hint carries the set's current value, 10.
		assertEquals("10", reps.getHint().toString());
		reps.setText("12");
		((EditText) activity.findViewById(R.id.edittext_weight)).setText("35");
		// The next-set icon saves the edit of set 6003 and opens the following row in edit mode.
		activity.findViewById(R.id.middle_section_ic_next_set).performClick();
		TestUtil.waitFor("edited set", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_SET,
				"set_id = ? AND repetitions = ? AND weight = ? ", "6003", "12", "35") == 1);
		// Parse is given a longer 20 s timeout than the local write.
		TestUtil.waitFor("edited set on Parse", 20000, () -> "12".equals(ParseStandIn.waitForOne("WorkoutSet",
				json("userId", userId, "setId", "6003")).getString("repetitions")));
		row(setsPage, 1); // lays the list out: the next row opens in edit
		assertEquals(View.VISIBLE, activity.findViewById(R.id.middle_section_edit).getVisibility());
		// Discard acts on the row that fast edit opened, set 6004, and deletes it.
		activity.findViewById(R.id.middle_section_ic_discard).performClick();
		// the positions after it are renumbered last
		TestUtil.waitFor("deleted set", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_SET,
				"set_id = ? ", "6004") == 0 && "3".equals(Rows.row(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ? ",
				new String[] { "6006" }, "set_position")));
		assertEquals(View.GONE, activity.findViewById(R.id.middle_section_edit).getVisibility());
		// After the delete, 6005 moves from position 3 to 2 and 6006 from 4 to 3, closing the gap.
		assertEquals("2|3", Rows.row(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ? ", new String[] { "6005" }, "set_position")
				+ "|" + Rows.row(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ? ", new String[] { "6006" }, "set_position"));
		// Three sets remain and none of them is done.
		assertEquals("SET DONE 0/3", text(setsPage, R.id.main_title));

		// Offline: a validated set is queued for the next launch
		TestUtil.setOnline(false);
		// Row 0 is still set 6003, now edited to 12 x 35.
		row(setsPage, 0).findViewById(R.id.button_validate).performClick();
		// Offline, the set done is queued in updated data under the userset action type.
		TestUtil.waitFor("queued set", 10000, () -> Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA,
				"object_id = ? AND action_type = ? ", "6003", app.getString(R.string.PARSE_update_userset)) == 1);
		// The local set-done row is written even offline, with the edited values.
		assertEquals("12|35.0", Rows.row(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "set_id = ? ",
				new String[] { "6003" }, "repetitions", "weight"));
		// find runs without waiting: Parse must hold no such object while offline.
		assertEquals(0, ParseStandIn.find("WorkoutSetDone", json("userId", userId, "setId", "6003")).length());

		// Online again, the next launch sends it
		TestUtil.setOnline(true);
		TestUtil.launchHome();
		assertEquals("12", ParseStandIn.waitForOne("WorkoutSetDone", json("userId", userId, "setId", "6003"))
				.getString("repetitions"));
	}

	@Test
	public void newSetIdsFollowTheHighestSetId() throws Exception {
		// Workout 700 has one exercise, 701, and no set exists anywhere in the set table.
		Rows.workout(700, "W700", 1);
		Rows.exercise(701, "DIPS");
		Rows.link(700, 701, 1);
		Intent intent = new Intent(app, TrackingUserWorkoutActivity.class);
		intent.putExtra("workout_id", "700");
		intent.putExtra("workout_name", "DIPS");
		TrackingUserWorkoutActivity activity = Robolectric
				.buildActivity(TrackingUserWorkoutActivity.class, intent).setup().get();
		// No set in the table yet: the first sets are 1 to 3
		final View setsPage = TestUtil.fragment(activity, TrackingCurrentSetsFragment.class).getView();
		TestUtil.waitFor("three first sets", 10000, () -> text(setsPage, R.id.main_title).equals("SET DONE 0/3"));
		// A set id of 3 shows that, with an empty table, the ids start at 1.
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_SET, "workout_id = ? AND set_id = ? ", "700", "3"));

		// Sets of another workout, stored out of order: the added set follows the highest id
		Rows.set(9, 799, 799, 1, 10, 30);
		Rows.set(5, 799, 799, 2, 10, 30);
		// The highest id is 9, so the added set must take 10: neither 4 (count plus one) nor 6
		// (last inserted plus one).
		row(setsPage, 2).findViewById(R.id.rest_time).performClick();
		TestUtil.waitFor("added set", 10000, () -> text(setsPage, R.id.main_title).equals("SET DONE 0/4"));
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_SET, "workout_id = ? AND set_id = ? ", "700", "10"));
	}

	/** Workout id with exercises id+1 (position 1) and id+2 (position 2); sets id*10+1.. */
	private void seed(int id, boolean withSecondExerciseSets) {
		// Set positions run across the whole workout: 1 and 2 for the first exercise, 3 for the
		// second.
		Rows.workout(id, "W" + id, 1);
		Rows.exercise(id + 1, "BENCH PRESS", "exercise_angle", "");
		Rows.exercise(id + 2, "PULL-UPS");
		Rows.link(id, id + 1, 1);
		Rows.link(id, id + 2, 2);
		// Same argument order as in the tests: set id, exercise id, workout id, position,
		// repetitions, weight, then column and value pairs.
		Rows.set(id * 10 + 1, id + 1, id, 1, 10, 50, "set_duration", 40);
		Rows.set(id * 10 + 2, id + 1, id, 2, 8, 55.5, "rest_period", 90, "set_duration", 40);
		if (withSecondExerciseSets) {
			// With false, exercise id+2 has no sets, which the second test relies on to make the
			// defaults appear.
			Rows.set(id * 10 + 3, id + 2, id, 3, 12, 0, "rest_period", 30, "set_duration", 40);
		}
		// Last performance of the first set
		Rows.setDone(id * 10 + 1, "2020-01-05", 9, 45, "set_duration", 40);
	}

	/** Lays the page's list out and returns the row at the position. */
	private static View row(View page, int position) {
		ListView list = (ListView) page.findViewById(R.id.listview);
		// Exact 480 x 2000 specs give the list room for all rows of these short lists, and the
		// layout then creates them as child views.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// getChildAt indexes only the visible children, so the adapter position is offset by the
		// first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
