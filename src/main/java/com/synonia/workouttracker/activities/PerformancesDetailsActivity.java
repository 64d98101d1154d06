/*
 * Shows, for one workout on one execution date, the sets that were actually performed, grouped
 * under exercise headers, and lets the user delete them. The intent extras supply the workout id,
 * pro-workout flag, date and title. onCreateLoader turns these into a CursorLoader over the set
 * table through three content-provider queries, and PerformancesListAdapter binds each set row,
 * querying again for its repetitions, weight and exercise header. The delete menu item turns on an
 * edit mode (isEdited) in which each row shows a delete icon; a tap stores the set in fields,
 * DeleteSet removes it off the UI thread and reloadSetList then rebinds. Leaving edit mode checks
 * whether any performed set is left and, if none, deletes the workout's performance record for
 * that date before finishing.
 */
package com.synonia.workouttracker.activities;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UserDoSetTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PerformancesDetailsActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra keys. All four are read with getString, so callers must put them as strings.
     * DATE_WORKOUT is compared with "=" against execution_date, so it must match the stored value
     * exactly.
     */
    public final static String NAME_WORKOUT = "name_workout";
    public final static String ID_WORKOUT = "id_workout";
    public final static String IS_PRO_WORKOUT = "is_proworkout";
    public final static String DATE_WORKOUT = "date_workout";

    /**
     * Set id and pro-workout flag of the row whose delete icon was tapped. The click listener
     * writes them on the UI thread and deleteSet reads them inside DeleteSet, which is how the
     * target reaches the background task.
     */
    private String id_deleted_set = "0";
    private String isSelectedSetProWorkout = "";

    private PerformancesListAdapter performancesDetailsAdapter;

    private String id_workout;
    private String is_proworkout;
    private String date_workout;

    /**
     * Set by onCreateOptionsMenu. hideOption and showOption dereference it, so they only work
     * after the menu has been created.
     */
    private Menu menu;

    /**
     * Edit mode flag. While true, bindView shows a delete icon on each row, and back or up
     * navigation first leaves edit mode.
     */
    private boolean isEdited = false;

    /**
     * Toggled by onLoadFinished. True means the next delivered cursor is shown; false means the
     * next delivery restarts the loader instead.
     */
    private boolean isFirstLoad = true;

    public final static int REQUEST_CODE_TRACKING = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performancesdetails);

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));

        String name_workout = "";

        // With no extras the title is empty and the workout id, flag and date stay null.
        Bundle extraBundle = this.getIntent().getExtras();
        if (extraBundle != null) {
            id_workout = extraBundle.getString(ID_WORKOUT);
            is_proworkout = extraBundle.getString(IS_PRO_WORKOUT);
            date_workout = extraBundle.getString(DATE_WORKOUT);
            name_workout = extraBundle.getString(NAME_WORKOUT);
        }

        this.setTitle(name_workout);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        fillData();
        registerForContextMenu(getListView());

    }

    /**
     * Starts loader 0 with this activity as callbacks and installs an adapter with no cursor. Rows
     * appear once onLoadFinished swaps the loaded cursor in.
     */
    private void fillData() {
        // Initialisation adapter
        getLoaderManager().initLoader(0, null, this);
        performancesDetailsAdapter = new PerformancesListAdapter(this, null, 0);
        setListAdapter(performancesDetailsAdapter);

    }

    /**
     * Replaces the adapter with an empty one and calls initLoader again. Because loader 0 already
     * exists, initLoader reuses it instead of calling onCreateLoader, and the isFirstLoad toggle
     * in onLoadFinished restarts it so freshly queried rows reach the new adapter. Every row is
     * then bound again, which is how a change of isEdited shows or hides the delete icons.
     */
    private void reloadSetList() {
        // Initialisation adapter
        performancesDetailsAdapter = new PerformancesListAdapter(this, null, 0);
        setListAdapter(performancesDetailsAdapter);
        getLoaderManager().initLoader(0, null, this);
        registerForContextMenu(getListView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.coach_menu_perf_details, menu);
        this.menu = menu;
        return true;
    }

    public void hideOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    public void showOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {

            // ActionBar Back arrow
            case android.R.id.home:
                // Up while editing leaves edit mode and, if no performed set remains for this
                // date, also removes the workout's performance record. Either way the activity
                // finishes.
                if (isEdited) {
                    this.isEdited = false;
                    if (this.isWorkoutEmpty()) {
                        this.deleteWorkoutPerformanceAndClose();
                    } else {
                        this.finish();
                    }
                } else {
                    this.finish();
                }
                break;

            // Enters edit mode. The menu entry is hidden so it cannot be chosen again, and the
            // reload rebinds the rows with delete icons visible.
            case R.id.menu_delete_perf:
                this.hideOption(R.id.menu_delete_perf);
                this.isEdited = true;
                this.reloadSetList();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override
    public void onBackPressed() {
        // Back while editing only exits edit mode, restoring the menu entry and hiding the icons
        // through a reload. The exception is when the deletions emptied the workout: then the
        // record is removed and the activity closes. Outside edit mode back behaves normally.
        if (isEdited) {
            this.isEdited = false;
            if (this.isWorkoutEmpty()) {
                this.deleteWorkoutPerformanceAndClose();
            } else {
                this.showOption(R.id.menu_delete_perf);
                this.reloadSetList();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds up to three uppercase initials, shown as a placeholder icon when an exercise has no
     * icon URI. Words are split on single spaces, so "bench press incline wide" gives "BPI".
     */
    private String getFirstLetterAsUpperCase(String stringResource) {
        String[] words = stringResource.split(" ");
        int numberOfInitial = words.length;
        if (numberOfInitial > 3)
            numberOfInitial = 3;
        char[] lettersStringArray = new char[numberOfInitial];
        for (int i = 0; i < numberOfInitial; i++) {
            String word = words[i];
            char[] chars = word.trim().toCharArray();
            if (chars.length != 0) {
                lettersStringArray[i] = Character.toUpperCase(chars[0]);
            }
        }
        String firstLetters = new String(lettersStringArray);
        return firstLetters;
    }

    /**
     * Returns a listener bound to one row's set id and flag. At click time the values are copied
     * into the activity fields, because DeleteSet takes no arguments and deleteSet reads them from
     * there.
     */
    private View.OnClickListener onDeleteSetClick(final String idSet, final String isProWorkout) {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id_deleted_set = idSet;
                isSelectedSetProWorkout = isProWorkout;
                DeleteSet deleteSet = new DeleteSet();
                deleteSet.execute();

            }
        };
        return mOnClickListener;
    }

    /**
     * Deletes the user-do-set rows for the chosen set on this workout date only. The set
     * definition in the set table stays, so the set simply drops out of the performed list. Runs
     * on DeleteSet's background thread.
     */
    private void deleteSet() {
        String selection = "set_id = ? AND is_proworkout = ? AND execution_date = ? ";

        String[] selectionArgs = { id_deleted_set, isSelectedSetProWorkout, date_workout };

        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, selection, selectionArgs);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Resolves the list in three steps. First it collects the ids of all sets defined for this
     * workout, then finds which of them have a user-do-set row on date_workout, then builds a
     * CursorLoader over the set table for just those ids. The first two queries run here at once;
     * only the last is run by the loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // SET LIST FROM setInWorkout
        List<String> ids_setInWorkout = new ArrayList<String>();

        // SET LIST FROM setDone
        List<String> ids_setDone = new ArrayList<String>();

        String[] projection1 = SetTable.TABLE_SET_COLUMNS;

        String selection1 = "workout_id = ? AND is_proworkout = ? ";

        String[] selectionArgs1 = { id_workout, is_proworkout };

        String sortOrder1 = null;

        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection1, selection1,
                selectionArgs1, sortOrder1);

        // Collect the ids of the sets belonging to this workout
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            String id_set = cursor1.getString(cursor1.getColumnIndex("set_id"));
            ids_setInWorkout.add(id_set);
            cursor1.moveToNext();
        }
        cursor1.close();

        String[] projection2 = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;

        // The OR chain gets one "set_id = ?" per collected id: one is in the literal and the loop
        // adds size minus one more. For ids 3, 5 and 8 the clause ends "(set_id = ? OR set_id = ?
        // OR set_id = ? )" and selectionArgs2 is {date, flag, "3", "5", "8"}.
        String selection2 = "execution_date = ? AND is_proworkout = ? AND (set_id = ? ";

        for (int i = 0; i < ids_setInWorkout.size() - 1; i++) {
            selection2 += "OR set_id = ? ";
        }

        selection2 += ")";

        // Two leading slots hold the date and flag; the ids follow from index 2, in the same order
        // as the placeholders.
        String[] selectionArgs2 = new String[ids_setInWorkout.size() + 2];
        selectionArgs2[0] = date_workout;
        selectionArgs2[1] = is_proworkout;

        for (int i = 0; i < ids_setInWorkout.size(); i++) {
            selectionArgs2[i + 2] = ids_setInWorkout.get(i);
        }

        String sortOrder2 = null;

        Cursor cursor2 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection2,
                selection2, selectionArgs2, sortOrder2);

        // Collect the sets performed on this date
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            String id_set = cursor2.getString(cursor2.getColumnIndex("set_id"));
            ids_setDone.add(id_set);
            cursor2.moveToNext();
        }
        cursor2.close();

        String[] projection = SetTable.TABLE_SET_COLUMNS;

        // Same pattern with one leading argument. If only sets 3 and 8 were done on this date, the
        // args are {flag, "3", "8"}.
        String selection = "is_proworkout = ? AND (set_id = ? ";

        for (int i = 0; i < ids_setDone.size() - 1; i++) {
            selection += "OR set_id = ? ";
        }

        selection += ")";

        String[] selectionArgs = new String[ids_setDone.size() + 1];
        selectionArgs[0] = is_proworkout;

        for (int i = 0; i < ids_setDone.size(); i++) {
            selectionArgs[i + 1] = ids_setDone.get(i);
        }

        // exercise_id is cast so ordering is numeric ("10" after "9"). Sets of one exercise
        // therefore come out adjacent, which bindView relies on when it compares a row with the
        // previous one to decide on a header.
        String sortOrder = "CAST(exercise_id AS INTEGER) ASC";

        CursorLoader cursorLoader = new CursorLoader(this, WorkoutContentProvider.CONTENT_URI_SET, projection,
                selection, selectionArgs, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Alternates on each delivery. A delivery while isFirstLoad is true is shown and clears
        // the flag. The next delivery is not shown; it restarts loader 0 and sets the flag again,
        // so the restarted query's result is shown. This is how reloadSetList gets fresh rows
        // after initLoader hands back the existing loader.
        if (isFirstLoad) {
            performancesDetailsAdapter.swapCursor(data);
            setListAdapter(performancesDetailsAdapter);
            isFirstLoad = false;
        } else {
            getLoaderManager().restartLoader(0, null, this);
            isFirstLoad = true;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // data is not available anymore, delete reference
        performancesDetailsAdapter.swapCursor(null);
    }

    /**
     * Lowercases every uppercase letter after the first character and leaves the first one as it
     * is, so "INCLINE" becomes "Incline".
     */
    private String upperCaseToLowerCase(String inputString) {
        StringBuilder sb = new StringBuilder(inputString);
        for (int i = 1; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (Character.isUpperCase(c)) {
                sb.setCharAt(i, Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * The cast-and-compare test picks the format. Whole values print without decimals and others
     * with one decimal in US format: 40.0 gives "40", 7.5 gives "7.5".
     */
    public String formatedFloat(float input_float) {
        return (input_float == (long) input_float) ? String.format(Locale.US, "%d", (long) input_float) : String
                .format(Locale.US, "%.1f", input_float);
    }

    /**
     * Runs the delete off the UI thread and always reports true. onPostExecute, back on the UI
     * thread, rebuilds the list so the removed set disappears.
     */
    class DeleteSet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... args) {
            deleteSet();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            reloadSetList();
        }

    }

    /**
     * Each row is one set. newView builds the view and its ViewHolder, and bindView fills it.
     * bindView queries the provider per row for the performed repetitions and weight and, when the
     * row starts a new exercise, for that exercise's name, angle and icon.
     */
    private class PerformancesListAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public PerformancesListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Read the set's columns
            String idSet = cursor.getString(cursor.getColumnIndex("set_id"));

            String isProWorkout = cursor.getString(cursor.getColumnIndex("is_proworkout"));

            String idExercise = cursor.getString(cursor.getColumnIndex("exercise_id"));

            String setPosition = cursor.getString(cursor.getColumnIndex("set_position"));

            String[] projection1 = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;

            String selection1 = "set_id = ? AND is_proworkout = ? AND execution_date = ? ";

            String[] selectionArgs1 = { idSet, isProWorkout, date_workout };

            Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection1,
                    selection1, selectionArgs1, null);

            // Reads the first matching user-do-set row. The list only holds sets that had such a
            // row when it was loaded, so one is expected here.
            cursor1.moveToFirst();
            int setRepetitions = cursor1.getInt(cursor1
                    .getColumnIndex("repetitions"));
            float setWeight = cursor1.getFloat(cursor1
                    .getColumnIndex("weight"));
            cursor1.close();

            // For example, 10 repetitions at 40 gives "10 " + the repetitions string + "S X 40" +
            // the weight unit string. The "S" is added only for more than one repetition.
            String setFormat = setRepetitions + " "
                    + getString(R.string.performances_repetitions);
            if (setRepetitions > 1) {
                setFormat = setFormat + "S";
            }

            setFormat = setFormat
                    + " X "
                    + formatedFloat(setWeight)

                    + getString(R.string.weight_units_upper);

            // Setup the individual set
            ViewHolder mHolder = (ViewHolder) view.getTag();
            mHolder.setPosition.setText(setPosition + ".");
            mHolder.setFormat.setText(setFormat);

            // Views are recycled, so both branches set visibility and listener. Otherwise a row
            // reused from the other mode would keep the wrong icon state.
            if (!isEdited) {
                mHolder.icDelete.setVisibility(View.GONE);
                mHolder.icDelete.setOnClickListener(null);
            } else {
                mHolder.icDelete.setVisibility(View.VISIBLE);
                mHolder.icDelete.setOnClickListener(onDeleteSetClick(idSet, isProWorkout));
            }

            // The first row always starts a group, so it always shows the exercise header.
            if (cursor.isFirst()) {
                // show header as first item
                mHolder.headerExercise.setVisibility(View.VISIBLE);

                String[] projection2 = ExerciseTable.TABLE_EXERCISE_COLUMNS;

                String selection2 = "exercise_id = ? ";

                String[] selectionArgs2 = { idExercise };

                Cursor cursor2 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, projection2,
                        selection2, selectionArgs2, null);

                cursor2.moveToFirst();
                String exerciseName = cursor2.getString(cursor2
                        .getColumnIndex("exercise_name"));
                String exerciseAngle = cursor2.getString(cursor2
                        .getColumnIndex("exercise_angle"));
                String exerciseUriIcon = cursor2.getString(cursor2
                        .getColumnIndex("uri_icon_exercise"));
                cursor2.close();

                mHolder.exerciseName.setText(exerciseName);
                mHolder.exerciseAngle.setText(upperCaseToLowerCase(exerciseAngle));
                // An empty icon URI means there is no picture, so the initials text stands in.
                // Otherwise the image is loaded from the parsed URI and the text is hidden.
                if (exerciseUriIcon.contentEquals("")) {
                    mHolder.exercisePersoPhoto.setVisibility(View.VISIBLE);
                    mHolder.exercisePhoto.setVisibility(View.GONE);
                    mHolder.exercisePersoPhoto
                            .setText(getFirstLetterAsUpperCase(exerciseName));
                } else {
                    mHolder.exercisePersoPhoto.setVisibility(View.GONE);
                    mHolder.exercisePhoto.setVisibility(View.VISIBLE);
                    mHolder.exercisePhoto.setImageURI(Uri.parse(exerciseUriIcon));
                }
            } else {
                // The adapter's own cursor is moved back to read the previous row's exercise_id.
                // It must be moved forward again before bindView returns, since the adapter keeps
                // using this position.
                cursor.moveToPrevious(); // Look at the previous cursor position
                String previousExerciseId = cursor.getString(cursor
                        .getColumnIndex("exercise_id"));

                // The header is shown only when the exercise changes from the previous row, which
                // depends on the exercise_id sort in onCreateLoader.
                if (!idExercise.contentEquals(previousExerciseId)) {

                    mHolder.headerExercise.setVisibility(View.VISIBLE);

                    String[] projection2 = ExerciseTable.TABLE_EXERCISE_COLUMNS;

                    String selection2 = "exercise_id = ? ";

                    String[] selectionArgs2 = { idExercise };

                    Cursor cursor2 = getContentResolver().query(
                            WorkoutContentProvider.CONTENT_URI_EXERCISE, projection2,
                            selection2, selectionArgs2, null);

                    cursor2.moveToFirst();
                    String exerciseName = cursor2.getString(cursor2
                            .getColumnIndex("exercise_name"));
                    String exerciseAngle = cursor2.getString(cursor2
                            .getColumnIndex("exercise_angle"));
                    String exerciseUriIcon = cursor2.getString(cursor2
                            .getColumnIndex("uri_icon_exercise"));
                    cursor2.close();

                    mHolder.exerciseName.setText(exerciseName);
                    mHolder.exerciseAngle.setText(upperCaseToLowerCase(exerciseAngle));

                    if (exerciseUriIcon.contentEquals("")) {
                        mHolder.exercisePersoPhoto.setVisibility(View.VISIBLE);
                        mHolder.exercisePhoto.setVisibility(View.GONE);
                        mHolder.exercisePersoPhoto
                                .setText(getFirstLetterAsUpperCase(exerciseName));
                    } else {
                        mHolder.exercisePersoPhoto.setVisibility(View.GONE);
                        mHolder.exercisePhoto.setVisibility(View.VISIBLE);
                        mHolder.exercisePhoto.setImageURI(Uri.parse(exerciseUriIcon));
                    }
                } else {
                    // Hide exercise information as its the same as the last
                    // time
                    mHolder.headerExercise.setVisibility(View.GONE);
                }
                // Restores the adapter's cursor to the row being bound.
                cursor.moveToNext();
            }

            String[] projection2 = ExerciseTable.TABLE_EXERCISE_COLUMNS;

            String selection2 = "exercise_id = ? ";

            String[] selectionArgs2 = { idExercise };

            Cursor cursor2 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, projection2,
                    selection2, selectionArgs2, null);

            cursor2.moveToFirst();
            cursor2.getString(cursor2
                    .getColumnIndex("exercise_name"));
            cursor2.getString(cursor2
                    .getColumnIndex("exercise_angle"));
            cursor2.getString(cursor2
                    .getColumnIndex("uri_icon_exercise"));
            cursor2.close();

        }

        /**
         * Inflates a row and caches its child views in a ViewHolder stored as the view's tag.
         * bindView reads the holder back instead of calling findViewById on every bind.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.row_exercise_performances, parent, false);

            ViewHolder refHolder = new ViewHolder();
            refHolder.holderView = view;
            refHolder.exercisePersoPhoto = (TextView) view.findViewById(R.id.ic_exercise_perso);
            refHolder.headerExercise = (LinearLayout) view.findViewById(R.id.header_exercise);
            refHolder.exerciseName = (TextView) view.findViewById(R.id.exercise_name);
            refHolder.exerciseAngle = (TextView) view.findViewById(R.id.exercise_angle);
            refHolder.exercisePhoto = (ImageView) view.findViewById(R.id.ic_exercise);
            refHolder.setPosition = (TextView) view.findViewById(R.id.set_position);
            refHolder.setFormat = (TextView) view.findViewById(R.id.set_format);
            refHolder.icDelete = (ImageView) view.findViewById(R.id.ic_delete);
            view.setTag(refHolder);
            return view;
        }

    }

    /**
     * Child views of one row, filled once in newView and reached through the row's tag.
     */
    static class ViewHolder {
        View holderView;
        ImageView exercisePhoto;
        LinearLayout headerExercise;
        TextView exerciseName;
        TextView exerciseAngle;
        TextView exercisePersoPhoto;
        TextView setPosition;
        TextView setFormat;
        ImageView icDelete;
    }

    /**
     * Returns true when no set of this workout has a user-do-set row on date_workout, meaning
     * every performed set was deleted. It repeats the first two steps of onCreateLoader but only
     * counts the matches.
     */
    private boolean isWorkoutEmpty() {
        boolean isEmpty = true;

        // SET LIST FROM setInWorkout
        List<String> idSets = new ArrayList<String>();

        String[] projection = SetTable.TABLE_SET_COLUMNS;

        String selection = "workout_id = ? AND is_proworkout = ? ";

        String[] selectionArgs = { id_workout, is_proworkout };

        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
                selectionArgs, sortOrder);

        // Set ids
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String newIdSet = cursor.getString(cursor.getColumnIndex("set_id"));
            idSets.add(newIdSet);
            cursor.moveToNext();
        }
        cursor.close();

        String[] projection1 = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;

        String selection1 = "execution_date = ? AND is_proworkout = ? AND ( set_id = ? ";

        // The default args fit the single placeholder in the base clause, so a workout with no
        // sets queries for set_id "0" only. When sets exist, the args are replaced by date, flag
        // and every id, one per placeholder.
        String[] selectionArgs1 = { date_workout, is_proworkout, "0" };

        if (idSets.size() != 0) {

            for (int i = 0; i < idSets.size() - 1; i++) {
                selection1 += "OR set_id = ? ";
            }

            String[] selectionArgs1NotEmpty = new String[idSets.size() + 2];
            selectionArgs1NotEmpty[0] = date_workout;
            selectionArgs1NotEmpty[1] = is_proworkout;

            for (int i = 0; i < idSets.size(); i++) {
                selectionArgs1NotEmpty[i + 2] = idSets.get(i);
            }

            selectionArgs1 = selectionArgs1NotEmpty;

        }

        // Closes the parenthesis opened in the base clause, in both branches.
        selection1 += " )";

        String sortOrder1 = null;

        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection1,
                selection1, selectionArgs1, sortOrder1);

        cursor1.moveToFirst();

        if (cursor1.getCount() != 0) {
            isEmpty = false;
        }

        cursor1.close();

        return isEmpty;
    }

    /**
     * Removes the user-do-workout record matching this workout id, flag and date, then finishes.
     * The callers invoke it only after isWorkoutEmpty found no performed set left.
     */
    private void deleteWorkoutPerformanceAndClose() {

        String selection1 = "workout_id = ? AND is_proworkout = ? AND execution_date = ? ";

        String[] selectionArgs1 = { id_workout, is_proworkout, date_workout };

        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, selection1, selectionArgs1);

        this.finish();
    }

}
