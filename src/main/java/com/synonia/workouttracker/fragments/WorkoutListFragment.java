/*
 * Shows the user's workouts and, for a chosen workout, its exercises, both in this one list;
 * `idSelectedWorkout` decides which, with "0" meaning the workout list. A single loader with id 1
 * feeds both views: `onCreateLoader` queries the workout table or the workout-exercise link table
 * from that field, and `onLoadFinished` hands the cursor to the matching adapter. Binding rows
 * fills `workoutsList` or `exercisesList`, and edit mode copies every cursor row into them before
 * showing the activity's drag-and-drop list. On save, AsyncTasks write priorities, positions,
 * deletions and names back through the content provider, then reload the list.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.activities.TrackingUserWorkoutActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.database.WorkoutTable;
import com.synonia.workouttracker.dialogs.DialogCoachDeleteWorkout;
import com.synonia.workouttracker.objects.Exercise;
import com.synonia.workouttracker.objects.Workout;
import com.synonia.workouttracker.util.ClassicDragDropListView;
import com.synonia.workouttracker.util.ExerciseDragDropAdapter;
import com.synonia.workouttracker.util.WorkoutDragDropAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the support `ListFragment` but implements the framework `LoaderManager` callbacks, so
 * loaders come from `mActivity.getLoaderManager()` rather than from the fragment itself.
 */
public class WorkoutListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Set in `onAttach` with a cast to `HomeActivity`, so attaching this fragment to any other
	 * activity throws a `ClassCastException`; many later calls cast it back to `HomeActivity`.
	 */
	private Activity					mActivity;
	/**
	 * Root view saved in `onViewCreated`; the header widgets (name, empty text, start button) are
	 * looked up through it, so methods that use it can run only after that callback.
	 */
	public View							createdView;

	/**
	 * A non-null value here is the guard `onLoadFinished` and `onLoaderReset` check before
	 * touching either adapter.
	 */
	private WorkoutListAdapter			workoutListAdapter;
	private ExerciseListAdapter			workoutDetailsAdapter;
	/**
	 * Assigned in `onCreateLoader` and used as the `is_proworkout` argument of every later query,
	 * update and delete; it stays null until the loader is first created.
	 */
	private String						isSelectedProWorkout;
	/**
	 * Flipped on each loader delivery, so deliveries alternate between swapping the cursor in and
	 * restarting the loader (see `onLoadFinished`).
	 */
	private boolean						isFirstLoad					= true;


	/**
	 * "0" means no workout is open: the loader then queries workouts, otherwise it queries the
	 * exercise links of this id.
	 */
	private String						idSelectedWorkout			= "0";
	/**
	 * Compared against the `new_workout_name` resource, so a placeholder name is not copied into
	 * the edit box.
	 */
	private String 						nameSelectedWorkout	 		= "";
	private boolean 					isNewlyCreateWorkout 		= false;
	/**
	 * While true, bound rows get no click listeners and the empty text asks for exercises to be
	 * added.
	 */
	private boolean						isExerciseListEdited		= false;
	private boolean						isWorkoutListEdited			= false;
	/**
	 * Id that `deleteWorkout` acts on; set by a long press, by the delete dialog or by
	 * `backFromWorkoutDetails`.
	 */
	private String						idWorkoutToDelete			= "0";
	/**
	 * Set when the exercise editor opens and exposed through `hasWorkoutBeenEdited()`; cleared
	 * only through `setWorkoutHasBeenEdited`.
	 */
	private boolean						hasWorkoutBeenEdited		= false;
	
	/**
	 * Exercises of the open workout in display order, the list the drag-and-drop editor reorders;
	 * `deletedExercisesList` holds the rows removed in the editor until the save task deletes
	 * their links.
	 */
	private List<Exercise> 				exercisesList				= new ArrayList<Exercise>();
	private List<Exercise> 				deletedExercisesList		= new ArrayList<Exercise>();
	

	/**
	 * Workouts in display order for the workout editor; `deletedWorkoutsList` collects removed
	 * ones until `SaveWorkoutListModifications` deletes them.
	 */
	private List<Workout> 				workoutsList				= new ArrayList<Workout>();
	private List<Workout> 				deletedWorkoutsList			= new ArrayList<Workout>();


	/**
	 * Takes no arguments; all state starts from the field defaults, with the workout list shown.
	 */
	public static Fragment newInstance()
	{
		WorkoutListFragment fragment = new WorkoutListFragment();
		return fragment;
	}

	/**
	 * `attachToRoot` is false because the fragment framework adds the returned view to the
	 * container itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_workoutlist, container, false);

		return layout;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast fails fast here if the host is not a `HomeActivity`, rather than at a later
		// `HomeActivity` call.
		mActivity = (HomeActivity) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		super.onViewCreated(view, savedInstanceState);
		// Must be stored before `displayWorkoutList`, which reads header widgets through
		// `createdView`.
		createdView = view;

		// The drag-and-drop list lives in the activity layout; it is hidden so only the fragment's
		// list shows until an edit mode opens.
		displayWorkoutList();
		((ClassicDragDropListView) mActivity.findViewById(R.id.dragdrop_listview)).setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	
	/**
	 * Swaps the fragment's list for the activity's drag-and-drop list over `exercisesList`. The
	 * casts to `ArrayList` hold because these fields are only ever assigned `ArrayList` instances.
	 * Calling it again after a removal rebuilds the adapter, which is how the editor redraws.
	 */
	private void displayExerciseDragDropListView() {
		getListView().setVisibility(View.GONE);
		ClassicDragDropListView dragDropListView = (ClassicDragDropListView) mActivity.findViewById(R.id.dragdrop_listview);
		dragDropListView.setVisibility(View.VISIBLE);
		
		ClassicDragDropListView dragDropList = (ClassicDragDropListView) mActivity.findViewById(R.id.dragdrop_listview);
		ExerciseDragDropAdapter dragdropAdapter = new ExerciseDragDropAdapter(mActivity,
				exercisesList);
		dragDropList.setActivity(mActivity);
		dragDropList.isWorkoutList(false);
		dragDropList.setExerciseList((ArrayList<Exercise>) exercisesList);
		dragDropList.setAdapter(dragdropAdapter);
		dragDropList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	/**
	 * Same swap as for exercises, but feeds `workoutsList` and tells the drag list it holds
	 * workouts, so its callbacks act on the workout list.
	 */
	private void displayWorkoutDragDropListView() {
		getListView().setVisibility(View.GONE);
		ClassicDragDropListView dragDropListView = (ClassicDragDropListView) mActivity.findViewById(R.id.dragdrop_listview);
		dragDropListView.setVisibility(View.VISIBLE);
		
		ClassicDragDropListView dragDropList = (ClassicDragDropListView) mActivity.findViewById(R.id.dragdrop_listview);
		WorkoutDragDropAdapter dragdropAdapter = new WorkoutDragDropAdapter(mActivity,
				workoutsList);
		dragDropList.setActivity(mActivity);
		dragDropList.isWorkoutList(true);
		dragDropList.setWorkoutList((ArrayList<Workout>) workoutsList);
		dragDropList.setAdapter(dragdropAdapter);
		dragDropList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	// The list of workouts
	public void displayWorkoutList()
	{
		((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.noworkout));
		((TextView) createdView.findViewById(R.id.workout_name)).setVisibility(View.GONE);
		((EditText) createdView.findViewById(R.id.edittext_workout_name)).setVisibility(View.GONE);
		((LinearLayout) createdView.findViewById(R.id.start_workout_layout)).setVisibility(View.GONE);

		// Rows draw their own spacing, so the list's divider is removed.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		
		// The working lists are rebuilt from the rows of the new cursor, so the edits
		// pending from a previous pass are dropped.
		workoutsList = new ArrayList<Workout>();
		// Both working lists are emptied here.
		deletedWorkoutsList = new ArrayList<Workout>();
		
		// Fetch the list of workouts
		mActivity.getLoaderManager().initLoader(1, null, this);

		// Starts with a null cursor; rows appear once `onLoadFinished` swaps the loaded cursor in.
		workoutListAdapter = new WorkoutListAdapter(mActivity, null, 0);
		setListAdapter(workoutListAdapter);
		registerForContextMenu(getListView());

	}

	/**
	 * Like `displayWorkoutList` but leaves the header untouched and forces a new query. The
	 * adapter is set before the restart so the delivery lands in this new adapter.
	 */
	public void reloadWorkoutList()
	{
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		workoutsList = new ArrayList<Workout>();
		deletedWorkoutsList = new ArrayList<Workout>();
		
		workoutListAdapter = new WorkoutListAdapter(mActivity, null, 0);
		setListAdapter(workoutListAdapter);
		mActivity.getLoaderManager().restartLoader(1, null, this);

		registerForContextMenu(getListView());
	}

	// The list of exercises for a selected workout
	public void displayExerciseList()
	{
		((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.no_exercise_but_add));
		((TextView) createdView.findViewById(R.id.workout_name)).setVisibility(View.VISIBLE);
		((EditText) createdView.findViewById(R.id.edittext_workout_name)).setVisibility(View.GONE);

		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		
		// Starts empty for the newly selected workout. Rows fill it as they are bound, and all of
		// them when the editor opens.
		exercisesList = new ArrayList<Exercise>();
		deletedExercisesList	= new ArrayList<Exercise>();

		workoutDetailsAdapter = new ExerciseListAdapter(mActivity, null, 0);
		setListAdapter(workoutDetailsAdapter);
		// `restartLoader` is needed because the same loader id switches from the workout query to
		// the link query.
		mActivity.getLoaderManager().restartLoader(1, null, this);

		registerForContextMenu(getListView());

	}

	/**
	 * Rebuilds the exercise adapter and lists after a save. It uses `initLoader`, so loader 1 is
	 * reused as it stands.
	 */
	public void reloadExerciseList()
	{
		exercisesList = new ArrayList<Exercise>();
		deletedExercisesList	= new ArrayList<Exercise>();
		
		workoutDetailsAdapter = new ExerciseListAdapter(mActivity, null, 0);
		setListAdapter(workoutDetailsAdapter);
		mActivity.getLoaderManager().initLoader(1, null, this);

		registerForContextMenu(getListView());
	}

	
	/**
	 * `bindView` calls this whenever a row is drawn, including when it scrolls back into view.
	 * Matching on `getWorkoutId` keeps one entry per id; for example, binding workout 5 twice
	 * leaves a single entry.
	 */
	private void addWorkoutToList(Workout newWorkout) {
		boolean isAlreadyIn = false;
		for(int i=0;i<workoutsList.size();i++) {
			if(newWorkout.getWorkoutId()==workoutsList.get(i).getWorkoutId())
			{
				isAlreadyIn = true;
			}
		}
		if (!isAlreadyIn) 
		{
			workoutsList.add(newWorkout);
		}
		
	}
	
	/**
	 * Removes the workout from the editor, redraws the drag list, and calls `updateWorkoutOnPARSE`
	 * with the currently selected workout id.
	 */
	public void deleteWorkoutFromList(String idWorkout) {
		removeWorkoutFromList(idWorkout);	
		
		displayWorkoutDragDropListView();
		
		((HomeActivity) mActivity).updateWorkoutOnPARSE(idSelectedWorkout);
	}
	
	/**
	 * Compares ids as strings because callers pass the id as text; each match moves from
	 * `workoutsList` to `deletedWorkoutsList`.
	 */
	private void removeWorkoutFromList(String idWorkout) {
		for(int i=0;i<workoutsList.size();i++) {
			if(String.valueOf(workoutsList.get(i).getWorkoutId()).contentEquals(idWorkout))
			{
				deletedWorkoutsList.add(workoutsList.get(i));
				workoutsList.remove(i);
			}
		}
	}
	
	/**
	 * Builds the row click that opens a workout's exercises. If `HomeActivity` reports the
	 * database still loading, it shows a warning and changes nothing.
	 */
	private OnClickListener onWorkoutClick(final String idWorkout, final String nameWorkout) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Test if the database has finished saving
				if (((HomeActivity) mActivity).isDatabaseLoadingNotified())
				{
					((HomeActivity) mActivity).displayWarningLoadingToast();
				}
				else
				{						
					// Set before `displayExerciseList` so the restarted loader queries this
					// workout's exercise links.
					idSelectedWorkout = idWorkout;
					((HomeActivity) mActivity).displayMenuWorkoutDetails();
					
					EditText mEditText = (EditText) createdView.findViewById(R.id.edittext_workout_name);
					// Update only if its name has been modified
					if (!nameSelectedWorkout.contentEquals(getString(R.string.new_workout_name)) && !nameSelectedWorkout.contentEquals("")){
						mEditText.setText(nameSelectedWorkout);
					}
					
					// Stored before the list reloads, because `onLoadFinished` writes
					// `nameSelectedWorkout` into the header.
					nameSelectedWorkout = nameWorkout;
					
					((TextView) createdView.findViewById(R.id.workout_name)).setText(nameWorkout);
					((EditText) createdView.findViewById(R.id.edittext_workout_name)).setText(nameWorkout);

					displayExerciseList();
				
				}
			}

		};
		return mOnClickListener;
	}
	
	
	/**
	 * The listener returns false, so the long press is reported as not consumed; it records the
	 * target id before opening the delete dialog.
	 */
	private View.OnLongClickListener onWorkoutLongClick(final String idWorkout) {
		OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				idWorkoutToDelete = idWorkout;
				displayCoachDeleteWorkout();
				return false;
			}};
		return mOnLongClickListener;	
	}
	
	/**
	 * When a workout is open, its id overrides the one a long press recorded. The workout is
	 * deleted only if the dialog reports `isDeleted()` when dismissed. The window is pinned
	 * top-right, with margins given as fractions of the screen size, and the background is not
	 * dimmed.
	 */
	public void displayCoachDeleteWorkout()
	{
		if(!idSelectedWorkout.contentEquals("0")) {
			idWorkoutToDelete = idSelectedWorkout;
		}
		
		final DialogCoachDeleteWorkout dialogCoachDeleteWorkout = new DialogCoachDeleteWorkout(mActivity);
		dialogCoachDeleteWorkout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogCoachDeleteWorkout.setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (dialogCoachDeleteWorkout.isDeleted())
				{
					deleteWorkout();
				}
			}
		});

		Window window = dialogCoachDeleteWorkout.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.RIGHT | Gravity.TOP;
		wlp.horizontalMargin =  0.045f;
		wlp.verticalMargin =  0.09f;
		window.setAttributes(wlp);
		dialogCoachDeleteWorkout.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoachDeleteWorkout.show();

	}


	
	/**
	 * Keeps one entry per exercise id, so repeated binding of a row while scrolling does not add
	 * it twice.
	 */
	private void addExerciseToList(Exercise newExercise) {
		boolean isAlreadyIn = false;
		for(int i=0;i<exercisesList.size();i++) {
			if(newExercise.getIdExercise()==exercisesList.get(i).getIdExercise())
			{
				isAlreadyIn = true;
			}
		}
		if (!isAlreadyIn) 
		{
			exercisesList.add(newExercise);
		}
		
	}
	
	/**
	 * Moves the exercise to `deletedExercisesList` and rebuilds the drag list so it disappears
	 * from the editor; the link row is deleted only when the save task runs.
	 */
	public void deleteExerciseFromWorkout(String idExercise) {
		removeExerciseFromList(idExercise);	
		
		displayExerciseDragDropListView();
	}
	
	/**
	 * Ids are compared as strings since the caller passes text; each match moves to
	 * `deletedExercisesList`.
	 */
	private void removeExerciseFromList(String idExercise) {
		for(int i=0;i<exercisesList.size();i++) {
			if(String.valueOf(exercisesList.get(i).getIdExercise()).contentEquals(idExercise))
			{
				deletedExercisesList.add(exercisesList.get(i));
				exercisesList.remove(i);
			}
		}
	}
	
	/**
	 * Tapping a row opens tracking for the open workout. The intent carries the row's
	 * `exercise_position`, so tracking starts at that exercise rather than at position 0 as
	 * `startSelectedWorkout` does.
	 */
	private OnClickListener onExerciseClick(final long position, final String idExercise, final String nameExercise, final String angleExercise, final String descrExercise) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v)
			{		
					Intent startWorkoutNewTracking = new Intent(mActivity.getApplicationContext(), TrackingUserWorkoutActivity.class);
					startWorkoutNewTracking.putExtra("workout_id", idSelectedWorkout);
					startWorkoutNewTracking.putExtra("workout_name", nameSelectedWorkout);
					startWorkoutNewTracking.putExtra("exercise_position", position);
					startActivity(startWorkoutNewTracking);	
			}

		};
		return mOnClickListener;
	}
	
	
	/**
	 * Rows handle taps through their own listeners set in `bindView`, so nothing is added here.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
	}

	/**
	 * Builds the query for loader 1 from `idSelectedWorkout`. With "0" it selects user-category,
	 * non-pro workouts sorted by priority. Otherwise it selects that workout's exercise links
	 * sorted by position.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Fixed to the non-pro value, so this fragment's reads and writes cover user workouts
		// only.
		isSelectedProWorkout = getString(R.string.is_proworkout_false);

		
		Uri uriTableQuery = WorkoutContentProvider.CONTENT_URI_WORKOUT;
		String[] projection;
		String selection;
		String[] selectionArgs;	
		String sortOrder;
		

		projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
		selection = "workout_category = ? AND is_proworkout = ? ";
		selectionArgs = new String[]
		{ getString(R.string.workout_category_user), isSelectedProWorkout };
		// The CAST sorts the column numerically rather than as text: "10" and "9" come out as 10
		// then 9, whereas a text sort descending would put "9" first.
		sortOrder = "CAST(workout_priority AS INTEGER) DESC";


		if(!idSelectedWorkout.contentEquals("0")) {
			uriTableQuery = WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE;
			projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
			selection = "workout_id = ? AND is_proworkout = ? ";
			// Only the first argument changes; the second stays the non-pro flag, matching the
			// second placeholder in the new selection.
			selectionArgs[0] = idSelectedWorkout;
			sortOrder = "CAST(exercise_position AS INTEGER) ASC";
		}

		CursorLoader cursorLoader = new CursorLoader(mActivity, uriTableQuery, projection, selection, selectionArgs, sortOrder);
		
		return cursorLoader;
	}

	/**
	 * The first delivery swaps the cursor into the adapter chosen by `idSelectedWorkout` and
	 * clears `isFirstLoad`. The next delivery restarts the loader and sets the flag again,
	 * refreshing only the header. The one after that swaps again, and so on.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		if (workoutListAdapter != null)
		{
			if (isFirstLoad)
			{
				if(idSelectedWorkout.contentEquals("0")) {
					// Modify the cursor used by the adapter
					workoutListAdapter.swapCursor(data);
					((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.noworkout));
				} else {
					// Modify the cursor used by the adapter
					workoutDetailsAdapter.swapCursor(data);
					// Set again so the exercise adapter, not the workout adapter, backs the list
					// when the cursor arrives.
					setListAdapter(workoutDetailsAdapter);
					// In edit mode the empty text omits the prompt to add exercises.
					if(isExerciseListEdited()) {
						((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.noexercise));
					} else {
						((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.no_exercise_but_add));
					}
				}

				isFirstLoad = false;
			}
			else
			{				
				// Starts a fresh query; its result comes back to the swapping branch because
				// `isFirstLoad` is set to true next.
				mActivity.getLoaderManager().restartLoader(1, null, this);
				isFirstLoad = true;
				
				if(!idSelectedWorkout.contentEquals("0")) {
					((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.no_exercise_but_add));
					((TextView) createdView.findViewById(R.id.workout_name)).setText(nameSelectedWorkout);
					
					// Outside edit mode the read-only name and the start button are restored; in
					// edit mode the header name stays hidden behind the edit box.
					if(!isExerciseListEdited()) {
						((EditText) createdView.findViewById(R.id.edittext_workout_name)).setVisibility(View.GONE);
						((TextView) createdView.findViewById(R.id.workout_name)).setVisibility(View.VISIBLE);
						setButtonStartWorkout();
					} else {
						((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.noexercise));
						((TextView) createdView.findViewById(R.id.workout_name)).setVisibility(View.INVISIBLE);
					}
				}
			}
		
		}
	}

	/**
	 * Releases the cursor from whichever adapter matches the current selection, so neither adapter
	 * keeps using a closed cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		if (workoutListAdapter != null)
		{
			if(idSelectedWorkout.contentEquals("0")) {
				// Modify the cursor used by the adapter
				workoutListAdapter.swapCursor(null);
			} else {
				// Modify the cursor used by the adapter
				workoutDetailsAdapter.swapCursor(null);
			}
	}
	}
	

	/**
	 * Adapter over the workout-exercise link cursor. Each bound row runs its own query on the
	 * exercise table to fetch the name, angle and icon.
	 */
	public class ExerciseListAdapter extends CursorAdapter
	{
		private LayoutInflater	mInflater;

		public ExerciseListAdapter(Context context, Cursor c, int flags)
		{
			super(context, c, flags);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Binds one link row. It looks up the exercise by `exercise_id`, records an `Exercise` in
		 * `exercisesList`, and fills the row's views.
		 */
		public void bindView(View view, Context context, Cursor cursor)
		{
			
			String idExercise = cursor.getString(cursor.getColumnIndex("exercise_id"));
			final long position = cursor.getLong(cursor.getColumnIndex("exercise_position"));
			long positionExercise = cursor.getLong(cursor.getColumnIndex("exercise_position"));

			// Represents the exercise

			String[] exerciseProjection = ExerciseTable.TABLE_EXERCISE_COLUMNS;
			String exerciseSelection = "exercise_id = ? ";
			String[] exerciseSelectionArgs = new String[]
			{ idExercise }; 
			String exerciseSortOrder = null;

			Cursor exerciseCursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, exerciseProjection, exerciseSelection,
					exerciseSelectionArgs, exerciseSortOrder); 
			// The lookup matches by id, and the first row is read as the exercise's data.
			exerciseCursor.moveToFirst();

			final String name = exerciseCursor.getString(exerciseCursor.getColumnIndex("exercise_name"));
			final String angle = exerciseCursor.getString(exerciseCursor.getColumnIndex("exercise_angle"));
			final String descr = exerciseCursor.getString(exerciseCursor.getColumnIndex("exercise_descr"));
			String uriIcon = exerciseCursor.getString(exerciseCursor.getColumnIndex("uri_icon_exercise"));
			
			// Built before `close()` because the constructor takes its values from the open
			// cursor.
			Exercise newExercise	 = new Exercise(exerciseCursor, positionExercise);
			addExerciseToList(newExercise);
			
			exerciseCursor.close();

			// Get the UI elements
			TextView nameTV = (TextView) view.findViewById(R.id.exercise_name);
			TextView angleTV = (TextView) view.findViewById(R.id.exercise_angle);

			ImageView deleteButton = (ImageView) view.findViewById(R.id.ic_delete);
			ImageView iconIV = (ImageView) view.findViewById(R.id.ic_exercise);
			TextView iconPersoTV = (TextView) view.findViewById(R.id.ic_exercise_perso);
			ImageView iconDragDrop = (ImageView) view.findViewById(R.id.ic_drag_drop);

			nameTV.setText(name);
			angleTV.setText(upperCaseToLowerCase(angle));

			// With no icon URI, the icon is replaced by initials: "bench press" shows "BP".
			if (uriIcon.contentEquals(""))
			{
				iconPersoTV.setVisibility(View.VISIBLE);
				iconIV.setVisibility(View.GONE);

				iconPersoTV.setText(getFirstLetterAsUpperCase(name));
			}
			else
			{
				iconPersoTV.setVisibility(View.GONE);
				iconIV.setVisibility(View.VISIBLE);
				iconIV.setImageURI(Uri.parse(uriIcon));
			}

			// Outside edit mode, the drag and delete icons are hidden and a tap opens tracking at
			// this exercise.
			if(!isExerciseListEdited()) {
				iconDragDrop.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				deleteButton.setOnClickListener(null);
				view.setOnClickListener(onExerciseClick(position, idExercise, name, angle, descr));
			}
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Only inflates the row; all data is set in `bindView`, which the adapter calls for
			// both new and recycled views.
			final View view = mInflater.inflate(R.layout.row_deletable_exercise_list, parent, false);
			return view;
		}
	}

	

	public String getIdSelectedWorkout() {
		return idSelectedWorkout;
	}
	
	public boolean isExerciseListEdited() {
		return isExerciseListEdited;
	}
	
	public boolean isWorkoutListEdited() {
		return isWorkoutListEdited;
	}

	/**
	 * Opens the exercise editor. It sets the flags, asks `HomeActivity` for the editing action
	 * bar, and swaps the header name for the edit box. It fills `exercisesList` with every link,
	 * then shows the drag list.
	 */
	public void editModeForExercisesList() {
		isExerciseListEdited			= true;
		hasWorkoutBeenEdited			= true;
		
		((HomeActivity) mActivity).launchEditExerciseListCAB();
		((LinearLayout) createdView.findViewById(R.id.start_workout_layout)).setVisibility(View.GONE);
		
		((TextView) createdView.findViewById(android.R.id.empty)).setText(getString(R.string.noexercise));
		
		((TextView) createdView.findViewById(R.id.workout_name)).setVisibility(View.INVISIBLE);
		
		final EditText mEditText = (EditText) createdView.findViewById(R.id.edittext_workout_name);
		// Update only if its name has been modified
		mEditText.setVisibility(View.VISIBLE);
		// A placeholder or empty name is not copied in, so a brand-new workout opens with an empty
		// box.
		if (!nameSelectedWorkout.contentEquals(getString(R.string.new_workout_name)) && !nameSelectedWorkout.contentEquals("")){
			mEditText.setText(nameSelectedWorkout);
		}
		
		// Focus is requested 100 ms later, by which time the edit box has just been made visible.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				mEditText.requestFocus();
			}
		}, 100);
		// Puts the caret after the existing text.
		mEditText.setSelection(mEditText.getText().length());
		
		// The rows not bound on screen yet go into the editor too
		Cursor links = workoutDetailsAdapter.getCursor();
		for (int i = 0; links != null && links.moveToPosition(i); i++) {
			Cursor exerciseCursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, ExerciseTable.TABLE_EXERCISE_COLUMNS,
					"exercise_id = ? ", new String[] { links.getString(links.getColumnIndex("exercise_id")) }, null);
			exerciseCursor.moveToFirst();
			addExerciseToList(new Exercise(exerciseCursor, links.getLong(links.getColumnIndex("exercise_position"))));
			exerciseCursor.close();
		}
		displayExerciseDragDropListView();
		
		
	}
	
	/**
	 * `true` copies every workout row of the current cursor into `workoutsList` (duplicates
	 * dropped by id) and shows the drag list. `false` saves priorities and deletions in the
	 * background.
	 */
	public void setEditModeForWorkoutList(boolean isON) {
		if(isON) {
			((HomeActivity) mActivity).launchEditWorkoutListCAB();
			 isWorkoutListEdited		= true;		
			 
			 // The rows not bound on screen yet go into the editor too
			 Cursor workouts = workoutListAdapter.getCursor();
			 for (int i = 0; workouts != null && workouts.moveToPosition(i); i++) {
				 addWorkoutToList(new Workout(workouts));
			 }
			 displayWorkoutDragDropListView();
		} else {
			new SaveWorkoutListModifications().execute();
		}
	}
	
	/**
	 * Makes the open workout the deletion candidate and clears the selection, so the next load
	 * queries workouts. It then deletes the workout if it is empty and unnamed, or shows the list.
	 */
	public void backFromWorkoutDetails() {
		idWorkoutToDelete = idSelectedWorkout;
		idSelectedWorkout = "0";
		
		deleteNewEmptyWorkoutAndClose();
	}
	
	/**
	 * Runs the deletion of `idWorkoutToDelete` on an AsyncTask so the provider calls stay off the
	 * UI thread.
	 */
	public void deleteWorkout() {
		
		AsyncDeleteCurrentWorkout asyncDeleteCurrentWorkout =  new AsyncDeleteCurrentWorkout();
		asyncDeleteCurrentWorkout.execute();

	}
	
	/**
	 * `onPreExecute` runs on the UI thread: it leaves exercise edit mode and, if a named workout
	 * is open, calls `backFromWorkoutDetails`. That retargets `idWorkoutToDelete` and clears the
	 * selection before the background step reads them.
	 */
	class AsyncDeleteCurrentWorkout extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			isExerciseListEdited	= false;
			
			if(!idSelectedWorkout.contentEquals("0") && !nameSelectedWorkout.contentEquals("")) {
				backFromWorkoutDetails();
			}
		
		}

		@Override
		protected Boolean doInBackground(Void... args)
	    {
			// Reads `idWorkoutToDelete` as it stands after `onPreExecute`.
			deleteSelectedWorkout(idWorkoutToDelete);
			return true;
		}

		/**
		 * Reports the deleted id through `updateWorkoutOnPARSE`, then either returns to the plain
		 * workout list or, during workout editing, reloads the list in place.
		 */
		protected void onPostExecute(Boolean result)
		{
			((HomeActivity) mActivity).updateWorkoutOnPARSE(idWorkoutToDelete);
			
			if(!isWorkoutListEdited) {
				((HomeActivity) mActivity).displayMenuWorkoutList();
				displayWorkoutList();
			} else {
				reloadWorkoutList();
			}			
		}
	}
	
	/**
	 * A workout with rows in the user-do-workout table is not removed; its category is changed to
	 * the performances-deleted value, so recorded performances still find it. Otherwise its
	 * exercise links are deleted first, then the workout row.
	 */
	private void deleteSelectedWorkout(String idWorkoutToDelete)
	{
		boolean isWorkoutInPerformances = false;

		String[] projection = UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = new String[]
		{ idWorkoutToDelete, isSelectedProWorkout };
		String sortOrder = null;

		Cursor cursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		
		if(cursor.getCount()!=0) {
			isWorkoutInPerformances = true;
		}
		
		cursor.close();
		
		if(!isWorkoutInPerformances) {
			 String delete_selection = "workout_id = ? AND is_proworkout = ? ";
			 String[] delete_selectionArgs = new String[]{idWorkoutToDelete, isSelectedProWorkout};
			 mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, delete_selection, delete_selectionArgs);
			
			 delete_selection = "workout_id = ?  AND is_proworkout = ? ";
			 delete_selectionArgs = new String[]{idWorkoutToDelete, isSelectedProWorkout};
			 mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_WORKOUT, delete_selection, delete_selectionArgs);
				
			
		} else {
			ContentValues workoutToDelete = new ContentValues();
			workoutToDelete.put("workout_category", getString(R.string.workout_category_performances_deleted));
			
			String updateWhere  = "workout_id = ? AND is_proworkout = ? ";
			String[] updateWhereArgs = new String[]
			{ idWorkoutToDelete, isSelectedProWorkout };
			mActivity.getContentResolver().update(WorkoutContentProvider.CONTENT_URI_WORKOUT, workoutToDelete, updateWhere, updateWhereArgs);
		}
	}
	

	/**
	 * Closes the keyboard first, then keeps the typed name unless it is empty or unchanged. The
	 * header is updated before the background save starts.
	 */
	public void saveAndCloseEditMode() {	
		
		// Hide soft keyboard if shown
		hideSoftKeyboard();
				
		final EditText mEditText = (EditText) createdView.findViewById(R.id.edittext_workout_name);
		String newName = mEditText.getText().toString();
		if (!newName.contentEquals(nameSelectedWorkout) && !newName.contentEquals("")){
			nameSelectedWorkout =  newName;
		}
		((TextView) createdView.findViewById(R.id.workout_name)).setText(nameSelectedWorkout);
		
		new SaveExerciseListModifications().execute();
	}
	
	
	/**
	 * Uses the activity's lookup of the edit box, whose window token the input method manager
	 * needs to close the keyboard.
	 */
	private void hideSoftKeyboard() {
		EditText myEditText = (EditText) mActivity.findViewById(R.id.edittext_workout_name);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
	}
	
	/**
	 * Writes the priority stored on each `Workout` object; it does not derive priorities from list
	 * order.
	 */
	private void updateWorkoutsPriority() {		
		for(int i=0;i<workoutsList.size();i++) {
			long idWorkout = workoutsList.get(i).getWorkoutId();
			long newPriority = workoutsList.get(i).getWorkoutPriority();
	
			ContentValues updated_workout_priority = new ContentValues();
			updated_workout_priority.put("workout_priority", newPriority);
	
			String selection = "workout_id = ? AND is_proworkout = ? ";
			String[] selectionArgs = new String[]
			{ String.valueOf(idWorkout), isSelectedProWorkout};
	 
			mActivity.getContentResolver().update(WorkoutContentProvider.CONTENT_URI_WORKOUT, updated_workout_priority,
					selection, selectionArgs);
		
		}
	}
	
	/**
	 * Goes through `deleteSelectedWorkout`, so workouts with performances are archived rather than
	 * deleted; the whole removed list is then passed to `deleteManyWorkoutOnPARSE`.
	 */
	private void deleteWorkouts() {		
		for(int i=0;i<deletedWorkoutsList.size();i++) {
			String idWorkoutToDelete = String.valueOf(deletedWorkoutsList.get(i).getWorkoutId());
			deleteSelectedWorkout(idWorkoutToDelete);
		}
		
		((HomeActivity) mActivity).deleteManyWorkoutOnPARSE(deletedWorkoutsList);
	}
	
	/**
	 * Renumbers links from 1 in list order: a list of exercise ids [7, 3, 5] gives 7 position 1, 3
	 * position 2 and 5 position 3. It runs after `updateExercisesPositions` in the save task, so
	 * this numbering is what remains.
	 */
	private void updateExercisesPositionsInDatabase() {		
		for(int i=0;i<exercisesList.size();i++) {
			long exerciseId = exercisesList.get(i).getIdExercise();
	
			ContentValues values_set = new ContentValues();
			values_set.put("exercise_position", i + 1);
	 
			String where = "exercise_id = ? AND workout_id = ? AND is_proworkout = ? ";
			String[] selectionArgs = { String.valueOf(exerciseId), idSelectedWorkout, isSelectedProWorkout };
			
			mActivity.getContentResolver().update(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, values_set,
					where, selectionArgs);
		}
	}
	
	
	/**
	 * Writes the position held on each `Exercise` object back to its link row.
	 */
	private void updateExercisesPositions() {		
		for(int i=0;i<exercisesList.size();i++) {
			long idExercise = exercisesList.get(i).getIdExercise();
			long newPosition = exercisesList.get(i).getPositionExercise();
	
			ContentValues updated_exercise_position = new ContentValues();
			updated_exercise_position.put("exercise_position", newPosition);
	
			String selection = "workout_id = ? AND exercise_id = ? AND is_proworkout = ?";
			String[] selectionArgs = new String[]
			{ idSelectedWorkout, String.valueOf(idExercise), isSelectedProWorkout };
	 
			mActivity.getContentResolver().update(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, updated_exercise_position,
					selection, selectionArgs);
		}
	}


	private void deleteExercises() {		
		for(int i=0;i<deletedExercisesList.size();i++) {
			String idExerciseToDelete = String.valueOf(deletedExercisesList.get(i).getIdExercise());
			deleteSelectedExercise(idExerciseToDelete);
		}
	}
	
	
	/**
	 * Deletes only the link between the open workout and the exercise; the exercise row itself is
	 * left in place.
	 */
	private void deleteSelectedExercise(String idExerciseToDelete) {
		String selection = "workout_id = ? AND exercise_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = new String[]{ idSelectedWorkout, idExerciseToDelete, isSelectedProWorkout };
		 mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, selection, selectionArgs);

	}
	
	
	
	/**
	 * Runs last in the exercise save. A workout with recorded performances is archived and
	 * replaced by a copy with a new id, its name and its current links; otherwise a non-empty name
	 * is saved in place. Both paths give it the highest priority plus one, which puts it at the
	 * top of the list.
	 */
	private void saveWorkoutNameOrDelete() {
		 boolean isWorkoutInPerformances = false;
		 
		 String[] projection = UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS;
			String selection = "workout_id = ? AND is_proworkout = ? ";
			String[] selectionArgs = new String[]
			{ idSelectedWorkout, isSelectedProWorkout };

			String sortOrder = null;

			Cursor cursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
					projection, selection, selectionArgs, sortOrder);
			cursor.moveToFirst();
			
			if(cursor.getCount()!=0) {
				isWorkoutInPerformances = true;
			}
			
			cursor.close();
			
		 // Example: if the highest priority is 4, the saved or copied workout gets 5, which sorts
		 // first under the descending order.
		 long priority_newWorkout = getHighestPriorityWorkoutInDatabase()+1;
		
		 if(isWorkoutInPerformances) {
			 // Put workout as archived
				ContentValues values_workout = new ContentValues();
				values_workout.put("workout_category", getString(R.string.workout_category_performances_deleted));
				String where_workout = "workout_id = ? AND is_proworkout = ? ";
				String[] whereArgs_workout = new String[]
				{ idSelectedWorkout, isSelectedProWorkout };
				mActivity.getContentResolver().update(WorkoutContentProvider.CONTENT_URI_WORKOUT, values_workout,
						where_workout, whereArgs_workout);			 
			 
			 // Create a new workout
			 long newWorkoutId = idLastWorkoutInDatabase()+1;
			 
			 EditText mEditText = (EditText) createdView.findViewById(R.id.edittext_workout_name);
			 String newName = mEditText.getText().toString();
			 // An empty edit box falls back to the name shown in the header.
			 if(newName.contentEquals("")) {
			 	 TextView nameWorkout = (TextView)createdView.findViewById(R.id.workout_name);
				 newName = nameWorkout.getText().toString();
			 }
			 
			ContentValues workout = new ContentValues();
			workout.put("workout_id", newWorkoutId);
			workout.put("is_proworkout", getString(R.string.is_proworkout_false));
			workout.put("workout_name", newName);
			workout.put("workout_priority", priority_newWorkout);
			workout.put("proworkout_position", "");
			workout.put("workout_descr","");
			workout.put("workout_category", getString(R.string.workout_category_user));
			workout.put("uri_photo_before_after", "");
			workout.put("proworkout_program_id", 0);

			mActivity.getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, workout);	
			
			// Create a link with the new workout and each of the exercises
			String[] linksProjection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
			String linksSelection = "workout_id = ? AND is_proworkout = ? ";
			String[] linksSelectionArgs = new String[]{ idSelectedWorkout, isSelectedProWorkout };
			// These links are read after the earlier save steps deleted and renumbered them, so
			// the copy gets the edited exercise list.
			String linksSortOrder = "CAST(exercise_position AS INTEGER) ASC";
			
			Cursor linksCursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, linksProjection,
					linksSelection, linksSelectionArgs, linksSortOrder);
			linksCursor.moveToFirst();
			
			while (!linksCursor.isAfterLast())
			{				
				String idExercise = linksCursor.getString(linksCursor.getColumnIndex("exercise_id"));
				String positionExercise = linksCursor.getString(linksCursor.getColumnIndex("exercise_position"));
				
				ContentValues workout_has_exercise = new ContentValues();
				workout_has_exercise.put("workout_id", newWorkoutId);
				workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
				workout_has_exercise.put("exercise_id", idExercise);
				workout_has_exercise.put("exercise_position", positionExercise);

				mActivity.getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
						workout_has_exercise);	
	
				// Loop through the cursor
				linksCursor.moveToNext();
			}
			
			linksCursor.close();

			
			// Switching the selection to the copy makes the post-save update and reload target it
			// instead of the archived workout.
			idSelectedWorkout	= String.valueOf(newWorkoutId);

			
		} else {
			// Save workout's name
			EditText mEditText = (EditText) createdView.findViewById(R.id.edittext_workout_name);
			String newName = mEditText.getText().toString();
			
			if (!newName.contentEquals("")) 
			{
				ContentValues values_workout = new ContentValues();
				values_workout.put("workout_name", newName);
				values_workout.put("workout_priority", priority_newWorkout);
				String where_workout = "workout_id = ? AND is_proworkout = ? ";
				String[] whereArgs_workout = new String[] { idSelectedWorkout, isSelectedProWorkout };
				mActivity.getContentResolver().update(WorkoutContentProvider.CONTENT_URI_WORKOUT, values_workout, where_workout, whereArgs_workout);
			}
		}
		 
		 
	}
	
	/**
	 * Sorting ids numerically descending makes the first row the largest non-pro workout id.
	 */
	private long idLastWorkoutInDatabase() {
		
		// Fetch the last workout id
		String[] projection  = WorkoutTable.TABLE_WORKOUT_COLUMNS;
		String selection = "is_proworkout = ? ";
		String[] selectionArgs = new String[]{ getString(R.string.is_proworkout_false) };		
		String sortOrder = "CAST(workout_id AS INTEGER) DESC";
		
		Cursor cursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, sortOrder);	
		cursor.moveToFirst();
		long lastWorkoutId = cursor.getLong(cursor.getColumnIndex("workout_id"));
		cursor.close();
		
		return lastWorkoutId;
	}
	
	/**
	 * No selection is applied, so pro and user workouts both count toward the highest priority.
	 */
	private long getHighestPriorityWorkoutInDatabase() {
		
		// Fetch the highest workout priority
		 String[] projection =new String[]{"workout_priority"};
		String selection = null;
		String[] selectionArgs = null;		
		String sortOrder = "CAST(workout_priority AS INTEGER) DESC";
		
		Cursor cursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, sortOrder);	
		cursor.moveToFirst();
		long highestPriority = cursor.getLong(cursor.getColumnIndex("workout_priority"));
		cursor.close();
		
		return highestPriority;
	}
	
	/**
	 * Inserts a user workout with the placeholder name at the top priority and returns its new id
	 * as text for the selection.
	 */
	public String createNewUserWorkout()
	{
		long priority_newWorkout = getHighestPriorityWorkoutInDatabase()+1;
		long newWorkoutId = idLastWorkoutInDatabase()+1;
		
		ContentValues workout = new ContentValues();
		workout.put("workout_id", newWorkoutId);
		workout.put("is_proworkout", getString(R.string.is_proworkout_false));
		workout.put("workout_name", getString(R.string.new_workout_name));
		workout.put("workout_priority", priority_newWorkout);
		workout.put("proworkout_position", "");
		workout.put("workout_descr","");
		workout.put("workout_category", getString(R.string.workout_category_user));
		workout.put("uri_photo_before_after", "");
		workout.put("proworkout_program_id", 0);

		mActivity.getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, workout);
		
		return String.valueOf(newWorkoutId);
	}
	
	/**
	 * The layout, its text and its icon each get the same listener, so a tap on any of them starts
	 * the workout.
	 */
	private void setButtonStartWorkout() {
		((LinearLayout) createdView.findViewById(R.id.start_workout_layout)).setVisibility(View.VISIBLE);
		((LinearLayout) createdView.findViewById(R.id.start_workout_layout)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSelectedWorkout();
			}	
		});
		
		((TextView) createdView.findViewById(R.id.text_start_workout)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSelectedWorkout();
			}	
		});
		
		((ImageView) createdView.findViewById(R.id.ic_start_workout)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSelectedWorkout();
			}	
		});
	}
	
	/**
	 * Starts tracking at position 0, or shows a toast when the workout has no linked exercises.
	 */
	private void startSelectedWorkout() {
		if(!isWorkoutEmpty(idSelectedWorkout)) {
			long defaultPosition = 0;
			Intent startWorkoutNewTracking = new Intent(mActivity.getApplicationContext(), TrackingUserWorkoutActivity.class);
			startWorkoutNewTracking.putExtra("workout_id", idSelectedWorkout);
			startWorkoutNewTracking.putExtra("workout_name", nameSelectedWorkout);
			startWorkoutNewTracking.putExtra("exercise_position", defaultPosition);
			startActivity(startWorkoutNewTracking);	
		} 
		else 
		{
			String workoutEmpty = getString(R.string.workout_empty);
			Toast.makeText(mActivity.getApplicationContext(), workoutEmpty, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Empty means no link rows exist for this workout id with the non-pro flag.
	 */
	private boolean isWorkoutEmpty(String idWorkout) {
		boolean isEmpty			= true;
		
		// Fetch the exercises linked to this workout
		String[] projection  = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = new String[]{ idWorkout, isSelectedProWorkout };		
		String sortOrder = null;
		
		Cursor cursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, projection, selection, selectionArgs, sortOrder);	
		cursor.moveToFirst();
		
		if(cursor.getCount() != 0)
		{
			isEmpty = false;
		}
		
		cursor.close();
		
		return isEmpty;
	}

	/**
	 * Convert any Upper Case to Lower Case excepted the first letter.
	 * 
	 * @param inputString
	 *            to be converted
	 * @return string with lower characters except the first letter
	 */
	private String upperCaseToLowerCase(String inputString)
	{
		String value = inputString;
		StringBuilder sb = new StringBuilder(value);
		// Starts at index 1 so the first character keeps its case: "INCLINE" becomes "Incline".
		for (int i = 1; i < sb.length(); i++)
		{
			char c = sb.charAt(i);
			if (Character.isUpperCase(c))
			{
				sb.setCharAt(i, Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Selects a just-inserted workout and opens the editor on it at once. The edit box is then
	 * cleared, so if the user closes without a name or exercises, `closeOrSaveIfNotEmpty` deletes
	 * it.
	 */
	public void selectNewlyCreatedWorkout(String newWorkoutId) {
		isNewlyCreateWorkout	= true;
		idSelectedWorkout		= newWorkoutId;
		nameSelectedWorkout		= getString(R.string.new_workout_name);
		((TextView) createdView.findViewById(R.id.workout_name)).setText(nameSelectedWorkout);
		displayExerciseList();
		editModeForExercisesList();
		
		((EditText) mActivity.findViewById(R.id.edittext_workout_name)).setText("");
	}
	
	
	public void setNewlyCreatedWorkout(boolean isNew)
	{
		
		isNewlyCreateWorkout		= isNew;
	}
	
	public boolean isNewlyCreatedWorkout()
	{
		return isNewlyCreateWorkout;
	}

	/**
	 * Takes the uppercased first letter of up to three space-separated words: "dumbbell bench
	 * press row" gives "DBP".
	 */
	private String getFirstLetterAsUpperCase(String stringResource)
	{
		final String[] words = stringResource.split(" ");
		int numberOfInitial = words.length;
		if (numberOfInitial > 3)
		{
			numberOfInitial = 3;
		}
		char[] lettersStringArray = new char[numberOfInitial];
		for (int i = 0; i < numberOfInitial; i++)
		{
			String word = words[i];
			char[] charArray = word.trim().toCharArray();
			if (charArray.length != 0)
			{
				lettersStringArray[i] = Character.toUpperCase(charArray[0]);
			}
		}
		final String firstLetters = new String(lettersStringArray);

		return firstLetters;
	}
	
	private void  deleteNewEmptyWorkoutAndClose()
	{
		// Delete the workout if it has no exercise and no name, otherwise show the list
		
		EditText mNameEditText = (EditText) mActivity.findViewById(R.id.edittext_workout_name);
		String newWorkoutName = mNameEditText.getText().toString();
		// Tests `idWorkoutToDelete`, which `backFromWorkoutDetails` has just set to the workout
		// being left.
		if(isWorkoutEmpty(idWorkoutToDelete) && newWorkoutName.contentEquals("")) {
			
			deleteWorkout();
		} else {
			displayWorkoutList();
		}
	}
	
	/**
	 * Closing the editor deletes the open workout if it has no links and an empty name; otherwise
	 * the edits are saved.
	 */
	public void closeOrSaveIfNotEmpty() {
		EditText mNameEditText = (EditText) mActivity.findViewById(R.id.edittext_workout_name);
		String newWorkoutName = mNameEditText.getText().toString();
		if(isWorkoutEmpty(idSelectedWorkout) && newWorkoutName.contentEquals("")) {
			
			deleteWorkout();
		} else {
			saveAndCloseEditMode();
		}
	}


	public boolean hasWorkoutBeenEdited() {
		return hasWorkoutBeenEdited;
	}

	public void setWorkoutHasBeenEdited(boolean hasWorkoutBeenEdited) {
		this.hasWorkoutBeenEdited = hasWorkoutBeenEdited;
	}
	

	/**
	 * Adapter over the workout cursor. Each bound row also counts that workout's exercise links
	 * with its own query.
	 */
	private class WorkoutListAdapter extends CursorAdapter
	{
		private LayoutInflater	mInflater;

		public WorkoutListAdapter(Context context, Cursor c, int flags)
		{
			super(context, c, flags);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Binds one workout row, records the `Workout` in `workoutsList` (dropped if already
		 * there), shows the name and the exercise count, and wires taps outside edit mode.
		 */
		public void bindView(View view, Context context, Cursor cursor)
		{
			// Represents the workout
			String idWorkout = cursor.getString(cursor.getColumnIndex("workout_id"));
			String isProWorkout = cursor.getString(cursor.getColumnIndex("is_proworkout"));
			final String name = cursor.getString(cursor.getColumnIndex("workout_name"));
			Workout newWorkout = new Workout(cursor);
			addWorkoutToList(newWorkout);
			
			// Get the number of items for this workout
			String[] linkProjection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
			String linkSelection = "workout_id = ? AND is_proworkout = ? ";
			String[] linkSelectionArgs = new String[]
			{ idWorkout, isProWorkout };
			String linkSortOrder = null;

			Cursor linkCursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
					linkProjection, linkSelection, linkSelectionArgs, linkSortOrder);
			linkCursor.moveToFirst();
			int numberOfExercises = linkCursor.getCount();
			linkCursor.close();

			// Get the UI elements
			TextView workoutName = (TextView) view.findViewById(R.id.workout_name);
			TextView numberExercises = (TextView) view.findViewById(R.id.number_exercises);

			// Bind the data
			workoutName.setText(name);

			String str_numberExercises = numberOfExercises + " "
					+ getString(R.string.exercise);
			// An "s" is appended only above one: 0 and 1 keep the word as given, 3 gets the
			// plural.
			if (numberOfExercises > 1)
			{
				str_numberExercises = str_numberExercises + "s";
			}
			numberExercises.setText(str_numberExercises);
			
			ImageView iconDragDrop = (ImageView) view.findViewById(R.id.ic_drag_drop);
			ImageView iconDelete = (ImageView) view.findViewById(R.id.ic_delete);
			
			// Outside edit mode a tap opens the workout and a long press offers deletion; the
			// editor's icons stay hidden.
			if(!isWorkoutListEdited()) {
				iconDragDrop.setVisibility(View.GONE);
				iconDelete.setVisibility(View.GONE);
				numberExercises.setVisibility(View.VISIBLE);
				view.setOnClickListener(onWorkoutClick(idWorkout, name));
				view.setOnLongClickListener(onWorkoutLongClick(idWorkout));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			return mInflater.inflate(R.layout.row_workout_list, parent, false);
		}
	}
	
	

	
	
	/**
	 * Applies the exercise editor's changes: stored positions, link deletions, renumbering in list
	 * order, then the name save or archive. On the UI thread it reports the workout, leaves edit
	 * mode, reloads and restores the normal list.
	 */
	class SaveExerciseListModifications extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			((EditText) createdView.findViewById(R.id.edittext_workout_name)).setVisibility(View.GONE);
			((TextView) createdView.findViewById(R.id.workout_name)).setVisibility(View.VISIBLE);
			
		}
	
		@Override
		protected Boolean doInBackground(Void... args)
	    {
			updateExercisesPositions();
			deleteExercises();
			updateExercisesPositionsInDatabase();
			saveWorkoutNameOrDelete();

			return true;
		}
	
		protected void onPostExecute(Boolean result)
		{
			((HomeActivity) mActivity).updateWorkoutOnPARSE(idSelectedWorkout);
			// Cleared before the reload so newly bound rows get their click listeners again.
			isExerciseListEdited	= false;
			reloadExerciseList();
			getListView().setVisibility(View.VISIBLE);
			((ClassicDragDropListView) mActivity.findViewById(R.id.dragdrop_listview)).setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Writes the workout priorities, then deletes or archives the removed workouts, and on
	 * completion leaves edit mode and shows the reloaded list.
	 */
	class SaveWorkoutListModifications extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();		
		}
	
		@Override
		protected Boolean doInBackground(Void... args)
	    {
			updateWorkoutsPriority();
			deleteWorkouts();

			return true;
		}
	
		protected void onPostExecute(Boolean result)
		{
			isWorkoutListEdited	= false;
			reloadWorkoutList();
			getListView().setVisibility(View.VISIBLE);
			((ClassicDragDropListView) mActivity.findViewById(R.id.dragdrop_listview)).setVisibility(View.GONE);
			
		}
	}
	
	
	/**
	 * Inserts the new workout off the UI thread, then selects it and opens the editor once the id
	 * is returned.
	 */
	class CreateAndSelectNewWorkout extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();		
		}
	
		@Override
		protected String doInBackground(Void... args)
	    {
			return createNewUserWorkout();
		}
	
		protected void onPostExecute(String newWorkoutId)
		{
			selectNewlyCreatedWorkout(newWorkoutId);
			((HomeActivity) mActivity).updateWorkoutOnPARSE(idSelectedWorkout);
		}
	}
	
	
}
