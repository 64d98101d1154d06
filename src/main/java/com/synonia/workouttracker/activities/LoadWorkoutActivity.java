package com.synonia.workouttracker.activities;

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
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.WorkoutTable;

/**
 * Lets the user pick a workout and hands it back to the calling activity. The chosen id and name
 * return as extras under ID_SELECTED_WOKROUT and NAME_SELECTED_WORKOUT with result code 1992. Up
 * returns RESULT_CANCELED.
 */
public class LoadWorkoutActivity extends ListActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String ID_SELECTED_WOKROUT = "id_selected_workout";
    public static final String NAME_SELECTED_WORKOUT = "name_selected_workout";

    private WorkoutCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_workout);

        // Initialize Actionbar
        getActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.shape_actionbar_background));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Remove divider(line) between ListView rows
        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        fillData();
        registerForContextMenu(getListView());
    }

    private void fillData() {

        getLoaderManager().initLoader(0, null, this); // Initialize the loader
        adapter = new WorkoutCursorAdapter(this, null, 0);
        setListAdapter(adapter); // Set the adapter
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coach_menu, menu);
        MenuItem coachBtn = menu.findItem(R.id.menu_coach);
        // The shared coach menu is inflated, but its coach item is hidden on this screen.
        coachBtn.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_coach:
                break;
            case android.R.id.home:
                // A cancelled result carries no workout extras, so the caller must not read those
                // keys for it.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                // just enforce the default action
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Button event facilitator. Using closure.
     *
     * @param idWorkout   Id of the workout to read out.
     * @param nameWorkout Name of the workout.
     * @return OnClickListener
     */
    private View.OnClickListener onClickSelectWorkout(final String idWorkout, final String nameWorkout) {
        // The listener captures this row's id and name. bindView builds a new one on each bind, so
        // a recycled view never keeps a previous row's values.
        final View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get the intent
                Intent intent = getIntent();

                // Pass details about the workout to the previous Activity
                intent.putExtra(ID_SELECTED_WOKROUT, idWorkout);
                intent.putExtra(NAME_SELECTED_WORKOUT, nameWorkout);

                // The extras are added to the intent that started this activity, so the result
                // also carries any extras the caller sent. The caller must check for result code
                // RESULT_WORKOUT_SELECTED, not RESULT_OK.
                setResult(HomeActivity.RESULT_WORKOUT_SELECTED, intent);
                finish();
            }
        };
        return mOnClickListener;
    }

    /**
     * Handle the click on the list.
     *
     * @param l        List View.
     * @param v        The view which was clicked.
     * @param position Position of the item in the list.
     * @param id       Id of the item which was clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Columns to load.
        String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;

        // Constructing selection query.
        String selection = "workout_category = ? OR workout_category = ? ";

        // Only rows in these two categories are loaded. bindView therefore always gets a non-null
        // category that matches one of them.
        String[] selectionArgs = {getString(R.string.workout_category_user),
                getString(R.string.workout_category_synonia)};

        // Casting sorts priorities as numbers. Stored as text, "9" would come before "10" in
        // descending order; as integers, 10 comes first.
        String sortOrder = "CAST(workout_priority AS INTEGER) DESC";

        CursorLoader cursorLoader = new CursorLoader(this,
                WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection,
                selectionArgs, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    static class ViewHolder {
        View holderView;
        TextView headerWorkoutCategory;
        TextView workoutName;
    }

    private class WorkoutCursorAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public WorkoutCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A category header is shown only where the category differs from the previous row's. The
         * sort order must keep each category's rows together, or a header repeats at every change.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Extract the data
            String name = cursor.getString(cursor
                    .getColumnIndex("workout_name"));

            String idWorkout = cursor.getString(cursor
                    .getColumnIndex("workout_id"));

            String workoutCategory = cursor.getString(cursor
                    .getColumnIndex("workout_category"));

            String displayedCategory = "";

            if (workoutCategory
                    .contentEquals(getString(R.string.workout_category_user))) {

                displayedCategory = getString(R.string.workout_category_my_workout);

            } else if (workoutCategory
                    .contentEquals(getString(R.string.workout_category_synonia))) {

                displayedCategory = getString(R.string.workout_category_pro_workout);
            }

            // Get the holder object ...
            ViewHolder mHolder = (ViewHolder) view.getTag();

            // This relies on newView having stored a ViewHolder as the view's tag.
            mHolder.workoutName.setText(name);

            // ...set the Workout Category and visibility
            // If the Workout is the first in the list, set the category,
            // no extra work needed.
            if (cursor.isFirst()) {
                mHolder.headerWorkoutCategory.setVisibility(View.VISIBLE);
                mHolder.headerWorkoutCategory.setText(displayedCategory);

            } else {
                // else we need compare it with the previous workout
                cursor.moveToPrevious();
                // Peek at the previous row's category.
                String previousCategory = cursor.getString(cursor
                        .getColumnIndex("workout_category"));

                if (workoutCategory.contentEquals(previousCategory))
                    mHolder.headerWorkoutCategory.setVisibility(View.GONE);

                else {
                    mHolder.headerWorkoutCategory.setVisibility(View.VISIBLE);
                    mHolder.headerWorkoutCategory.setText(displayedCategory);

                }
                // The cursor must return to the row being bound, because the adapter binds by
                // cursor position.
                cursor.moveToNext();

            }

            // Set the event for the row selected
            view.setOnClickListener(onClickSelectWorkout(idWorkout, name));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Inflate the view using the layout specification
            View view = mInflater.inflate(R.layout.row_select_workout, parent,
                    false);

            // The holder caches the view lookups so bindView does not call findViewById on every
            // bind.
            ViewHolder refHolder = new ViewHolder();
            refHolder.holderView = view;
            refHolder.headerWorkoutCategory = (TextView) view
                    .findViewById(R.id.workout_category);
            refHolder.workoutName = (TextView) view
                    .findViewById(R.id.workout_name);

            // Store the holder with the view
            view.setTag(refHolder);

            return view;
        }
    }
}
