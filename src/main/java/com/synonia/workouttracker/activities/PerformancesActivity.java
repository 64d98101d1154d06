package com.synonia.workouttracker.activities;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.database.WorkoutTable;

/**
 * Drawer screen 1: the workouts the user has done, newest date first (User_Do_Workout). Tapping
 * one opens PerformancesDetailsActivity with the sets done that day. Carries the same navigation
 * drawer as ProWorkoutActivity.
 */
public class PerformancesActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mDrawerMenuTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private ListView mPerformancesList;
	private PerformancesAdapter performancesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performances);
		// change actionbar color
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.shape_actionbar_background));

		initDrawer();
		fillData();
	}

	private void initDrawer() {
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

	/** The list of workouts done; the loader follows the provider's changes. */
	private void fillData() {
		mPerformancesList = (ListView) findViewById(R.id.list_performances);
		mPerformancesList.setEmptyView(findViewById(R.id.text_no_performances));
		performancesAdapter = new PerformancesAdapter(this, null, 0);
		mPerformancesList.setAdapter(performancesAdapter);
		mPerformancesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPerformancesDetails(position);
			}
		});
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onResume() {
		// Row 1 is this screen's row.
		mDrawerList.setItemChecked(1, true);
		mDrawerList.setSelection(1);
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

	/** Opens the screen chosen in the navigation drawer; row 1 is this one. */
	public void selectDrawerItem(int position) {
		switch (position) {
		case 0:
			this.finish();
			break;
		case 2:
			Intent proWorkoutIntent = new Intent(this, ProWorkoutActivity.class);
			startActivity(proWorkoutIntent);
			finish();
			break;
		case 3:
			Intent skypeIntent = new Intent(this, SkypeActivity.class);
			startActivity(skypeIntent);
			finish();
			break;
		default:
			break;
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

	/** Starts PerformancesDetailsActivity for the workout done at this row. */
	private void openPerformancesDetails(int position) {
		Cursor cursor = (Cursor) performancesAdapter.getItem(position);
		String idWorkout = cursor.getString(cursor.getColumnIndex("workout_id"));
		String isProWorkout = cursor.getString(cursor.getColumnIndex("is_proworkout"));

		Intent i = new Intent(this, PerformancesDetailsActivity.class);
		i.putExtra(PerformancesDetailsActivity.NAME_WORKOUT, getWorkoutName(idWorkout, isProWorkout));
		i.putExtra(PerformancesDetailsActivity.ID_WORKOUT, idWorkout);
		i.putExtra(PerformancesDetailsActivity.IS_PRO_WORKOUT, isProWorkout);
		i.putExtra(PerformancesDetailsActivity.DATE_WORKOUT,
				cursor.getString(cursor.getColumnIndex("execution_date")));
		startActivity(i);
	}

	/** The workout's name, or "" when its row is gone. */
	private String getWorkoutName(String idWorkout, String isProWorkout) {
		String workoutName = "";
		String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { idWorkout, isProWorkout };
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT,
				projection, selection, selectionArgs, null);
		if (cursor.moveToFirst()) {
			workoutName = cursor.getString(cursor.getColumnIndex("workout_name"));
		}
		cursor.close();
		return workoutName;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS;
		String sortOrder = "execution_date DESC";
		return new CursorLoader(this, WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				projection, null, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		performancesAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		performancesAdapter.swapCursor(null);
	}

	/** One row per workout done: its date and the workout's name. */
	private class PerformancesAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public PerformancesAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String idWorkout = cursor.getString(cursor.getColumnIndex("workout_id"));
			String isProWorkout = cursor.getString(cursor.getColumnIndex("is_proworkout"));
			((TextView) view.findViewById(R.id.performance_date)).setText(
					cursor.getString(cursor.getColumnIndex("execution_date")));
			((TextView) view.findViewById(R.id.workout_name)).setText(
					getWorkoutName(idWorkout, isProWorkout));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.row_performances, parent, false);
		}
	}
}
