/*
 * Robolectric test of the first load after sign-in and of the reload of an outdated database. It
 * creates a user and saves that user's records on Parse through ParseStandIn. It then drives
 * HomeActivity and SignInActivity by hand and polls loaded until the preferences and the local
 * tables show both the catalogue and the user's rows. Exact counts are checked next. Finally
 * database_version is lowered and home is launched again to check that the reload keeps the same
 * totals with no duplicate rows.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.ParseStandIn.json;
import static com.synonia.workouttracker.Rows.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstLoadTest {

	/**
	 * ParseStandIn.freshInstall supplies the rule applied around each test of this class.
	 */
	@Rule
	public final TestRule freshInstall = ParseStandIn.freshInstall();

	/** True once the catalogue, the test course and everything the user saved on Parse are in the local database. */
	private static boolean loaded() {
		// The defaults make a missing preference count as not loaded: an unstamped database reads
		// as version 1, and a missing flag reads as still updating.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The version must be exactly 4. Resource 5 and the ids 17, 20 and 600 saved below must
		// each appear in their own tables.
		return prefs.getInt("database_version", 1) == 4 && !prefs.getBoolean("is_database_updating", true)
				&& count(WorkoutContentProvider.CONTENT_URI_RESOURCE, "resource_id = ?", "5") > 0
				&& count(WorkoutContentProvider.CONTENT_URI_EXERCISE, "exercise_id = ?", "17") > 0
				&& count(WorkoutContentProvider.CONTENT_URI_WORKOUT, "workout_id = ?", "20") > 0
				&& count(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "workout_id = ?", "20") > 0
				&& count(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ?", "600") > 0
				&& count(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "set_id = ?", "600") > 0
				&& count(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "workout_id = ?", "20") > 0;
	}

	@Test
	public void signInLoadsCatalogueAndParseDataAndAnOutdatedDatabaseReloadsThemOnce() throws Exception {
		String mail = ParseStandIn.newMail();
		String userId = ParseStandIn.createUser(mail, "secret1", "Dana");
		// The user's data as the upload code writes it on Parse
		ParseStandIn.save("ExercisePersoOrUpdates", json("userId", userId, "exerciseType", "key_exerciseType_perso",
				"exerciseId", "17", "exerciseName", "My curl", "muscleExercise", "BICEPS", "notesExercise", "slowly",
				"state", "key_state_exercise_created"));
		ParseStandIn.save("Workout", json("userId", userId, "workoutId", "20", "workoutName", "My workout",
				"workoutState", "workout_category_user"));
		ParseStandIn.save("WorkoutExo", json("userId", userId, "workoutId", "20", "exerciseId", "17", "positionExercise", "1"));
		ParseStandIn.save("WorkoutSet", json("userId", userId, "setId", "600", "workoutId", "20", "isProWorkout",
				"is_proworkout_false", "exerciseId", "17", "position", "1", "repetitions", "10", "weight", "12.5",
				"restTime", "60"));
		ParseStandIn.save("WorkoutSetDone", json("userId", userId, "setId", "600", "isProWorkout", "is_proworkout_false",
				"executionDate", "2024-01-02", "repetitions", "9", "weight", "12.5", "restTime", "60"));
		ParseStandIn.save("UserDoWorkout", json("userId", userId, "workoutId", "20", "isProWorkout", "is_proworkout_false",
				"executionDate", "2024-01-02"));

		// First launch: HomeActivity opens the sign-in screen, the user logs in, HomeActivity gets the result.
		// Having started sign-in from onCreate, HomeActivity is not shown before the result comes back.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).resume().get();
		// The same intent builds SignInActivity and is later passed to receiveResult as the
		// request that the result answers.
		Intent signInIntent = shadowOf(home).getNextStartedActivity();
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
		signIn.findViewById(R.id.link_connection).performClick();
		((EditText) signIn.findViewById(R.id.edittext_email)).setText(mail);
		((EditText) signIn.findViewById(R.id.edittext_password)).setText("secret1");
		signIn.findViewById(R.id.layout_button).performClick();
		// Log-in counts as done when SignInActivity finishes. Its result code and intent are then
		// handed to home by hand, because the two activities were built separately.
		TestUtil.waitFor("log-in", 30000, () -> signIn.isFinishing());
		shadowOf(home).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		TestUtil.waitFor("first load", 60000, FirstLoadTest::loaded);

		// Nine muscles. Catalogue exercises 1 to 16 each have exactly one row and one muscle link.
		assertEquals(9, count(WorkoutContentProvider.CONTENT_URI_MUSCLE, null));
		for (int id = 1; id <= 16; id++) {
			assertEquals("exercise " + id, 1, count(WorkoutContentProvider.CONTENT_URI_EXERCISE, "exercise_id = ?", "" + id));
			assertEquals("muscle of " + id, 1, count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id = ?", "" + id));
		}
		// 17 = the 16 catalogue exercises plus the user's exercise 17, whose BICEPS muscle is
		// stored as muscle 5.
		assertEquals(17, count(WorkoutContentProvider.CONTENT_URI_EXERCISE, null));
		assertEquals(1, count(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, "exercise_id = ? AND muscle_id = ?", "17", "5"));
		// Workouts 1 to 20 each have one row, 20 being the user's own.
		for (int id = 1; id <= 20; id++) {
			assertEquals("workout " + id, 1, count(WorkoutContentProvider.CONTENT_URI_WORKOUT, "workout_id = ?", "" + id));
		}
		// Program part 1, workout1 at 90 minutes: 6 exercises, each with its sets; every part 1 exercise has a tip
		assertEquals(6, count(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, "workout_id = ?", "1"));
		assertEquals(18, count(WorkoutContentProvider.CONTENT_URI_SET, "workout_id = ?", "1"));
		// The CAST makes the id comparison numeric whatever type the column holds. Exercises 1 to
		// 8 have eight tip links in all.
		assertEquals(8, count(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, "CAST(exercise_id AS INTEGER) <= 8"));
		// Totals are recorded here so they can be compared after the reload; the catalogue has
		// four resources.
		int sets = count(WorkoutContentProvider.CONTENT_URI_SET, null);
		int resources = count(WorkoutContentProvider.CONTENT_URI_RESOURCE, null);
		assertEquals(4, resources);

		// A later launch with an outdated database resets it and loads everything again, once
		PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("database_version", 1).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		TestUtil.waitFor("reload", 60000, FirstLoadTest::loaded);
		assertEquals(17, count(WorkoutContentProvider.CONTENT_URI_EXERCISE, null));
		// The same totals, with set 600 and the done row of workout 20 each present once, show
		// that the reload replaces rows instead of adding them.
		assertEquals(sets, count(WorkoutContentProvider.CONTENT_URI_SET, null));
		assertEquals(1, count(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ?", "600"));
		assertEquals(resources, count(WorkoutContentProvider.CONTENT_URI_RESOURCE, null));
		assertEquals(1, count(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, "workout_id = ?", "20"));
	}
}
