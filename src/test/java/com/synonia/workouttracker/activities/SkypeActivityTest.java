/*
 * Checks that subscribing on SkypeActivity is queued locally and sent later. The click records an
 * updated-data row with the subscription action type and today's date. A later launch of
 * HomeActivity uploads it as a SkypeSubscription object on Parse, carrying the stored user data,
 * and clears the queue.
 */
package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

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
public class SkypeActivityTest {

	/** The SDK's session outlives the test: leave none behind for the next one. */
	@After
	public void logOut() {
		ParseStandIn.logOut(RuntimeEnvironment.getApplication());
	}

	@Test
	public void subscriptionIsQueuedThenUploadedAtTheNextLaunch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Rows.setUp();
		String userId = ParseStandIn.newAccount(context, true);
		String today = TestUtil.today();
		// The queued row's action_type is this string resource, so the queries below filter by it.
		String skype = context.getString(R.string.PARSE_Skype_subscription);

		// Drawer row 3 starts the screen with no extras.
		SkypeActivity screen = Robolectric.buildActivity(SkypeActivity.class,
				new Intent(context, SkypeActivity.class)).setup().get();
		// The click only queues the subscription: the thanks text shows, the button hides, and one
		// row is written for today.
		screen.findViewById(R.id.button_skype_subscribe).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.text_skype_thanks).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.button_skype_subscribe).getVisibility());
		assertEquals(1, Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA,
				"action_type = ? AND action_date = ?", skype, today));

		// A later launch, online, uploads the queue.
		TestUtil.launchHome();
		JSONObject subscription = ParseStandIn.waitForOne("SkypeSubscription", ParseStandIn.json("userId", userId));
		assertEquals(today, subscription.getString("subscriptionDate"));
		assertEquals("Tester", subscription.getString("userName"));
		assertEquals(PreferenceManager.getDefaultSharedPreferences(context).getString("user_mail", ""),
				subscription.getString("userMail"));
		// Once uploaded, the queued row is removed.
		assertEquals(0, Rows.count(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, "action_type = ?", skype));
	}
}
