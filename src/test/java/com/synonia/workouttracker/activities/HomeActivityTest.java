package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.util.WrapContentViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void firstLaunchOpensSignInLaterLaunchShowsPages() throws Exception {
		HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

		HomeActivity home = TestUtil.launchHome().get();
		assertNull(shadowOf(home).getNextStartedActivity());
		WrapContentViewPager pager = (WrapContentViewPager) home.findViewById(R.id.center_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(HomeActivity.PAGER_POSITION_START, pager.getCurrentItem());
		assertEquals("EXERCISES", text(home, R.id.text_switch_exerciseList));
		assertEquals("WORKOUTS", text(home, R.id.text_switch_workoutList));

		home.findViewById(R.id.switch_workoutList).performClick();
		assertEquals(2, pager.getCurrentItem());
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		assertEquals(home.getResources().getStringArray(R.array.newDrawerMenuArray).length, drawer.getAdapter().getCount());
		assertNotNull((DrawerLayout) home.findViewById(R.id.drawer_layout));

		// The coach tells about the page shown
		shadowOf(home).clickMenuItem(R.id.menu_coach);
		assertEquals(home.getString(R.string.coach_workout_list), TestUtil.coachText());
	}
}
