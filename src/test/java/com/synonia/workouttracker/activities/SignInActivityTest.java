package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synonia.workouttracker.ParseTestUtil;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	@Before
	public void setUp() throws Exception {
		ParseTestUtil.resetParse();
	}

	@After
	public void tearDown() throws Exception {
		ParseTestUtil.resetParse();
	}

	/** Starts the screen with the intent HomeActivity sends on a first launch. */
	private SignInActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(SignInActivity.class, new Intent(context, SignInActivity.class)).setup().get();
	}

	private static void type(SignInActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void validate(SignInActivity activity) {
		activity.findViewById(R.id.layout_button).performClick();
	}

	@Test
	public void createsAccountOnParseAndWritesPrefs() throws Exception {
		SignInActivity activity = start();
		String mail = "u" + System.nanoTime() + "@test.example";
		type(activity, R.id.edittext_email, mail);
		type(activity, R.id.edittext_password, "secret1");
		type(activity, R.id.edittext_password_confirmation, "secret1");
		validate(activity);

		assertEquals(activity.getString(R.string.signin_set_name), ((TextView) activity.findViewById(R.id.question)).getText().toString());
		type(activity, R.id.edittext_name, "Alice");
		validate(activity);

		assertTrue(activity.findViewById(R.id.age_picker).isShown());
		activity.findViewById(R.id.age_category_three).performClick();
		validate(activity);
		TestUtil.waitFor("sign-up", 30000, () -> activity.isFinishing());
		assertEquals(HomeActivity.RESULT_SIGN_IN_DONE, shadowOf(activity).getResultCode());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(prefs.getBoolean("is_first_connection", true));
		assertEquals("Alice", prefs.getString("user_name", null));
		assertEquals(mail, prefs.getString("user_mail", null));
		assertEquals("secret1", prefs.getString("user_password", null));

		String where = URLEncoder.encode(new JSONObject().put("username", mail).toString(), "UTF-8");
		JSONObject user = ParseTestUtil.rest("GET", "/users?where=" + where, null).getJSONArray("results").getJSONObject(0);
		assertEquals("Alice", user.getString("nickname"));
		assertEquals(activity.getString(R.string.signin_age_category_three), user.getString("age"));
		assertEquals(mail, user.getString("email"));
	}

	@Test
	public void logsInAndRefusesWrongPassword() throws Exception {
		String mail = "u" + System.nanoTime() + "@test.example";
		ParseTestUtil.createUser(mail, "secret1", "Bob");
		SignInActivity activity = start();

		activity.findViewById(R.id.link_connection).performClick();
		assertEquals(activity.getString(R.string.signin_account_connection), ((TextView) activity.findViewById(R.id.question)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.edittext_password_confirmation).getVisibility());

		type(activity, R.id.edittext_email, mail);
		type(activity, R.id.edittext_password, "wrong");
		validate(activity);
		TestUtil.waitFor("refusal", 30000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Invalid username/password"));
		assertFalse(activity.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_first_connection", true));

		type(activity, R.id.edittext_password, "secret1");
		validate(activity);
		TestUtil.waitFor("log-in", 30000, () -> activity.isFinishing());
		assertEquals(HomeActivity.RESULT_SIGN_IN_DONE, shadowOf(activity).getResultCode());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(prefs.getBoolean("is_first_connection", true));
		assertEquals("Bob", prefs.getString("user_name", null));
		assertEquals(mail, prefs.getString("user_mail", null));
		assertEquals("secret1", prefs.getString("user_password", null));
	}

	@Test
	public void formRefusesEmptyMismatchedBadMailNoAgeAndNoNetwork() throws Exception {
		SignInActivity activity = start();

		type(activity, R.id.edittext_email, "a@b.example");
		type(activity, R.id.edittext_password, "secret1");
		validate(activity);
		assertEquals(activity.getString(R.string.signin_empty), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.edittext_password_confirmation, "secret2");
		validate(activity);
		assertEquals(activity.getString(R.string.signin_wrong_password_confirmation), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.edittext_password_confirmation, "secret1");
		type(activity, R.id.edittext_email, "ab.example");
		validate(activity);
		assertEquals(activity.getString(R.string.signin_wrong_mail), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.edittext_email, "a@bexample");
		validate(activity);
		assertEquals(activity.getString(R.string.signin_wrong_mail), ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type(activity, R.id.edittext_email, "a@b.example");
		validate(activity);
		assertEquals(activity.getString(R.string.signin_no_internet), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.edittext_email).isShown());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		validate(activity);
		type(activity, R.id.edittext_name, "");
		validate(activity);
		assertEquals(activity.getString(R.string.signin_empty), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.edittext_name, "Carl");
		validate(activity);
		validate(activity);
		assertEquals(activity.getString(R.string.signin_error_age), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
