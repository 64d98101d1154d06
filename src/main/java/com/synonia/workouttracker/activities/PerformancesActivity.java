/*
 * Lists the workouts done from a CursorLoader over User_Do_Workout, sorted by execution_date
 * descending, in a CursorAdapter whose rows show the date and a workout name looked up in Workout
 * by workout_id and is_proworkout. A tap reads the tapped row's cursor and passes its id, pro
 * flag, date and that name to PerformancesDetailsActivity. Passing 1 to DrawerActivity marks this
 * screen's own drawer row.
 */
package com.synonia.workouttracker.activities;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.database.WorkoutTable;

/**
 * Drawer screen 1: the workouts the user has done, newest date first (User_Do_Workout). Tapping
 * one opens PerformancesDetailsActivity with the sets done that day. Carries the same navigation
 * drawer as ProWorkoutActivity (DrawerActivity).
 */
public class PerformancesActivity extends DrawerActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView mPerformancesList;
	private PerformancesAdapter performancesAdapter;

	public PerformancesActivity() {
		// Row 1 is this screen, so selecting it in the drawer starts nothing and only closes the
		// drawer; onResume checks this row.
		super(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performances);
		// change actionbar color
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.shape_actionbar_background));

		// initDrawer finds drawer_layout and left_drawer, so it must follow setContentView;
		// DrawerActivity's onResume and onPostCreate use the fields it sets.
		initDrawer();
		fillData();
	}

	/** The list of workouts done; the loader follows the provider's changes. */
	private void fillData() {
		mPerformancesList = (ListView) findViewById(R.id.list_performances);
		mPerformancesList.setEmptyView(findViewById(R.id.text_no_performances));
		// The adapter starts with no cursor, so the empty view shows until onLoadFinished swaps in
		// the loader's cursor.
		performancesAdapter = new PerformancesAdapter(this, null, 0);
		mPerformancesList.setAdapter(performancesAdapter);
		mPerformancesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPerformancesDetails(position);
			}
		});
		// Loader id 0 is this activity's only loader; its results come back through
		// onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	/** Starts PerformancesDetailsActivity for the workout done at this row. */
	private void openPerformancesDetails(int position) {
		// CursorAdapter.getItem moves the adapter's cursor to this row and returns it; it is not
		// closed here because the adapter holds it.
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
		// With no matching Workout row, moveToFirst is false and "" is returned; with several, the
		// first one's name is used.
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
		// swapCursor hands back the old cursor without closing it; the loader manages the cursors
		// it delivers.
		performancesAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here means the adapter holds no reference to it once the loader is
		// reset.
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
			// Each bound row runs its own Workout query through getWorkoutName to find its name.
			String idWorkout = cursor.getString(cursor.getColumnIndex("workout_id"));
			String isProWorkout = cursor.getString(cursor.getColumnIndex("is_proworkout"));
			((TextView) view.findViewById(R.id.performance_date)).setText(
					cursor.getString(cursor.getColumnIndex("execution_date")));
			((TextView) view.findViewById(R.id.workout_name)).setText(
					getWorkoutName(idWorkout, isProWorkout));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the ListView adds the returned view itself; the parent
			// only supplies the layout params.
			return mInflater.inflate(R.layout.row_performances, parent, false);
		}
	}
}
