/*
 * Robolectric tests of the upload that HomeActivity runs at launch for a signed-in user. Each test
 * seeds local rows and entries in the updated-data queue, then launches home through TestUtil. It
 * then polls Parse for objects carrying the user's id and the expected fields, and waits for the
 * queue to empty. The helpers share the context and userId fields, so signedIn must run first in
 * each test.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.ParseStandIn.json;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityStartupUploadTest {

	/** The SDK's session outlives the test: leave none behind for the next one. */
	@After
	public void logOut() {
		ParseStandIn.logOut(RuntimeEnvironment.getApplication());
	}

	private static final String DATE = "2024-03-05";

	private Context context;
	private String userId;

	/** A signed-in user (session cached by an earlier launch) and an empty queue. */
	private void signedIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Rows.setUp();
		userId = ParseStandIn.newAccount(context, true);
	}

	/**
	 * The action type is stored as the text of the given string resource, not as its resource id.
	 */
	private void queue(Object objectId, String date, int actionType) {
		Rows.insert(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id", objectId, "action_date", date,
				"action_type", context.getString(actionType));
	}

	/**
	 * The user's id is added to every filter, so objects of other accounts never match.
	 */
	private JSONObject waitForMine(String className, Object... fieldsAndValues) throws Exception {
		return ParseStandIn.waitForOne(className, json(fieldsAndValues).put("userId", userId));
	}

	/**
	 * With a null selection every queue row is counted.
	 */
	private int queued() {
		return Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, null);
	}

	@Test
	public void laterLaunchUploadsTheOfflineQueueAndTheUsageCounters() throws Exception {
		signedIn();
		// A custom exercise, a workout holding it, that workout done, one of its sets done: all offline.
		Rows.insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_id", 1, "muscle_name", "PECTORAUX",
				"muscle_descr", "", "id_tip_muscle", 0, "uri_photo", "");
		Rows.exercise(1001, "My press", "exercise_descr", "elbows in", "exercise_angle",
				context.getString(R.string.perso_exercise_angle));
		Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id", 1001, "muscle_id", 1);
		// Each queue entry names the id of the row it concerns; workout 501 gets two entries, one
		// for the workout and one for its done record.
		queue(1001, DATE, R.string.key_modify_onPARSE_exercisePerso);
		Rows.workout(501, "Offline workout", 1, "proworkout_position", 0);
		Rows.workoutDone(501, DATE);
		Rows.link(501, 1001, 1);
		queue(501, DATE, R.string.PARSE_update_workout);
		queue(501, DATE, R.string.PARSE_update_user_do_userworkout);
		Rows.set(7001, 1001, 501, 1, 10, 20);
		Rows.setDone(7001, DATE, 9, 20);
		queue(7001, DATE, R.string.PARSE_update_userset);
		// The three usage counters are stored as longs and are expected unchanged in the
		// userAnalytics object.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("exercises_tracked", 3)
				.putLong("coachtips_exercisepage", 2).putLong("videotips_exercisepage", 1).commit();

		TestUtil.launchHome();

		JSONObject exercise = waitForMine("ExercisePersoOrUpdates", "exerciseId", "1001");
		assertEquals("My press", exercise.getString("exerciseName"));
		// The muscle name comes from muscle 1 through the exercise's target muscle link.
		assertEquals("PECTORAUX", exercise.getString("muscleExercise"));
		assertEquals("Offline workout", waitForMine("Workout", "workoutId", "501").getString("workoutName"));
		assertEquals("1001", waitForMine("WorkoutExo", "workoutId", "501").getString("exerciseId"));
		waitForMine("UserDoWorkout", "workoutId", "501", "executionDate", DATE, "isProWorkout", "is_proworkout_false");
		assertEquals("10", waitForMine("WorkoutSet", "setId", "7001").getString("repetitions"));
		assertEquals("9", waitForMine("WorkoutSetDone", "setId", "7001", "executionDate", DATE)
				.getString("repetitions"));
		JSONObject analytics = waitForMine("userAnalytics");
		assertEquals(3, analytics.getLong("exercisesTracked"));
		assertEquals(2, analytics.getLong("coachTipsExercisePage"));
		assertEquals(1, analytics.getLong("videoTipsExercisePage"));
		// Uploaded entries leave the queue; the test waits until none remain.
		TestUtil.waitFor("queue emptied", 10000, () -> queued() == 0);
		// After the upload exercises_tracked reads 0 rather than the default -1, so the counter is
		// reset to zero and not removed.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getLong("exercises_tracked", -1));
	}

	@Test
	public void setQueueGoesPastASetNeverUploadedAndADayWithoutPerformance() throws Exception {
		signedIn();
		// 7101: added then deleted offline, never on Parse. 7102: edited on a day it was not done.
		queue(7101, "2024-03-06", R.string.PARSE_update_userset);
		Rows.set(7102, 1001, 501, 1, 8, 20);
		Rows.setDone(7102, DATE, 8, 20);
		// Set 7102 was done on another day than its queue date, so only its set is uploaded and
		// not a done record.
		queue(7102, "2024-03-06", R.string.PARSE_update_userset);
		Rows.set(7103, 1001, 501, 1, 6, 20);
		Rows.setDone(7103, "2024-03-06", 5, 20);
		// Set 7103 was done on its queue date, so both its set and its done record go up.
		queue(7103, "2024-03-06", R.string.PARSE_update_userset);

		TestUtil.launchHome();

		// Entries after 7101 still arrive, so the upload goes on past an entry whose row is gone.
		assertEquals("8", waitForMine("WorkoutSet", "setId", "7102").getString("repetitions"));
		assertEquals("5", waitForMine("WorkoutSetDone", "setId", "7103").getString("repetitions"));
		waitForMine("WorkoutSet", "setId", "7103");
		TestUtil.waitFor("queue emptied", 10000, () -> queued() == 0);
		// The queue is empty by now, so these two checks show that the missing objects were never
		// sent.
		assertEquals(0, ParseStandIn.find("WorkoutSetDone", json("userId", userId, "setId", "7102")).length());
		assertEquals(0, ParseStandIn.find("WorkoutSet", json("userId", userId, "setId", "7101")).length());
	}
}
