/*
 * Hosts a three-page ViewPager (author, courses, news) under a row of tab frames, with a
 * navigation drawer on the left. Swipes and tab clicks both go through switchToAuthor,
 * switchToCourses or switchToNews, which reset every tab to white on black, highlight the chosen
 * one and set the pager page, so the highlight follows the page either way. The pager adapter
 * returns fragments held in static fields and creates each one on first request. onCreate must
 * build the drawer and pager before switchToAuthor runs, because that method uses centerViewPager,
 * and onPostCreate needs the toggle made in initDrawer. Of the fragment callbacks, only
 * onStartCourse does anything: it opens a course detail screen.
 */
package com.synonia.workouttracker.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.fragments.AuthorFragment;
import com.synonia.workouttracker.fragments.CoursesFragment;
import com.synonia.workouttracker.fragments.NewsFragment;
import com.synonia.workouttracker.util.WrapContentViewPager;

public class CoachSpaceActivity extends FragmentActivity
		implements CoursesFragment.StartCourseListener,
		AuthorFragment.SubscribeListener, NewsFragment.NewsListener{

	/**
	 * These indices must match the page order in CenterPagerAdapter.getItem, onPageSelected and
	 * the switch methods.
	 */
	public static final int PAGER_POSITION_AUTHOR = 0;
	public static final int PAGER_POSITION_COURSES = 1;
	public static final int PAGER_POSITION_NEWS = 2;

	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	/**
	 * The drawer title shows while the drawer is open and mTitle while it is closed; both start as
	 * the activity title.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mDrawerMenuTitles;

	// View pager actually displaying the coach's content
	private WrapContentViewPager centerViewPager;
	// Fragments to be injected inside the coach space main viewpager
	static Fragment authorFragment;
	/**
	 * Being static, these belong to the class rather than to one activity instance, so every
	 * CenterPagerAdapter reuses the same fragment objects once they are created.
	 */
	static Fragment coursesFragment;
	static Fragment newsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coachspace);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));

		
		// Pager setup must come before switchToAuthor, which calls centerViewPager.setCurrentItem.
		initDrawer();
		initViewPager();
		initViewPagerClicklisteners();
		switchToAuthor();
	}

	private void initDrawer(){
		// Drawer
		mTitle = mDrawerTitle = getTitle();
		// Row positions in this array are the position values handled by selectDrawerItem.
		mDrawerMenuTitles = getResources().getStringArray(R.array.newDrawerMenuArray);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set up the drawer's list view with items and click listener

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_row, mDrawerMenuTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
			}
		};
		// Registering the toggle as the drawer listener lets its onDrawerOpened and onDrawerClosed
		// overrides swap the action bar title.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	private void initViewPager(){
		CenterPagerAdapter centerPagerAdapter = new CenterPagerAdapter(getSupportFragmentManager());
		centerViewPager = (WrapContentViewPager) findViewById(R.id.center_viewpager);
		centerViewPager.setAdapter(centerPagerAdapter);
		centerViewPager
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
				// Routes swipes through the same switch methods as tab clicks, so the tab
				// highlight stays in step with the page.
				switch (position) {
				case PAGER_POSITION_AUTHOR:
					switchToAuthor();
					break;

				case PAGER_POSITION_COURSES:
					switchToCourses();
					break;

				case PAGER_POSITION_NEWS:
					switchToNews();
					break;

				default:
					break;
				}
			}
		});
		centerViewPager.setCurrentItem(PAGER_POSITION_AUTHOR);
	}
	
	/**
	 * Sets the click listeners of the tabs above the viewPager
	 */
	private void initViewPagerClicklisteners() {

		// switch_exerciseList
		// listener that switch the fragment displayed on the viewPager and color
		// the switch tab
		FrameLayout switchExerciseList = (FrameLayout) findViewById(R.id.switch_exerciseList);
		switchExerciseList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToAuthor();
			}

		});

		// switch_startworkout
		// listener that switch the fragment displayed on the viewPager and color
		// the switch tab
		FrameLayout switchStartWorkoutList = (FrameLayout) findViewById(R.id.switch_startworkout);
		switchStartWorkoutList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToCourses();
			}

		});

		// switch_workoutList
		// listener that switch the fragment displayed on the viewPager and color
		// the switch tab
		FrameLayout switchWorkoutlList = (FrameLayout) findViewById(R.id.switch_workoutList);
		switchWorkoutlList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToNews();
			}

		});

	}
	
	/**
	 * getCount fixes the pages at three, so positions 0 to 2 reach the cached cases; the default
	 * branch returns a new CoursesFragment that is not stored.
	 */
	public static class CenterPagerAdapter extends FragmentPagerAdapter {

		public CenterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case PAGER_POSITION_AUTHOR:
				if (authorFragment == null)
					authorFragment = AuthorFragment.newInstance();
				return authorFragment;
			case PAGER_POSITION_COURSES:
				if (coursesFragment == null)
					coursesFragment = CoursesFragment.newInstance();
				return coursesFragment;
			case PAGER_POSITION_NEWS:
				if (newsFragment == null)
					newsFragment = NewsFragment.newInstance();
				return newsFragment;
			default:
				return CoursesFragment.newInstance();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Calling syncState here, after state restore, makes the drawer icon match whether the
		// drawer is open.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/** Handles a click on a drawer menu item */
	public void selectDrawerItem(int position) {

		// Position 0 closes this activity, while 1 and 3 start another activity and then close
		// this one; other positions, such as 2, skip the switch. In every case the lines after the
		// switch still run. For example, tapping position 2 checks that row, sets the title to
		// mDrawerMenuTitles[2] and closes the drawer.
		switch (position) {

		case 0: // Home
			finish(); // Finish the actual activity & return to the previous one
			break;
		case 1: // Perf
			mDrawerList.setItemChecked(1, true);
			mDrawerList.setSelection(1);

			Intent performancesIntent = new Intent(this, PerformancesActivity.class);

			startActivity(performancesIntent);
			finish();
			break;
		case 3: // Contact
			mDrawerList.setItemChecked(3, true);
			mDrawerList.setSelection(3);

			Intent skypeIntent = new Intent(this, SkypeActivity.class);

			startActivity(skypeIntent);
			finish();

			break;
		}

		mDrawerList.setItemChecked(position, true);
		setTitle(mDrawerMenuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private class DrawerItemClickListener implements
	ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectDrawerItem(position);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Change the viewPager fragment & UI tab
	 */
	public void switchToAuthor(){
		// Resetting all tabs first leaves only the chosen tab highlighted.
		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_exerciseList)).setTextColor(getResources().getColor(R.color.kevin_color));
		((FrameLayout) findViewById(R.id.switch_exerciseList)).setBackgroundColor(getResources().getColor(R.color.kevin_color));
		centerViewPager.setCurrentItem(PAGER_POSITION_AUTHOR);
	}
	
	public void switchToCourses(){
		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_startworkout)).setTextColor(getResources().getColor(R.color.kevin_color));
		((FrameLayout) findViewById(R.id.switch_startworkout)).setBackgroundColor(getResources().getColor(R.color.kevin_color));
		centerViewPager.setCurrentItem(PAGER_POSITION_COURSES);
		
	}
	
	public void switchToNews(){
		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_workoutList)).setTextColor(getResources().getColor(R.color.kevin_color));
		((FrameLayout) findViewById(R.id.switch_workoutList)).setBackgroundColor(getResources().getColor(R.color.kevin_color));
		centerViewPager.setCurrentItem(PAGER_POSITION_NEWS);
	}
	
	public void unselectAllTabs(){
		((FrameLayout) findViewById(R.id.switch_exerciseList)).setBackgroundColor(getResources().getColor(R.color.black));
		((FrameLayout) findViewById(R.id.switch_startworkout)).setBackgroundColor(getResources().getColor(R.color.black));
		((FrameLayout) findViewById(R.id.switch_workoutList)).setBackgroundColor(getResources().getColor(R.color.black));
		
		((TextView) findViewById(R.id.text_switch_exerciseList)).setTextColor(getResources().getColor(R.color.white));
		((TextView) findViewById(R.id.text_switch_startworkout)).setTextColor(getResources().getColor(R.color.white));
		((TextView) findViewById(R.id.text_switch_workoutList)).setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onStartCourse() {
	    Intent startCourse = new Intent(getApplicationContext(), CourseDetailsActivity.class);
		// The course id is the fixed string "1", since the callback receives no course argument.
		startCourse.putExtra("course_id", "1");
	    startActivity(startCourse);
	}
	
	/**
	 * The subscription and news callbacks are received but do nothing.
	 */
	@Override
	public void onSubscribtion() {
		
	}

	@Override
	public void onNewsClick() {
		
	}

}
