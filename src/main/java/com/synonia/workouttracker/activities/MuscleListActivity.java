package com.synonia.workouttracker.activities;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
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
import com.synonia.workouttracker.database.MuscleTable;

/**
 * Lists every muscle with its name and description. The id of the last tapped row is kept so the
 * delete menu item can remove that muscle.
 */
public class MuscleListActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private MuscleCursorAdapter adapter;
    /**
     * Holds the _id of the last tapped row; it is 0 until a row is tapped.
     */
    private long idSelectedMuscle;

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState Bundle with saved data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muscle_list);
        getListView().setDividerHeight(2);

        fillData();
        registerForContextMenu(getListView());
    }

    /**
     * Initializes the CursorLoader in order to load the data into the List view.
     */
    private void fillData() {

        getLoaderManager().initLoader(0, null, this);    //initialize the loader
        adapter = new MuscleCursorAdapter(this, null, 0);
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
            case R.id.menu_workoutlist:
                break;

            case R.id.menu_exerciselist:
                // Finishing returns to whichever activity is below this one on the back stack.
                finish();
                break;

            case R.id.menu_musclelist:
                break;

            case R.id.menu_insert:
                insertMuscle();
                break;

            case R.id.menu_delete:
                // Example: idSelectedMuscle 5 gives CONTENT_URI_MUSCLE followed by "/5", a URI for
                // that single row.
                Uri uri = Uri.parse(WorkoutContentProvider.CONTENT_URI_MUSCLE + "/"
                        + idSelectedMuscle);

                getContentResolver().delete(uri, null, null);
                getLoaderManager().restartLoader(0, null, this);
                break;

            default:
                // just enforce the default action
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Insert new muscle into the database. Used only for testing purpose.
     */
    private void insertMuscle() {
        // Each tap on the insert item inserts both rows again, with muscle_id 1 and 2.
        ContentValues values = new ContentValues();
        values.put("muscle_id", 1);
        values.put("muscle_name", "Chest");
        values.put("muscle_descr", "Involved in pushing motions");
        values.put("id_tip_muscle", 2);
        values.put("uri_photo", 4);
        ContentValues values2 = new ContentValues();
        values2.put("muscle_id", 2);
        values2.put("muscle_name", "Back");
        values2.put("muscle_descr", "Involved in pulling motions");
        values2.put("id_tip_muscle", 2);
        values2.put("uri_photo", 4);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, values);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, values2);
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
        // Storing the row id here is the only way the delete item learns which muscle to remove.
        idSelectedMuscle=id;

    }

    /**
     * Initializes the CursorLoader that loads all muscles.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection must include "_id", which CursorAdapter requires, and muscle_name and
        // muscle_descr, which bindView reads.
        String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;

        // With no selection, arguments or sort order, every muscle row is loaded in whatever order
        // the provider returns.
        CursorLoader cursorLoader = new CursorLoader(this,
                WorkoutContentProvider.CONTENT_URI_MUSCLE, projection, null, null, null);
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
        // The loader keeps ownership of the cursor and closes the old one itself.
        adapter.swapCursor(data);
    }

    /**
     * Method is called when we try to reset the loader's data.
     *
     * @param loader the cursorloader whose data should be reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * The internal implementation of the CursorAdapter
     * to populate the list with Muscles.
     */
    private class MuscleCursorAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public MuscleCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Views are recycled, so both text fields are set on every bind.
            TextView muscleName = (TextView) view.findViewById(R.id.muscle_name);
            TextView muscleDescr = (TextView) view.findViewById(R.id.muscle_descr);

            // Extract Muscle:
            String muscle_name = cursor.getString(cursor.getColumnIndex("muscle_name"));
            String muscle_descr = cursor.getString(cursor.getColumnIndex("muscle_descr"));

            muscleName.setText(muscle_name);
            muscleDescr.setText(muscle_descr);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Inflate the view using the layout specification
            View view = mInflater.inflate(R.layout.muscle_row, parent, false);
            return view;
        }
    }
}
