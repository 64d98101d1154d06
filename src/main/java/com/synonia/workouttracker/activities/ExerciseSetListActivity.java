package com.synonia.workouttracker.activities;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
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
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sets of one workout-exercise pair, ordered by set_position. The pair comes from the
 * "workout_id" and "exercise_id" intent extras. Rows are filled through loader 0 and an adapter
 * whose cursor the loader callbacks swap in and out.
 */
public class ExerciseSetListActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private String workoutId;
    private String exerciseId;

    private ExerciseSetCursorAdapter adapter;

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState Bundle with saved data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_list);

        // Getting additional data from the extras: workout and exercise ids
        Bundle extras = getIntent().getExtras();

        // Without extras both ids stay null, and onCreateLoader still uses them as selection
        // arguments.
        if (extras != null) {
            workoutId = extras.getString("workout_id");
            exerciseId = extras.getString("exercise_id");
        }

        getListView().setDividerHeight(2);
        fillData();
        registerForContextMenu(getListView());
    }

    /**
     * Initializes the CursorLoader in order to load the data into the List view.
     */
    private void fillData() {

        // initLoader reuses an existing loader with id 0 instead of creating a new one, so
        // onCreateLoader runs only when no such loader exists yet.
        getLoaderManager().initLoader(0, null, this);    //initialize the loader
        // The adapter starts with no cursor; rows appear only once onLoadFinished swaps one in.
        adapter = new ExerciseSetCursorAdapter(this, null, 0);
        setListAdapter(adapter);    //set the adapter
    }

    /**
     * Creates the Options Menu.
     *
     * @param menu Menu to create.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }

    /**
     * Menu items actions.
     *
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_exerciselist:
                break;

            case R.id.menu_musclelist:

                // open the muscle list and close this one
                Intent intent = new Intent(this, MuscleListActivity.class);
                startActivity(intent);
                // Because this activity finishes, Back from the muscle list does not return here.
                finish();
                break;

            case R.id.menu_insert:
                insertSets();
                break;

            default:
                // just enforce the default action
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Insert the new set into the database. Used only for testing purpose.
     */
    private void insertSets() {
        // All three rows share exercise 1 and workout 2. Their set_position values 1, 2 and 3
        // decide their order in the list.
        ContentValues values = new ContentValues();
        values.put("exercise_id", 1);
        values.put("workout_id", 2);
        values.put("is_proworkout", getString(R.string.is_proworkout_false));
        values.put("repetitions", 8);
        values.put("rest_period", 60);
        values.put("set_id", 1);
        values.put("set_position", 1);
        values.put("weight", 0);
        values.put("set_duration", 30);

        ContentValues values2 = new ContentValues();
        values2.put("exercise_id", 1);
        values2.put("workout_id", 2);
        values2.put("is_proworkout", getString(R.string.is_proworkout_false));
        values2.put("repetitions", 6);
        values2.put("rest_period", 60);
        values2.put("set_id", 2);
        values2.put("set_position", 2);
        values2.put("weight", 0);
        values2.put("set_duration", 30);

        ContentValues values3 = new ContentValues();
        values3.put("exercise_id", 1);
        values3.put("workout_id", 2);
        values3.put("is_proworkout", getString(R.string.is_proworkout_false));
        values3.put("repetitions", 4);
        values3.put("rest_period", 80);
        values3.put("set_id", 3);
        values3.put("set_position", 3);
        values3.put("weight", 0);
        values3.put("set_duration", 30);


        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, values);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, values2);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, values3);
    }

    /**
     * Handler for a list item clicked.
     *
     * @param l        List View.
     * @param v        View clicked.
     * @param position Position in the list.
     * @param id       Id of the row clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

    }

    /**
     * Initializes the CursorLoader.
     * Calculate and return the parameters for CursorLoader
     * which loads sets for current workout-exercise combination.
     * <p/>
     * 1. find the sets belonging to the workout-exercise combination.
     * 2. query the database to return both id and position of the sets in this combination
     * 3. construct the query for CursorLoader to select only set ids from pair (1)
     * and order them by position.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // This first query runs on the calling thread before the loader is built. The set ids it
        // finds are fixed into the loader's selection arguments at creation time.
        String set_id = "";
        List<String> idSets = new ArrayList<String>();

        // first step: get all the sets belonging to the work-exercise combination
        String[] projection_firststep = {"set_id"};
        String selection_firststep = "workout_id = ? AND exercise_id = ? ";
        String[] selectionArgs_firststep = {workoutId, exerciseId};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET,
                projection_firststep, selection_firststep, selectionArgs_firststep, null);

        //add the sets into ArrayList
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and idSets stays empty.
        while (!cursor.isAfterLast()) {
            // The id is kept as a string because selection arguments are strings.
            set_id = cursor.getString(cursor.getColumnIndex("set_id"));
            idSets.add(set_id);
            cursor.moveToNext();
        }

        //close the cursor after adding values to the ArrayList
        cursor.close();

        // second step: query the database to get their POSITION and ID for each set
        // in the workout exercise combination.

        String[] projection_secondstep = {
                "_id", "set_id", "exercise_id",
                "workout_id", "repetitions", "rest_period",
                "set_position", "weight"
        };

        // the selection parameters for query.
        String selection_secondstep = "set_id = ? ";

        // we are querying Set Table based on the set id only,
        // so each combination needs its own "OR set_id = ?"
        //must be done, otherwise sets for all exercise-workout combinations
        // will be returned.
        for (int i = 0; i < idSets.size(); i++)
            selection_secondstep += "OR set_id = ? ";

        //Holds the selection parameters
        String selectionArgs_secondstep[] = new String[idSets.size()];

        //adding the values needed for filtering the query into selectionArgs
        for (int k = 0; k < idSets.size(); k++)
            selectionArgs_secondstep[k] = "" + idSets.get(k);

        //the third step: order the query by position ASC.
        String sortOrder = "set_position";

        // The projection must keep "_id", which CursorAdapter requires. It must also keep every
        // column bindView reads: set_position, repetitions, weight and rest_period.
        CursorLoader cursorLoader = new CursorLoader(this,
                WorkoutContentProvider.CONTENT_URI_SET, projection_secondstep,
                selection_secondstep, selectionArgs_secondstep,
                sortOrder);

        return cursorLoader;
    }

    /**
     * Method is called when the load operation is finished.
     * Send the result of the operation to the adapter.
     *
     * @param loader
     * @param data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter takes the new cursor without closing the old one; the loader owns both and
        // closes them itself.
        adapter.swapCursor(data);
    }

    /**
     * Method is called when we try to reset the loader's data.
     *
     * @param loader the cursorloader whose data should be reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading one the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    /**
     * The internal implementation of the CursorAdapter
     * to populate the list with Sets.
     */
    private class ExerciseSetCursorAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        /**
         * Rows are inflated in newView and filled in bindView. Views are recycled, so bindView
         * must set every field on each call.
         */
        public ExerciseSetCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView setPosition = (TextView) view.findViewById(R.id.set_position);
            TextView setFormat = (TextView) view.findViewById(R.id.set_format);
            TextView setRest = (TextView) view.findViewById(R.id.set_rest_format);

            // Extract Set:
            String position = cursor.getString(cursor.getColumnIndex("set_position"));
            // Columns are read by name; getColumnIndex returns -1 for a column missing from the
            // projection.
            String repetitions = cursor.getString(cursor.getColumnIndex("repetitions"));
            String weight = cursor.getString(cursor.getColumnIndex("weight"));
            String rest = cursor.getString(cursor.getColumnIndex("rest_period"));

            setPosition.setText(position);

            // Example: repetitions 8 and weight 0 give "8 repetitions with 0" followed directly by
            // the weight_units string, with no space added.
            setFormat.setText(repetitions + " repetitions with "
                    + weight + getString(R.string.weight_units));

            // Example: rest_period 60 gives "60 seconds rest".
            setRest.setText(rest + " seconds rest");
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Inflate the view using the layout specification
            View view = mInflater.inflate(R.layout.set_row, parent, false);
            return view;
        }
    }
}
