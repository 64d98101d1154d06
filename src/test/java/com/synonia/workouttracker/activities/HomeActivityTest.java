package com.synonia.workouttracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.util.WrapContentViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void firstLaunchOpensSignInLaterLaunchShowsPages() {
		HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("is_first_connection", false).putInt("database_version", 4).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(shadowOf(home).getNextStartedActivity());
		WrapContentViewPager pager = (WrapContentViewPager) home.findViewById(R.id.center_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(HomeActivity.PAGER_POSITION_START, pager.getCurrentItem());
		assertEquals("EXERCISES", ((TextView) home.findViewById(R.id.text_switch_exerciseList)).getText().toString());
		assertEquals("WORKOUTS", ((TextView) home.findViewById(R.id.text_switch_workoutList)).getText().toString());

		home.findViewById(R.id.switch_workoutList).performClick();
		assertEquals(2, pager.getCurrentItem());
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		assertEquals(home.getResources().getStringArray(R.array.newDrawerMenuArray).length, drawer.getAdapter().getCount());
		assertNotNull((DrawerLayout) home.findViewById(R.id.drawer_layout));
	}
}
