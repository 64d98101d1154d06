/*
 * Robolectric test of the home screen across three launches. A plain first launch must start
 * sign-in. A launch through TestUtil.launchHome over the seeded catalogue shows the three-page
 * pager, the switches, the drawer and the coach text. A relaunch in the same process comes after
 * back was pressed on the start page. waitForRows polls a list page's adapter, because rows arrive
 * after the page is built.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.fragments.ExerciseListFragment;
import com.synonia.workouttracker.fragments.WorkoutListFragment;
import com.synonia.workouttracker.util.WrapContentViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void firstLaunchOpensSignInLaterLaunchShowsPages() throws Exception {
		// A plain setup launch with no seeded data must start SignInActivity.
		HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

		Rows.seedCatalogue();
		ActivityController<HomeActivity> controller = TestUtil.launchHome();
		HomeActivity home = controller.get();
		// The launch through launchHome starts no other activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		WrapContentViewPager pager = (WrapContentViewPager) home.findViewById(R.id.center_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(HomeActivity.PAGER_POSITION_START, pager.getCurrentItem());
		assertEquals("EXERCISES", text(home, R.id.text_switch_exerciseList));
		assertEquals("WORKOUTS", text(home, R.id.text_switch_workoutList));

		home.findViewById(R.id.switch_workoutList).performClick();
		// The workouts switch moves the pager to index 2, and its list then holds two rows.
		assertEquals(2, pager.getCurrentItem());
		waitForRows(home, WorkoutListFragment.class, 2);
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The drawer has one entry for each item of newDrawerMenuArray.
		assertEquals(home.getResources().getStringArray(R.array.newDrawerMenuArray).length, drawer.getAdapter().getCount());
		assertNotNull((DrawerLayout) home.findViewById(R.id.drawer_layout));

		// The coach tells about the page shown
		shadowOf(home).clickMenuItem(R.id.menu_coach);
		assertEquals(home.getString(R.string.coach_workout_list), TestUtil.coachText());

		// Back from the start page leaves the app; launched again in the same process, it shows the
		// pages it keeps
		home.findViewById(R.id.switch_exerciseList).performClick();
		waitForRows(home, ExerciseListFragment.class, 9);
		// Back is pressed only after switching to the start page, and from there back finishes the
		// activity.
		home.findViewById(R.id.switch_startworkout).performClick();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		controller.pause().stop().destroy();
		// The new instance opens on the start page with its start button, and both list pages load
		// their rows again.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		pager = (WrapContentViewPager) again.findViewById(R.id.center_viewpager);
		assertEquals(HomeActivity.PAGER_POSITION_START, pager.getCurrentItem());
		assertNotNull(again.findViewById(R.id.button_start_workout));
		again.findViewById(R.id.switch_exerciseList).performClick();
		waitForRows(again, ExerciseListFragment.class, 9);
		again.findViewById(R.id.switch_workoutList).performClick();
		waitForRows(again, WorkoutListFragment.class, 2);
	}

	private static void waitForRows(HomeActivity home, Class<? extends ListFragment> page, int rows) throws Exception {
		ListView list = TestUtil.fragment(home, page).getListView();
		// The adapter is checked for null first, since it may not be set yet when polling begins.
		TestUtil.waitFor(rows + " rows", 20000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}
}
