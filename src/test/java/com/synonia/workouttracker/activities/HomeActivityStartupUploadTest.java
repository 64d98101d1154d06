package com.synonia.workouttracker.activities;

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
import org.robolectric.Robolectric;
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
	private String falseFlag;
	private String userId;

	/** A signed-in user (session cached by an earlier launch) and an empty queue. */
	private void signedIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		falseFlag = context.getString(R.string.is_proworkout_false);
		Rows.setUp();
		userId = ParseStandIn.newAccount(context, "secret1");
		ParseStandIn.logInStoredAccount(context);
	}

	/** A later launch, online, as the launcher starts it. */
	private void launch() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_first_connection", false)
				.putInt("database_version", 4).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
	}

	private void queue(Object objectId, String date, int actionType) {
		Rows.insert(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id", objectId, "action_date", date,
				"action_type", context.getString(actionType));
	}

	private void insertSet(String setId, int repetitions) {
		Rows.insert(WorkoutContentProvider.CONTENT_URI_SET, "set_id", setId, "exercise_id", 1001, "workout_id", 501,
				"is_proworkout", falseFlag, "set_position", 1, "repetitions", repetitions, "weight", 20,
				"rest_period", 60, "set_duration", 0);
	}

	private void insertSetDone(String setId, String date, int repetitions) {
		Rows.insert(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "user_id", 1, "set_id", setId,
				"is_proworkout", falseFlag, "execution_date", date, "repetitions", repetitions, "weight", 20,
				"rest_period", 60, "set_duration", 0);
	}

	private JSONObject mine(Object... fieldsAndValues) throws Exception {
		JSONObject where = new JSONObject().put("userId", userId);
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			where.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return where;
	}

	private JSONObject waitForOne(final String className, final JSONObject where) throws Exception {
		TestUtil.waitFor(className + " " + where, 20000, () -> ParseStandIn.find(className, where).length() == 1);
		return ParseStandIn.find(className, where).getJSONObject(0);
	}

	private int queued() {
		return Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, null);
	}

	@Test
	public void laterLaunchUploadsTheOfflineQueueAndTheUsageCounters() throws Exception {
		signedIn();
		// A custom exercise, a workout holding it, that workout done, one of its sets done: all offline.
		Rows.insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, "muscle_id", 1, "muscle_name", "PECTORAUX",
				"muscle_descr", "", "id_tip_muscle", 0, "uri_photo", "");
		Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, "exercise_id", 1001, "exercise_name", "My press",
				"exercise_descr", "elbows in", "uri_icon_exercise", "", "uri_photo_exercise", "", "uri_video", "",
				"exercise_angle", context.getString(R.string.perso_exercise_angle), "isolation_level", 0,
				"execution_complexity", 0);
		Rows.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id", 1001, "muscle_id", 1);
		queue(1001, DATE, R.string.key_modify_onPARSE_exercisePerso);
		PerformancesActivityTest.insertWorkoutDone(context, "501", "Offline workout", DATE);
		Rows.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "workout_id", 501, "exercise_id", 1001,
				"is_proworkout", falseFlag, "exercise_position", 1);
		queue(501, DATE, R.string.PARSE_update_workout);
		queue(501, DATE, R.string.PARSE_update_user_do_userworkout);
		insertSet("7001", 10);
		insertSetDone("7001", DATE, 9);
		queue(7001, DATE, R.string.PARSE_update_userset);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("exercises_tracked", 3)
				.putLong("coachtips_exercisepage", 2).putLong("videotips_exercisepage", 1).commit();

		launch();

		JSONObject exercise = waitForOne("ExercisePersoOrUpdates", mine("exerciseId", "1001"));
		assertEquals("My press", exercise.getString("exerciseName"));
		assertEquals("PECTORAUX", exercise.getString("muscleExercise"));
		assertEquals("Offline workout", waitForOne("Workout", mine("workoutId", "501")).getString("workoutName"));
		assertEquals("1001", waitForOne("WorkoutExo", mine("workoutId", "501")).getString("exerciseId"));
		waitForOne("UserDoWorkout", mine("workoutId", "501", "executionDate", DATE, "isProWorkout", falseFlag));
		assertEquals("10", waitForOne("WorkoutSet", mine("setId", "7001")).getString("repetitions"));
		assertEquals("9", waitForOne("WorkoutSetDone", mine("setId", "7001", "executionDate", DATE))
				.getString("repetitions"));
		JSONObject analytics = waitForOne("userAnalytics", mine());
		assertEquals(3, analytics.getLong("exercisesTracked"));
		assertEquals(2, analytics.getLong("coachTipsExercisePage"));
		assertEquals(1, analytics.getLong("videoTipsExercisePage"));
		TestUtil.waitFor("queue emptied", 10000, () -> queued() == 0);
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getLong("exercises_tracked", -1));
	}

	@Test
	public void setQueueGoesPastASetNeverUploadedAndADayWithoutPerformance() throws Exception {
		signedIn();
		// 7101: added then deleted offline, never on Parse. 7102: edited on a day it was not done.
		queue(7101, "2024-03-06", R.string.PARSE_update_userset);
		insertSet("7102", 8);
		insertSetDone("7102", DATE, 8);
		queue(7102, "2024-03-06", R.string.PARSE_update_userset);
		insertSet("7103", 6);
		insertSetDone("7103", "2024-03-06", 5);
		queue(7103, "2024-03-06", R.string.PARSE_update_userset);

		launch();

		assertEquals("8", waitForOne("WorkoutSet", mine("setId", "7102")).getString("repetitions"));
		assertEquals("5", waitForOne("WorkoutSetDone", mine("setId", "7103")).getString("repetitions"));
		waitForOne("WorkoutSet", mine("setId", "7103"));
		TestUtil.waitFor("queue emptied", 10000, () -> queued() == 0);
		assertEquals(0, ParseStandIn.find("WorkoutSetDone", mine("setId", "7102")).length());
		assertEquals(0, ParseStandIn.find("WorkoutSet", mine("setId", "7101")).length());
	}
}
