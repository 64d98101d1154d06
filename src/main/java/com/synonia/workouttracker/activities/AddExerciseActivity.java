/*
 * Lists the user's workouts and adds the exercise named in the launching intent to whichever
 * workout is tapped. onCreate reads id_exercise and its display name from the extras, then
 * fillData starts a loader whose cursor feeds WorkoutCursorAdapter. Each row's click listener
 * stores that workout's id and name in fields and starts AddExerciseToSelectedWorkout. Its
 * background addExercise reads those fields and id_exercise, checks for an existing link, and
 * otherwise inserts one at the next position. On success the activity returns RESULT_OK and
 * closes; on a duplicate it only shows a message and stays open.
 */
package com.synonia.workouttracker.activities;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.database.WorkoutTable;

public class AddExerciseActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Created in fillData; onLoadFinished and onLoaderReset swap its cursor in and out.
	 */
	private WorkoutCursorAdapter adapter;
	private String id_exercise;
	/**
	 * Written by a row's click listener just before the task starts and read by addExercise and
	 * onPostExecute, so each tap overwrites the previous choice.
	 */
	private String id_selectedWorkout;
	private String name_selectedWorkout;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_exercise_list);

		// BG for the actionbar
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
		
		// Stays empty, giving a blank title, when the intent carries no extras.
		String name_exercise = "";

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_exercise = extras.getString("id_exercise");
			name_exercise = extras.getString("name_exercise");
		}

		setTitle(name_exercise);

		// display the up button (the '<' on the left side of title)
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// BG for list items
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		fillData();
		registerForContextMenu(getListView());
	}

	/**
	 * Loader id 0 is the only loader here; the adapter starts with a null cursor and gets its rows
	 * when onLoadFinished swaps them in.
	 */
	private void fillData() {

		// Creates a new loader after the initLoader () call
		getLoaderManager().initLoader(0, null, this);
		adapter = new WorkoutCursorAdapter(this, null, 0);
		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coach_menu, menu);
		// The shared coach menu is inflated but its coach item hidden, so only the up button acts
		// on this screen.
		menu.findItem(R.id.menu_coach).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_coach:
			break;
		// Leaves without setting a result, unlike a successful add.
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * The row's id and name are captured as finals, so each listener keeps the workout it was
	 * bound to.
	 */
	private View.OnClickListener onClickWorkout(final String idWorkout, final String nameWorkout) {

		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				id_selectedWorkout = idWorkout;
				name_selectedWorkout = nameWorkout;

				new AddExerciseToSelectedWorkout().execute();
			}
		};
		return mOnClickListener;
	}
	
	/**
	 * Runs on the AsyncTask's background thread because it queries and inserts through the
	 * ContentResolver. Returns true when the exercise is already linked to the selected workout
	 * among non-pro rows, in which case nothing is inserted; false means a new link row was added.
	 */
	private boolean addExercise(){
		
		boolean isAlreadyInWorkout = false;
		

		// Cursor that checks whether the exercise is already in the selected workout
		String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		String selection = "exercise_id = ? AND workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { id_exercise, id_selectedWorkout, getString(R.string.is_proworkout_false)};
		String sortOrder = null;
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				projection, selection, selectionArgs, sortOrder);

		cursor.moveToFirst();
		// Any matching row counts as a duplicate.
		if(cursor.getCount() != 0){
			isAlreadyInWorkout = true;
		}
		cursor.close();
		
		if(!isAlreadyInWorkout){
			
			int last_position = 0;

			// Cursor that retrieves the last position to assign to the exercise
			// the new position must be "last position" + 1
			String[] projection1 = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
			String selection1 = "workout_id = ? AND is_proworkout = ? ";
			String[] selectionArgs1 = { id_selectedWorkout,
					getString(R.string.is_proworkout_false) };
			// Positions are ordered as integers, so 10 comes before 9; as text, 9 would come first
			// and the new row would get 10, a position already taken.
			String sortOrder1 = "CAST(exercise_position AS INTEGER) DESC";
			Cursor cursor1 = getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
					projection1, selection1, selectionArgs1, sortOrder1);

			cursor1.moveToFirst();
			// Example: with positions 1, 2 and 3 the top row gives 3 and the new row gets 4; an
			// empty workout keeps 0 and the new row gets 1.
			if (cursor1.getCount() != 0) {
				last_position = cursor1.getInt(cursor1
						.getColumnIndex("exercise_position"));
			}
			cursor1.close();

			// add exercise to workout & display message
			ContentValues workout_has_exercise = new ContentValues();
			workout_has_exercise.put("workout_id",
					id_selectedWorkout);
			workout_has_exercise.put("is_proworkout",
					getString(R.string.is_proworkout_false));
			workout_has_exercise.put("exercise_id",
					id_exercise);
			workout_has_exercise.put("exercise_position",
					last_position + 1);

			getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
					workout_has_exercise);
		}
		
		return isAlreadyInWorkout;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
		// Only workouts in the user category are offered as targets.
		String selection = "workout_category = ? ";
		String[] selectionArgs = { getString(R.string.workout_category_user) };
		// Highest priority first, compared numerically for the same reason as exercise_position.
		String sortOrder = "CAST(workout_priority AS INTEGER) DESC";

		CursorLoader cursorLoader = new CursorLoader(this,
				WorkoutContentProvider.CONTENT_URI_WORKOUT,
				projection, selection, selectionArgs, sortOrder);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// On swap de l'ancien curseur avec le nouveau
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// data is not available anymore, delete reference
		adapter.swapCursor(null);
	}

	/**
	 * Asynclass to add this exercise to the workout selected
	 */
	
	class AddExerciseToSelectedWorkout extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			return addExercise();
		}

		@Override
		protected void onPostExecute(Boolean isAlreadyInWorkout) {
			// False means addExercise inserted the link.
			if (isAlreadyInWorkout != true) {

				String notification = getString(R.string.add_exercise_success)
						+ " " + name_selectedWorkout;
				Toast.makeText(getApplicationContext(), notification,
						Toast.LENGTH_LONG).show();

				// Hands the launching intent back unchanged as the result data.
				Intent i = getIntent();
				setResult(RESULT_OK, i);
				finish();

			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.add_exercise_fail),
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 *	ListView contains all the user's workouts
	 */

	private class WorkoutCursorAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public WorkoutCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String name = cursor.getString(cursor
					.getColumnIndex("workout_name"));
			String idWorkout = cursor.getString(cursor
					.getColumnIndex("workout_id"));
			// Find workout_name TextView
			TextView workoutName = (TextView) view.findViewById(R.id.workout_name);
			// Set the TextView value to the right item name
			workoutName.setText(name);
			// The listener is replaced on every bind, so a recycled row always points at the
			// workout it currently shows.
			view.setOnClickListener(onClickWorkout(idWorkout, name));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.row_workout_add_exercise, parent,
					false);
		}
	}
}
