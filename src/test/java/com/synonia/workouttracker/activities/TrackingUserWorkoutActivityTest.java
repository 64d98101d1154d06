package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.fragments.TrackingCurrentSetsFragment;
import com.synonia.workouttracker.fragments.TrackingPerfSetsFragment;
import com.synonia.workouttracker.util.WrapContentViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TrackingUserWorkoutActivityTest {

	private String userId;

	private Application app;
	private ContentResolver resolver;
	private String today;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		Robolectric.setupContentProvider(WorkoutContentProvider.class,
				"com.synonia.workouttracker.contentproviders");
		today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
		// A Parse user logged in, its mail and password in the prefs
		userId = ParseStandIn.newAccount(app, "pw123");
		ParseStandIn.logInStoredAccount(app);
	}

	@After
	public void logOut() {
		ParseStandIn.logOut(app);
	}

	@Test
	public void trackWorkoutFromStartPage() throws Exception {
		seed(500, true);
		Intent intent = new Intent(app, TrackingUserWorkoutActivity.class);
		intent.putExtra("workout_id", "500");
		intent.putExtra("workout_name", "LEGS DAY");
		intent.putExtra("exercise_position", 0);
		TrackingUserWorkoutActivity activity = Robolectric
				.buildActivity(TrackingUserWorkoutActivity.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("LEGS DAY", activity.getTitle().toString());
		assertEquals("BENCH PRESS (1/2)", text(activity, R.id.tracking_exercise_name));
		assertEquals(1, ((WrapContentViewPager) activity.findViewById(R.id.tracking_viewpager)).getCurrentItem());
		assertEquals("REST 1:00", text(activity, R.id.tracking_rest_time));
		assertEquals("WORKOUT 0 PTS", text(activity, R.id.tracking_workout_points));
		// rests 60 + 90 + 30 and set durations 40 x 3: 5 minutes
		assertEquals("~5 MIN", text(activity, R.id.tracking_workout_duration));

		View perfPage = page(activity, TrackingPerfSetsFragment.class);
		assertEquals("LAST PERFORMANCE", text(perfPage, R.id.main_title));
		assertEquals("9 x 45", text(row(perfPage, 0), R.id.set_value));

		View setsPage = page(activity, TrackingCurrentSetsFragment.class);
		assertEquals("SET DONE 0/2", text(setsPage, R.id.main_title));
		assertEquals("1. 10 x 50 KG", text(row(setsPage, 0), R.id.set_value));
		assertEquals("2. 8 x 55 KG", text(row(setsPage, 1), R.id.set_value));

		// Validate the first set
		row(setsPage, 0).findViewById(R.id.button_validate).performClick();
		final View page = setsPage;
		TestUtil.waitFor("set done", 10000, () -> text(page, R.id.main_title).equals("SET DONE 1/2"));
		assertEquals("10|50.0|60|40", row(WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
				"set_id = ? AND execution_date = ? ", new String[] { "5001", today },
				"repetitions", "weight", "rest_period", "set_duration"));
		assertEquals("REST 1:30", text(activity, R.id.tracking_rest_time));
		assertEquals("WORKOUT 1 PTS", text(activity, R.id.tracking_workout_points));
		assertEquals("EXERCISE 1 PTS", text(activity, R.id.tracking_exercise_points));
		// The workout is recorded as done today, and queued for Parse
		assertEquals("1|1", row(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				"workout_id = ? AND execution_date = ? ", new String[] { "500", today }, "user_id", "workout_points"));
		assertEquals(1, count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "object_id = ? AND action_type = ? ",
				"500", app.getString(R.string.PARSE_update_user_do_userworkout)));

		// The set and its performance reach Parse
		TestUtil.waitFor("WorkoutSetDone on Parse", 20000, () -> parseFind("WorkoutSetDone", "5001").length() == 1
				&& parseFind("WorkoutSet", "5001").length() == 1);
		JSONObject setDone = parseFind("WorkoutSetDone", "5001").getJSONObject(0);
		assertEquals(today, setDone.getString("executionDate"));
		assertEquals("10", setDone.getString("repetitions"));
		assertEquals("50", parseFind("WorkoutSet", "5001").getJSONObject(0).getString("weight"));

		// Move to the next exercise
		activity.findViewById(R.id.tracking_next_exercise).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("PULL-UPS (2/2)", text(activity, R.id.tracking_exercise_name));
		setsPage = page(activity, TrackingCurrentSetsFragment.class);
		assertEquals("1. 12 x 0 KG", text(row(setsPage, 0), R.id.set_value));
		assertEquals("REST 0:30", text(activity, R.id.tracking_rest_time));

		// At the next launch, HomeActivity sends the workout done
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("is_first_connection", false).putInt("database_version", 4).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		TestUtil.waitFor("UserDoWorkout on Parse", 20000, () -> parseFind("UserDoWorkout", "workoutId", "500").length() == 1);
		assertEquals(today, parseFind("UserDoWorkout", "workoutId", "500").getJSONObject(0).getString("executionDate"));
	}

	@Test
	public void setRulesFirstSetsAddEditDeleteAndOfflineQueue() throws Exception {
		seed(600, false);
		// As WorkoutListFragment starts it: the stored position (long) of the exercise tapped
		Intent intent = new Intent(app, TrackingUserWorkoutActivity.class);
		intent.putExtra("workout_id", "600");
		intent.putExtra("workout_name", "ARMS");
		intent.putExtra("exercise_position", 2L);
		TrackingUserWorkoutActivity activity = Robolectric
				.buildActivity(TrackingUserWorkoutActivity.class, intent).setup().get();

		// An exercise without sets gets three default sets, and the first time a coach tip
		TestUtil.waitFor("three first sets", 10000, () -> count(WorkoutContentProvider.CONTENT_URI_SET,
				"workout_id = ? AND exercise_id = ? ", "600", "602") == 3);
		assertEquals("PULL-UPS (2/2)", text(activity, R.id.tracking_exercise_name));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCoach);
		assertEquals("6003|1|10|30.0|60", row(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ? ",
				new String[] { "6003" }, "set_id", "set_position", "repetitions", "weight", "rest_period"));
		View setsPage = page(activity, TrackingCurrentSetsFragment.class);
		assertEquals("SET DONE 0/3", text(setsPage, R.id.main_title));

		// Add: "+" on the last row copies it after it
		TextView plus = (TextView) row(setsPage, 2).findViewById(R.id.rest_time);
		assertEquals("+", plus.getText().toString());
		plus.performClick();
		TestUtil.waitFor("added set", 10000, () -> count(WorkoutContentProvider.CONTENT_URI_SET,
				"set_id = ? AND set_position = ? ", "6006", "4") == 1);
		TestUtil.waitFor("added set on Parse", 20000, () -> parseFind("WorkoutSet", "6006").length() == 1);

		// Edit the first set, then go on to the next one (fast edit) and discard it
		row(setsPage, 0).findViewById(R.id.ic_edit_set).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.middle_section_edit).getVisibility());
		EditText reps = (EditText) activity.findViewById(R.id.edittext_repetitions);
		assertEquals("10", reps.getHint().toString());
		reps.setText("12");
		((EditText) activity.findViewById(R.id.edittext_weight)).setText("35");
		activity.findViewById(R.id.middle_section_ic_next_set).performClick();
		TestUtil.waitFor("edited set", 10000, () -> count(WorkoutContentProvider.CONTENT_URI_SET,
				"set_id = ? AND repetitions = ? AND weight = ? ", "6003", "12", "35") == 1);
		TestUtil.waitFor("edited set on Parse", 20000, () -> parseFind("WorkoutSet", "6003").length() == 1
				&& "12".equals(parseFind("WorkoutSet", "6003").getJSONObject(0).getString("repetitions")));
		row(setsPage, 1); // lays the list out: the next row opens in edit
		assertEquals(View.VISIBLE, activity.findViewById(R.id.middle_section_edit).getVisibility());
		activity.findViewById(R.id.middle_section_ic_discard).performClick();
		TestUtil.waitFor("deleted set", 10000, () -> count(WorkoutContentProvider.CONTENT_URI_SET,
				"set_id = ? ", "6004") == 0);
		assertEquals(View.GONE, activity.findViewById(R.id.middle_section_edit).getVisibility());
		assertEquals("2|3", row(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ? ", new String[] { "6005" }, "set_position")
				+ "|" + row(WorkoutContentProvider.CONTENT_URI_SET, "set_id = ? ", new String[] { "6006" }, "set_position"));
		assertEquals("SET DONE 0/3", text(setsPage, R.id.main_title));

		// Offline: a validated set is queued for the next launch
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		row(setsPage, 0).findViewById(R.id.button_validate).performClick();
		TestUtil.waitFor("queued set", 10000, () -> count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA,
				"object_id = ? AND action_type = ? ", "6003", app.getString(R.string.PARSE_update_userset)) == 1);
		assertEquals("12|35.0", row(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, "set_id = ? ",
				new String[] { "6003" }, "repetitions", "weight"));
		assertEquals(0, parseFind("WorkoutSetDone", "6003").length());

		// Online again, the next launch sends it
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("is_first_connection", false).putInt("database_version", 4).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		TestUtil.waitFor("queued set on Parse", 20000, () -> parseFind("WorkoutSetDone", "6003").length() == 1);
		assertEquals("12", parseFind("WorkoutSetDone", "6003").getJSONObject(0).getString("repetitions"));
	}

	// ---- seed, as the catalogue code inserts it ----

	/** Workout id with exercises id+1 (position 1) and id+2 (position 2); sets id*10+1.. */
	private void seed(int id, boolean withSecondExerciseSets) {
		String userFlag = app.getString(R.string.is_proworkout_false);
		ContentValues workout = new ContentValues();
		workout.put("workout_id", id);
		workout.put("proworkout_program_id", 0);
		workout.put("workout_name", "W" + id);
		workout.put("workout_descr", "");
		workout.put("workout_priority", 1);
		workout.put("proworkout_position", "");
		workout.put("uri_photo_before_after", "");
		workout.put("workout_category", app.getString(R.string.workout_category_user));
		workout.put("is_proworkout", userFlag);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, workout);

		String[] names = { "BENCH PRESS", "PULL-UPS" };
		for (int i = 1; i <= 2; i++) {
			ContentValues exercise = new ContentValues();
			exercise.put("exercise_id", id + i);
			exercise.put("exercise_name", names[i - 1]);
			exercise.put("exercise_descr", "");
			exercise.put("isolation_level", 1);
			exercise.put("execution_complexity", 1);
			exercise.put("uri_photo_exercise", "");
			exercise.put("uri_icon_exercise", "");
			exercise.put("uri_video", "");
			exercise.put("exercise_angle", "");
			resolver.insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);
			ContentValues link = new ContentValues();
			link.put("workout_id", id);
			link.put("exercise_id", id + i);
			link.put("is_proworkout", userFlag);
			link.put("exercise_position", i);
			resolver.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, link);
		}
		insertSet(id * 10 + 1, id + 1, id, 1, 10, 50, 60);
		insertSet(id * 10 + 2, id + 1, id, 2, 8, 55, 90);
		if (withSecondExerciseSets) {
			insertSet(id * 10 + 3, id + 2, id, 3, 12, 0, 30);
		}

		// Last performance of the first set
		ContentValues done = new ContentValues();
		done.put("user_id", 1);
		done.put("set_id", id * 10 + 1);
		done.put("is_proworkout", userFlag);
		done.put("execution_date", "2020-01-05");
		done.put("repetitions", 9);
		done.put("weight", 45);
		done.put("rest_period", 60);
		done.put("set_duration", 40);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, done);
	}

	private void insertSet(int setId, int exerciseId, int workoutId, int position, int reps, int weight, int rest) {
		ContentValues set = new ContentValues();
		set.put("set_id", setId);
		set.put("exercise_id", exerciseId);
		set.put("workout_id", workoutId);
		set.put("is_proworkout", app.getString(R.string.is_proworkout_false));
		set.put("repetitions", reps);
		set.put("rest_period", rest);
		set.put("set_duration", 40);
		set.put("set_position", position);
		set.put("weight", weight);
		resolver.insert(WorkoutContentProvider.CONTENT_URI_SET, set);
	}

	// ---- reading back ----

	private int count(Uri uri, String selection, String... args) {
		Cursor c = resolver.query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private String row(Uri uri, String selection, String[] args, String... columns) {
		Cursor c = resolver.query(uri, null, selection, args, null);
		assertTrue("no row in " + uri, c.moveToFirst());
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			sb.append(sb.length() == 0 ? "" : "|").append(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return sb.toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View page(TrackingUserWorkoutActivity activity, Class<?> fragmentClass) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (fragmentClass.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + fragmentClass.getSimpleName());
	}

	/** Lays the page's list out and returns the row at the position. */
	private static View row(View page, int position) {
		ListView list = (ListView) page.findViewById(R.id.listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	// ---- Parse stand-in ----

	private JSONArray parseFind(String className, String setId) throws Exception {
		return parseFind(className, "setId", setId);
	}

	private JSONArray parseFind(String className, String key, String value) throws Exception {
		return ParseStandIn.find(className, new JSONObject().put("userId", userId).put(key, value));
	}
}
