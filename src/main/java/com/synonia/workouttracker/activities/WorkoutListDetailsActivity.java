package com.synonia.workouttracker.activities;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.objects.Muscle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the exercises of one workout. An action bar drop-down filters them by target muscle, with
 * "All" at position 0.
 */
public class WorkoutListDetailsActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ActionBar.OnNavigationListener {

    private WorkoutDetailsCursorAdapter adapter;

    private String workoutId;

    // List of all the exercises id targeting the selected muscle
    private List<String> idMuscleExercise;
    // List of all muscles
    private List<Muscle> allMusclesList;
    // List of muscles name
    private String[] allMusclesName;
    // For filter navigation item
    private int positionDropDownNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workoutdetails_list);

        // Get the data from the intent which launched this activity
        Bundle extras = getIntent().getExtras();
        // Without the extra, workoutId stays null and is still used as the selection argument for
        // the workout query.
        if (extras != null) {
            workoutId = extras.getString("workout_id");
        }

        // Show a navigation drop down in the action bar
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Get all muscles of the db
        allMusclesList = getAllMuscles();

        // Set names for drop down navigation
        allMusclesName = new String[allMusclesList.size() + 1];
        // Index 0 is the unfiltered entry, and muscle i sits at index i + 1.
        // onNavigationItemSelected relies on this layout.
        allMusclesName[0] = "All";
        for (int i = 0; i < allMusclesList.size(); i++) {
            allMusclesName[i + 1] = allMusclesList.get(i).getMuscleName();
        }

        ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
                android.R.layout.simple_spinner_item, android.R.id.text1, allMusclesName);
        dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionBar.setListNavigationCallbacks(dropDownAdapter, this);

        getListView().setDividerHeight(2);
        fillData();
        registerForContextMenu(getListView());
    }

    // Create the list of exercises for the selected workout
    private void fillData() {
        // Need a loader for the provider
        getLoaderManager().initLoader(0, null, this);

        // The adapter starts with no cursor. onLoadFinished swaps in the cursor once the loader
        // delivers it.
        adapter = new WorkoutDetailsCursorAdapter(this, null, 0);
        setListAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_exerciselist:

                break;

            case R.id.menu_musclelist:

                Intent openMuscleList = new Intent(this, MuscleListActivity.class);
                // Start the MuscleListActivity to show the list of all muscles
                startActivity(openMuscleList);

                // Finishing after the start takes this screen off the back stack, so Back from the
                // muscle list does not return here.
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * CursorAdapter requires an "_id" column in the cursor. The id passed to onListItemClick is
     * that column's value.
     */
    private class WorkoutDetailsCursorAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public WorkoutDetailsCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Get views from the inflated row view
            TextView exerciseName = (TextView) view.findViewById(R.id.exercise_name);
            TextView exerciseDescr = (TextView) view.findViewById(R.id.exercise_descr);

            // Put cursor's text data (via its column indexes) in the text views
            exerciseName.setText(cursor.getString(cursor.getColumnIndex("exercise_name")));
            exerciseDescr.setText(cursor.getString(cursor.getColumnIndex("exercise_descr")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflate the row view
            return mInflater.inflate(R.layout.workoutdetails_row, parent, false);
        }

    }

    /**
     * The id here is the "_id" of the clicked exercise row. It is mapped back to the exercise_id
     * passed on to ExerciseSetListActivity.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Start the ExerciseSetListActivity to store the sets for the selected exercise
        Intent i = new Intent(this, ExerciseSetListActivity.class);

        String exercise_id = "";

        // Get the exercise who has the same id as in the row clicked
        // Fields from the database (projection)
        String[] projection = {
                "exercise_id"
        };

        // The selection clause for which row in the database
        String selection = "_id = ? ";
        // The argument for the selection
        String[] selectionArgs = {"" + id};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, projection, selection, selectionArgs, null);

        cursor.moveToFirst();
        // If several rows match, the last one wins. If none match, exercise_id stays "" and that
        // is what gets sent.
        while (!cursor.isAfterLast()) {
            exercise_id = cursor.getString(cursor.getColumnIndex("exercise_id"));
            cursor.moveToNext();
        }
        // Close the cursor
        cursor.close();

        // Send workout id to the ExerciseSetListActivity
        i.putExtra("workout_id", workoutId);
        // Send exercise id to the ExerciseSetListActivity
        i.putExtra("exercise_id", exercise_id);
        startActivity(i);
    }

    // Creates a new loader after the initLoader () call
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Get all exercises id for the selected workout
        List<String> idExercises = new ArrayList<String>();

        // Fields from the database (projection)
        String[] projection = {
                "exercise_id"
        };

        // The selection clause for which row in the database
        String selection = "workout_id = ? ";
        // The argument for the selection
        String[] selectionArgs = {workoutId};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, projection, selection, selectionArgs, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String exercise_id = cursor.getString(cursor.getColumnIndex("exercise_id"));
            idExercises.add(exercise_id);
            cursor.moveToNext();
        }
        // Close the cursor
        cursor.close();

        // Get all exercises corresponding to the id founds
        List<String> idDisplayedExercise = new ArrayList<String>();

        // idMuscleExercise stays null until a muscle is first picked. Until then, and whenever
        // "All" is selected, every exercise of the workout is shown.
        if ((idMuscleExercise == null) || (allMusclesName[positionDropDownNavigation].contentEquals("All"))) {
            idDisplayedExercise = idExercises;
        } else {
            // This keeps the workout's order. An id appears once for each time it occurs in
            // idMuscleExercise, so duplicates there repeat rows.
            for (int i = 0; i < idExercises.size(); i++) {
                for (int j = 0; j < idMuscleExercise.size(); j++) {
                    if (idExercises.get(i).contentEquals(idMuscleExercise.get(j))) {
                        idDisplayedExercise.add(idExercises.get(i));
                    }
                }
            }
        }

        // Projection for the new Cursor Loader
        String[] projection1 = ExerciseTable.TABLE_EXERCISE_COLUMNS;

        // The selection clause for which row in the database
        String selection1 = "exercise_id = ? ";
        for (int i = 0; i < idDisplayedExercise.size(); i++) {
            selection1 += "OR exercise_id = ? ";
        }

        // The argument for the selection
        String[] selectionArgs1 = new String[idDisplayedExercise.size()];
        for (int i = 0; i < idDisplayedExercise.size(); i++) {
            selectionArgs1[i] = idDisplayedExercise.get(i);
        }

        CursorLoader cursorLoader = new CursorLoader(this, WorkoutContentProvider.CONTENT_URI_EXERCISE,
                projection1, selection1, selectionArgs1, null);

        return cursorLoader;
    }

    // Called when the Loader has finished its load
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  The framework will take care of closing the
        // old cursor once we return
        adapter.swapCursor(data);
    }

    // Called when the last Cursor provided to onLoadFinished () resets to leave again
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Delete reference to the old cursor by replacing it by 'null'
        // so that the resource can be released by the GC
        adapter.swapCursor(null);
    }

    // Load all muscles from the db
    public List<Muscle> getAllMuscles() {
        List<Muscle> muscleList = new ArrayList<Muscle>();

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE, null, null, null, null);

        // Looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Muscle muscle = new Muscle(cursor);

            // Add muscle to list
            muscleList.add(muscle);
            cursor.moveToNext();
        }
        // Close the cursor
        cursor.close();

        return muscleList;
    }

    /**
     * positionDropDownNavigation must be set before restartLoader, because onCreateLoader reads it
     * to choose the filter.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Get the position of the selected item
        positionDropDownNavigation = itemPosition;

        // Selected muscle different to "All"
        if (!allMusclesName[itemPosition].contentEquals("All")) {
            // Find the muscle id from the selected muscle
            long selectedMuscleId = 0;
            // If several muscles share the selected name, the last one's id is used. If none
            // match, the id stays 0.
            for (int i = 0; i < allMusclesList.size(); i++) {
                if (allMusclesList.get(i).getMuscleName().contentEquals(allMusclesName[itemPosition])) {
                    selectedMuscleId = allMusclesList.get(i).getMuscleId();
                }
            }

            // Get all the exercise id corresponding to the selected muscle
            idMuscleExercise = new ArrayList<String>();

            // Fields from the database (projection)
            String[] projection = {
                    "exercise_id"
            };

            // The selection clause for which row in the database
            String selection = "muscle_id = ? ";
            // The argument for the selection
            String[] selectionArgs = {selectedMuscleId + ""};

            Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, projection, selection, selectionArgs, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                idMuscleExercise.add(cursor.getString(cursor.getColumnIndex("exercise_id")));
                cursor.moveToNext();
            }
            // Close the cursor
            cursor.close();

            // Restarting discards the old loader so onCreateLoader runs again with the new filter.
            // initLoader would reuse the existing one.
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
        // Returning false reports the event as not handled. The filter has already been applied
        // above.
        return false;
    }

}
