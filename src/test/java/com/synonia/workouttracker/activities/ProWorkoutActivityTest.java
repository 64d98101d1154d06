/*
 * Checks the comment form of ProWorkoutActivity against the Parse backend that ParseStandIn sets
 * up. An account is created and its mail and password are stored. With no cached session, the
 * screen logs in with them before saving a UserComments object. The first test checks the
 * empty-comment refusal and the thanks view after a save; the second checks that a bad stored
 * password keeps the form and saves nothing.
 */
package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.synonia.workouttracker.ParseStandIn;
import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProWorkoutActivityTest {

	@Test
	public void emptyCommentIsRefusedThenACommentReachesParseAndThanksShow() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// No session cached: the screen logs in with the stored mail and password.
		String userId = ParseStandIn.newAccount(context, false);

		// Drawer row 2 of HomeActivity starts the screen with no extras.
		ProWorkoutActivity pro = Robolectric.buildActivity(ProWorkoutActivity.class,
				new Intent(context, ProWorkoutActivity.class)).setup().get();
		assertEquals(View.GONE, pro.findViewById(R.id.text_thanks).getVisibility());

		// With an empty comment, validation is refused locally with the signin_empty toast; no
		// dialog opens and the field stays shown.
		pro.findViewById(R.id.layout_button).performClick();
		assertEquals(context.getString(R.string.signin_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, pro.findViewById(R.id.edittext_comment).getVisibility());

		// The nanoTime suffix makes the text unique, so the later query on the comments field
		// matches only this run's object.
		final String comment = "More leg days please " + System.nanoTime();
		((EditText) pro.findViewById(R.id.edittext_comment)).setText(comment);
		// ic_validate sends the comment; success shows text_thanks and hides layout_button.
		pro.findViewById(R.id.ic_validate).performClick();
		final View thanks = pro.findViewById(R.id.text_thanks);
		TestUtil.waitFor("thanks shown", 10000, () -> thanks.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pro.findViewById(R.id.layout_button).getVisibility());

		// The saved comment is found by its text, and its userId must be that of the account
		// created above.
		assertEquals(userId, ParseStandIn.waitForOne("UserComments", ParseStandIn.json("comments", comment)).getString("userId"));
	}

	@Test
	public void aCommentThatCannotBeSentLeavesTheFormToSendAgain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ParseStandIn.newAccount(context, false);
		// With no cached session, overwriting the stored password makes the screen's login fail.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_password", "wrong").commit();

		ProWorkoutActivity pro = Robolectric.buildActivity(ProWorkoutActivity.class,
				new Intent(context, ProWorkoutActivity.class)).setup().get();
		final String comment = "Unsent " + System.nanoTime();
		((EditText) pro.findViewById(R.id.edittext_comment)).setText(comment);
		pro.findViewById(R.id.ic_validate).performClick();
		TestUtil.waitFor("failure shown", 10000,
				() -> context.getString(R.string.server_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, pro.findViewById(R.id.text_thanks).getVisibility());
		assertEquals(View.VISIBLE, pro.findViewById(R.id.edittext_comment).getVisibility());
		assertEquals(0, ParseStandIn.find("UserComments", ParseStandIn.json("comments", comment)).length());
	}
}
