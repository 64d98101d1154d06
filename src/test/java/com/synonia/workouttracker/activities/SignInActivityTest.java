/*
 * Walks SignInActivity's form step by step: mail and passwords, then a name, then an age category.
 * After that the account is created or logged in on Parse, and the screen finishes with
 * HomeActivity.RESULT_SIGN_IN_DONE. Each step advances by clicking layout_button, and a refusal
 * shows a toast without moving on. The helpers type text, validate, and check either the refusal
 * toast or the final prefs and result.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	/**
	 * Applied around every test so each one starts as a first install.
	 */
	@Rule
	public final TestRule freshInstall = ParseStandIn.freshInstall();

	/** Starts the screen with the intent HomeActivity sends on a first launch. */
	private SignInActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(SignInActivity.class, new Intent(context, SignInActivity.class)).setup().get();
	}

	private static void type(SignInActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void validate(SignInActivity activity) {
		// layout_button is the single validate button used at every step of the form.
		activity.findViewById(R.id.layout_button).performClick();
	}

	/** Validates, and the form is refused with the message. */
	private static void assertRefused(SignInActivity activity, int message) {
		validate(activity);
		// The toast is read right after the click, so this helper only fits refusals decided
		// before any network call; the server's refusal in logsInAndRefusesWrongPassword is polled
		// instead.
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the screen to close signed in, the account in the prefs. */
	private static void assertSignedIn(SignInActivity activity, String name, String mail) throws Exception {
		// Sign-in goes over the network, so finishing is polled for up to 30 s. Then the prefs
		// must hold the account, with is_first_connection cleared.
		TestUtil.waitFor("sign-in", 30000, () -> activity.isFinishing());
		assertEquals(HomeActivity.RESULT_SIGN_IN_DONE, shadowOf(activity).getResultCode());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(prefs.getBoolean("is_first_connection", true));
		assertEquals(name, prefs.getString("user_name", null));
		assertEquals(mail, prefs.getString("user_mail", null));
		// Every test that signs in types secret1, so the stored password is checked against it.
		assertEquals("secret1", prefs.getString("user_password", null));
	}

	@Test
	public void createsAccountOnParseAndWritesPrefs() throws Exception {
		SignInActivity activity = start();
		// A fresh address keeps account creation from colliding with an existing user.
		String mail = ParseStandIn.newMail();
		type(activity, R.id.edittext_email, mail);
		type(activity, R.id.edittext_password, "secret1");
		type(activity, R.id.edittext_password_confirmation, "secret1");
		validate(activity);

		// The first validation moves to the name step, as the question text shows.
		assertEquals(activity.getString(R.string.signin_set_name), text(activity, R.id.question));
		type(activity, R.id.edittext_name, "Alice");
		validate(activity);

		assertTrue(activity.findViewById(R.id.age_picker).isShown());
		// Category three is picked, and its label is what the user object stores as age.
		activity.findViewById(R.id.age_category_three).performClick();
		validate(activity);
		assertSignedIn(activity, "Alice", mail);

		// The user is looked up on Parse by username, which is the mail.
		JSONObject user = ParseStandIn.find("_User", ParseStandIn.json("username", mail)).getJSONObject(0);
		assertEquals("Alice", user.getString("nickname"));
		assertEquals(activity.getString(R.string.signin_age_category_three), user.getString("age"));
		assertEquals(mail, user.getString("email"));
	}

	@Test
	public void logsInAndRefusesWrongPassword() throws Exception {
		String mail = ParseStandIn.newMail();
		ParseStandIn.createUser(mail, "secret1", "Bob");
		SignInActivity activity = start();

		// link_connection switches to login: the question changes and the confirmation field is
		// hidden, so mail and password are enough.
		activity.findViewById(R.id.link_connection).performClick();
		assertEquals(activity.getString(R.string.signin_account_connection), text(activity, R.id.question));
		assertEquals(View.GONE, activity.findViewById(R.id.edittext_password_confirmation).getVisibility());

		type(activity, R.id.edittext_email, mail);
		type(activity, R.id.edittext_password, "wrong");
		validate(activity);
		// The server's refusal arrives asynchronously, and its toast carries Parse's message; the
		// screen stays open and the first-connection flag stays true.
		TestUtil.waitFor("refusal", 30000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Invalid username/password"));
		assertFalse(activity.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_first_connection", true));

		// The same screen accepts a second attempt with the right password.
		type(activity, R.id.edittext_password, "secret1");
		validate(activity);
		assertSignedIn(activity, "Bob", mail);
	}

	@Test
	public void formRefusesEmptyMismatchedBadMailNoAgeAndNoNetwork() throws Exception {
		SignInActivity activity = start();

		type(activity, R.id.edittext_email, "a@b.example");
		type(activity, R.id.edittext_password, "secret1");
		// With the confirmation still empty, the refusal is signin_empty, which comes before the
		// mismatch check.
		assertRefused(activity, R.string.signin_empty);

		type(activity, R.id.edittext_password_confirmation, "secret2");
		assertRefused(activity, R.string.signin_wrong_password_confirmation);

		type(activity, R.id.edittext_password_confirmation, "secret1");
		type(activity, R.id.edittext_email, "ab.example");
		// A mail with no @, or with no dot after the @ as in the next case, is refused with
		// signin_wrong_mail.
		assertRefused(activity, R.string.signin_wrong_mail);
		type(activity, R.id.edittext_email, "a@bexample");
		assertRefused(activity, R.string.signin_wrong_mail);

		// Offline, an otherwise valid form is refused with signin_no_internet and stays on the
		// mail step.
		TestUtil.setOnline(false);
		type(activity, R.id.edittext_email, "a@b.example");
		assertRefused(activity, R.string.signin_no_internet);
		assertTrue(activity.findViewById(R.id.edittext_email).isShown());

		TestUtil.setOnline(true);
		// Back online, the same form moves to the name step. An emptied name is refused, and at
		// the age step validation is refused until a category is picked.
		validate(activity);
		type(activity, R.id.edittext_name, "");
		assertRefused(activity, R.string.signin_empty);
		type(activity, R.id.edittext_name, "Carl");
		validate(activity);
		assertRefused(activity, R.string.signin_error_age);
		assertFalse(activity.isFinishing());
	}
}
