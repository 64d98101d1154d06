/*
 * Seeds one author and one course, opens the coach screen and checks its author header. It then
 * switches the pager to the courses page, checks the single course row, and checks that tapping
 * the row starts the details screen with the course id. Finally it switches to the news page,
 * whose text shows the empty-news message.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.util.WrapContentViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoachSpaceActivityTest {

	@Test
	public void pagesShowAuthorAndCoursesAndACourseTapOpensItsDetails() throws Exception {
		// Shares its seed with the course details test, so the course name and id checked below
		// come from there.
		CourseDetailsActivityTest.seedTestCourse();
		final CoachSpaceActivity coach = Robolectric.buildActivity(CoachSpaceActivity.class).setup().get();
		final String authorName = coach.getString(R.string.chris_name);
		// The author is read in the background; waitFor keeps idling the main looper until the
		// header is filled or 5 s pass.
		TestUtil.waitFor("author shown", 5000, () -> authorName.equals(text(coach, R.id.author_name)));
		assertEquals(coach.getString(R.string.chris_spe), text(coach, R.id.author_spe));

		coach.findViewById(R.id.switch_startworkout).performClick();
		WrapContentViewPager pager = (WrapContentViewPager) coach.findViewById(R.id.center_viewpager);
		assertEquals(CoachSpaceActivity.PAGER_POSITION_COURSES, pager.getCurrentItem());
		final ListView courses = (ListView) coach.findViewById(R.id.courses_list);
		// The course list is also filled in the background; one row is expected, for the single
		// seeded course.
		TestUtil.waitFor("courses listed", 5000, () -> courses.getAdapter().getCount() == 1);
		View course = courses.getAdapter().getView(0, null, courses);
		assertEquals(CourseDetailsActivityTest.COURSE_NAME, text(course, R.id.course_name));

		courses.performItemClick(course, 0, courses.getAdapter().getItemId(0));
		Intent details = shadowOf(coach).getNextStartedActivity();
		assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The id travels as the string "1", matching course_id 1 in the seed.
		assertEquals("1", details.getStringExtra(CourseDetailsActivity.KEY_COURSE_ID));

		coach.findViewById(R.id.switch_workoutList).performClick();
		// The news page is only checked for its empty message, since the seed holds no news.
		TestUtil.waitFor("news page", 5000, () -> coach.getString(R.string.coach_news_empty).equals(text(coach, R.id.news_text)));
	}
}
