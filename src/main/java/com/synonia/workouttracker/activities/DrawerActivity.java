package com.synonia.workouttracker.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synonia.workouttracker.R;

/**
 * The navigation drawer of PerformancesActivity and SkypeActivity, as ProWorkoutActivity carries
 * it: row 0 goes back to HomeActivity, rows 1 to 3 open their screen in place of this one. The
 * subclass's layout holds drawer_layout and left_drawer, and it calls initDrawer() once its
 * content view is set.
 */
abstract class DrawerActivity extends Activity {

	/** The screen each drawer row opens; row 0 returns to HomeActivity by finishing. */
	private static final Class<?>[] DRAWER_SCREENS = { null, PerformancesActivity.class,
			ProWorkoutActivity.class, SkypeActivity.class };

	/** This screen's own row, which opens nothing. */
	private final int drawerRow;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mDrawerMenuTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	protected DrawerActivity(int drawerRow) {
		this.drawerRow = drawerRow;
	}

	protected void initDrawer() {
		mTitle = mDrawerTitle = getTitle();
		mDrawerMenuTitles = getResources().getStringArray(R.array.newDrawerMenuArray);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_row, mDrawerMenuTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mDrawerToggle = new ActionBarDrawerToggle(
				this,
				mDrawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_open,
				R.string.drawer_close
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
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onResume() {
		mDrawerList.setItemChecked(drawerRow, true);
		mDrawerList.setSelection(drawerRow);
		super.onResume();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/** Opens the screen chosen in the navigation drawer. */
	public void selectDrawerItem(int position) {
		if (position == 0) {
			this.finish();
		} else if (position != drawerRow) {
			startActivity(new Intent(this, DRAWER_SCREENS[position]));
			finish();
		}
		mDrawerList.setItemChecked(position, true);
		setTitle(mDrawerMenuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectDrawerItem(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
