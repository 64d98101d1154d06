/*
 * Shows a two-level browser over the workout content provider: first a list of muscles with their
 * exercise counts, then, once a muscle is picked, the exercises that target it, grouped under
 * angle headers. One loader with id 0 serves both levels, and onCreateLoader picks its query from
 * idSelectedMuscle, where "0" means the muscle list. Tapping an exercise opens its detail screen.
 * Long-pressing a personal exercise opens a delete dialog, and confirming it runs a background
 * task that removes the exercise and its sets locally. That task then marks the matching Parse
 * record as deleted when online, or queues the change in the updated-data table when offline.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.ExerciseActivity;
import com.synonia.workouttracker.activities.ExercisePersoActivity;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.ExerciseTargetMuscleTable;
import com.synonia.workouttracker.database.MuscleTable;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.dialogs.DialogCoachDeleteExercise;
import com.synonia.workouttracker.util.BlockableScrollListView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The hosting activity must be a HomeActivity, because muscle clicks cast mActivity to it.
 */
public class ExerciseListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set in onAttach and used for the content resolver, the loader manager and view lookups, so
	 * most methods here need the fragment to be attached first.
	 */
	private Activity mActivity;
	
	/**
	 * Both adapters are recreated on each switch between levels; the one that loader callbacks use
	 * is chosen by idSelectedMuscle.
	 */
	private ExerciseListAdapter exerciseListAdapter;
	private MuscleListAdapter muscleListAdapter;
	/**
	 * Flipped on each onLoadFinished call: true means the next delivered cursor is shown, false
	 * means the next one is dropped and the loader is restarted.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set by the delete dialog's dismiss listener and cleared in
	 * DeleteCurrentExercise.onPostExecute, which uses it to choose between initExerciseList and
	 * displayExerciseList.
	 */
	private boolean isDeleteFromList = false;

	/**
	 * Id of the muscle whose exercises are listed, kept as a string so it can go straight into
	 * selection args; "0" means no muscle is chosen, which makes onCreateLoader query the muscle
	 * table.
	 */
	private String idSelectedMuscle = "0";

	/**
	 * Captured in onViewCreated; setScrollable casts it to BlockableScrollListView, so the
	 * layout's list must be of that type.
	 */
	private ListView mListView;

	public static Fragment newInstance() {
		ExerciseListFragment frag = new ExerciseListFragment();
		return frag;
	}

	// INITIALIZATION
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_exerciselist, container,
				false);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = getListView();

		// The muscle list is the entry level, and showing it here is what first starts loader 0.
		displayMuscleList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void displayMuscleList() {
		// display muscle list
		getListView()
				.setDivider(getResources().getDrawable(R.drawable.divider_horizontal));
		getListView().setDividerHeight(2);

		// create a new empty adapter
		muscleListAdapter = new MuscleListAdapter(mActivity, null, 0);
		// The adapter starts with no cursor, and onLoadFinished swaps one in when loader 0
		// delivers; initLoader reuses loader 0 if it already exists, so its last cursor can be
		// delivered again instead of running a fresh query.
		setListAdapter(muscleListAdapter);

		// init the loader, try to get an old one first
		mActivity.getLoaderManager().initLoader(0, null, this);

		registerForContextMenu(getListView());
	}
	
	public void reloadMuscleList(){
		// create a new empty adapter
		muscleListAdapter = new MuscleListAdapter(mActivity, null, 0);
		// Unlike displayMuscleList, this restarts loader 0 so a fresh muscle query runs even when
		// the loader exists, and it leaves the divider settings as they are.
		setListAdapter(muscleListAdapter);
		// restart the loader
		mActivity.getLoaderManager().restartLoader(0, null, this);
		registerForContextMenu(getListView());
	}

	private void displayExerciseList() {
		// Exercise rows draw their own angle headers, so the list divider is removed at this
		// level.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		// create a new empty adapter
		exerciseListAdapter = new ExerciseListAdapter(mActivity, null, 0);
		// Callers must set idSelectedMuscle before this, because the restart below makes
		// onCreateLoader read it to build the exercise query.
		setListAdapter(exerciseListAdapter);

		// restart the loader
		mActivity.getLoaderManager().restartLoader(0, null, this);

		registerForContextMenu(getListView());
	}
	
	public void displayPlaceHolderIfCardioCrossfit(){
		// The empty_crossfit_cardio text is shown only when a muscle is selected, its id is above
		// 7, and no exercise-target-muscle row links any exercise to it; every other case hides
		// it. Long.valueOf requires the id to be numeric.
		if(!idSelectedMuscle.contentEquals("0")){
		if(Long.valueOf(idSelectedMuscle) > 7){
			String[] projection1 = {
					"exercise_id" };
			String selection1 = "muscle_id"
					+ " = ? ";
			String[] selectionArgs1 = { idSelectedMuscle };
			Cursor cursor1 = mActivity.getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE,
					projection1, selection1, selectionArgs1, null);
			cursor1.moveToFirst();
			boolean isEmpty = true;
			if (cursor1.getCount() != 0) isEmpty = false;
			cursor1.close();
			if(isEmpty) ((TextView)mActivity.findViewById(R.id.empty_crossfit_cardio)).setVisibility(View.VISIBLE);
			else ((TextView)mActivity.findViewById(R.id.empty_crossfit_cardio)).setVisibility(View.GONE);
		} else{
			((TextView)mActivity.findViewById(R.id.empty_crossfit_cardio)).setVisibility(View.GONE);
		}
		} else{
			((TextView)mActivity.findViewById(R.id.empty_crossfit_cardio)).setVisibility(View.GONE);
		}
	}

	// ****************
	// ON MUSCLE CLICK
	// ****************

	private View.OnClickListener onMuscleClick(final String idMuscle) {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			// USER CLICKS ON A MUSCLE -> display its exercise list
			public void onClick(View v) {
				// While HomeActivity reports that the database is loading, a click only shows a
				// warning toast and leaves the selection unchanged.
				if (((HomeActivity)mActivity).isDatabaseLoadingNotified()) {
					((HomeActivity)mActivity).displayWarningLoadingToast();
				} else {
					// Assigned before displayExerciseList, because the loader restart inside it
					// reads this id.
					idSelectedMuscle = idMuscle;
					((HomeActivity) mActivity).displayMenuExerciseList();
					displayExerciseList();
					displayPlaceHolderIfCardioCrossfit();
				}
			}
		};
		return mOnClickListener;
	}


	// ****************
	// ON EXERCISE CLICK
	// ****************

	private View.OnLongClickListener onExercisePersoLongClick(final String idExercise) {
		View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
			// USER LONG CLICKS ON A PERSONAL EXERCISE -> offer to delete it
			@Override
			public boolean onLongClick(View v) {
				displayCoachDeleteExercise(idExercise);
				// Returning true consumes the long press, so the row's click does not follow it.
				return true;
			}
		};
		return mOnLongClickListener;
	}

	public void displayCoachDeleteExercise(final String idExercise) {
		// The dialog is drawn on a transparent window and anchored top-right. Its margins are
		// fractions of the screen size, so 0.045 places it 4.5 percent of the width from the right
		// edge and 0.09 places it 9 percent of the height from the top.
		final DialogCoachDeleteExercise dialogCoachDeleteExercise = new DialogCoachDeleteExercise(mActivity);
		dialogCoachDeleteExercise.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialogCoachDeleteExercise.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only a confirmed delete starts the task; any other dismissal keeps the exercise.
				// The flag is set first so that onPostExecute rebuilds the list through
				// initExerciseList.
				if(dialogCoachDeleteExercise.isDeleted()){
					isDeleteFromList = true;
					new DeleteCurrentExercise().execute(idExercise);
				}
			}
		});
				Window window = dialogCoachDeleteExercise.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				wlp.gravity = Gravity.TOP | Gravity.RIGHT;
				final float horizontalMargin = 0.045f;
				wlp.horizontalMargin = horizontalMargin;
				final float verticalMargin = 0.09f;
				wlp.verticalMargin = verticalMargin;
				window.setAttributes(wlp);
				// Without dim, the list stays fully visible behind the dialog.
				dialogCoachDeleteExercise.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoachDeleteExercise.show();
	}

	/**
	 * Runs the local deletion and the remote sync off the UI thread, then refreshes the list on
	 * the UI thread in onPostExecute.
	 */
	class DeleteCurrentExercise extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// Expects exactly one argument, the exercise id; local rows are removed first, then
			// the server update or offline queue entry is made.
			String idExerciseToDelete = args[0];
			deleteExoPersoInAllTables(idExerciseToDelete);
			deleteExoPersoOnPARSE(idExerciseToDelete);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isConnected) {
			// When the delete came from this list's dialog, the list is rebuilt with
			// initExerciseList; otherwise displayExerciseList creates a new adapter and restarts
			// loader 0.
			if(isDeleteFromList){
				isDeleteFromList = false;
				initExerciseList();
			} else{
				displayExerciseList();
			}
		}
	}

	/**
	 * Removes every row keyed by this exercise_id from the exercise, workout-has-exercise and
	 * exercise-target-muscle tables, then removes its sets and their user-do-set rows.
	 */
	public void deleteExoPersoInAllTables(String idExercice) {
		String selection1 = "exercise_id" + " = ? ";
		String[] selectionArgs1 = { idExercice };
		mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				selection1, selectionArgs1);

		String selection2 = "exercise_id"
				+ " = ? ";
		String[] selectionArgs2 = { idExercice };
		mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				selection2, selectionArgs2);

		String selection3 = "exercise_id"
				+ " = ? ";
		String[] selectionArgs3 = new String[1];
		selectionArgs3[0] = idExercice;
		mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, selection3,
				selectionArgs3);

		// User-do-set rows are keyed by set_id, not exercise_id, so the exercise's set ids must be
		// read here before the set rows are deleted below. Doing it the other way round would
		// leave no way to find those user-do-set rows.
		String[] projection = SetTable.TABLE_SET_COLUMNS;
		String selection4 = "exercise_id" + " = ? ";
		String[] selectionArgs4 = { idExercice };
		String sortOrder = null;
		Cursor cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection, selection4,
				selectionArgs4, sortOrder);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String idSet = cursor.getString(cursor
					.getColumnIndex("set_id"));
			String selection5 = "set_id" + " = ? ";
			String[] selectionArgs5 = new String[1];
			selectionArgs5[0] = idSet;
			mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
					selection5, selectionArgs5);
			cursor.moveToNext();
		}
		cursor.close();

		String selection6 = "exercise_id" + " = ? ";
		String[] selectionArgs6 = new String[1];
		selectionArgs6[0] = idExercice;
		mActivity.getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_SET, selection6,
				selectionArgs6);

	}

	/**
	 * When online, Parse is initialized and the server record is updated; when offline, the change
	 * is recorded in the updated-data table for later.
	 */
	public void deleteExoPersoOnPARSE(String idExoPerso) {
		if (isOnline()) {
			connectToParse();
			deleteExoPersoOnServer(idExoPerso);
		} else {
			notifyExoPersoUpdated(idExoPerso);
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True while the active network is connected or still connecting, and false when there is
		// no active network.
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	private void connectToParse() {
		Parse.initialize(mActivity, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
	}

	/**
	 * The query matches the current user's personal exercise with this id that is still in the
	 * created state. If the query fails or finds nothing, nothing else happens.
	 */
	private void deleteExoPersoOnServer(final String idExoPerso) {
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) {
			final String userId = currentUser.getObjectId();
			ParseQuery<ParseObject> checkIfExoPersoExist = ParseQuery
					.getQuery("ExercisePersoOrUpdates");
			checkIfExoPersoExist.whereEqualTo("userId", userId);
			checkIfExoPersoExist.whereEqualTo("exerciseId", idExoPerso);
			checkIfExoPersoExist.whereEqualTo(
					"exerciseType", getString(R.string.key_exerciseType_perso));
			checkIfExoPersoExist.whereEqualTo("state", getString(R.string.key_state_exercise_created));
			checkIfExoPersoExist
					.findInBackground(new FindCallback<ParseObject>() {
						@Override
						public void done(List<ParseObject> scoreList,
								ParseException e) {
							// Checking e first means a failed query never reads the result list,
							// and only the first match is marked.
							if (e == null && scoreList.size() != 0) {
								// the exercise is saved online: set its
								// state to 'deleted'
									String objectId = scoreList.get(0)
											.getObjectId();
									setExoPersoDeletedOnServer(userId, objectId);
							} 
						}
					});
		} else {
			// redo login
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
			// With no cached user, this logs in with the saved mail and password, using the
			// user_default_name string for any missing value. On success it calls itself again; a
			// failed login ends the attempt without notice.
			String userMail = sp.getString("user_mail",	getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			ParseUser.logInInBackground(userMail, userPassword,	new LogInCallback() {
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						deleteExoPersoOnServer(idExoPerso);
					} 
				}
			});

		}
	}

	/**
	 * Fetches the record by object id and saves its state as deleted in the background; a failed
	 * fetch skips the update.
	 */
	private void setExoPersoDeletedOnServer(String userId, String objectId) {
		ParseQuery<ParseObject> query = ParseQuery
				.getQuery("ExercisePersoOrUpdates");
		// Retrieve the object by id
		query.getInBackground(objectId, new GetCallback<ParseObject>() {
			public void done(ParseObject exoToUpdate, ParseException e) {
				if (e == null) {
					exoToUpdate.put("state",
							getString(R.string.key_state_exercise_deleted));
					exoToUpdate.saveInBackground();
				}
			}
		});
	}

	/**
	 * Queues at most one row per exercise for this action type. If a row with the same object id
	 * and key_modify_onPARSE_exercisePerso action already exists, nothing is inserted, so repeated
	 * offline deletes keep the first row's date.
	 */
	public void notifyExoPersoUpdated(String idExoPerso) {
		boolean isAlreadyInTable = false;
		String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
		String selection = "object_id" + " = ? "
				+ "AND " + "action_type" + " = ? ";
		String[] selectionArgs = { idExoPerso,
				getString(R.string.key_modify_onPARSE_exercisePerso) };
		String sortOrder = null;

		Cursor cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection,
				selectionArgs, sortOrder);
		cursor.moveToFirst();
		if (cursor.getCount() != 0)
			isAlreadyInTable = true;
		cursor.close();

		if (!isAlreadyInTable) {
			ContentValues modifiedExoPerso = new ContentValues();
			modifiedExoPerso.put("object_id", idExoPerso);
			modifiedExoPerso.put("action_date", getTodaysDate());
			modifiedExoPerso.put("action_type" ,
					getString(R.string.key_modify_onPARSE_exercisePerso));
			mActivity.getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_UPDATED_DATA,
					modifiedExoPerso);
		}
	}


	public void initExerciseList() {
		// create a new empty adapter
		exerciseListAdapter = new ExerciseListAdapter(mActivity, null, 0);
		// Uses initLoader rather than restartLoader, so an existing loader 0 is reused and
		// onLoadFinished's alternation decides what is shown.
		setListAdapter(exerciseListAdapter);

		// init the loader, try to get an old one first
		mActivity.getLoaderManager().initLoader(0, null, this);

		registerForContextMenu(getListView());
	}

	/**
	 * Builds up to three capital initials from space-separated words. For example, "incline
	 * dumbbell bench press" splits into four words, is capped at three, and gives "IDB". It serves
	 * as the badge for exercises without an icon.
	 */
	private String getFirstLetterAsUpperCase(String stringResource) {

		String[] strArr = stringResource.split(" ");
		int numberOfInitial = strArr.length > 3 ? 3 : strArr.length;
		char[] lettersStringArray = new char[numberOfInitial];

		for (int i = 0; i < numberOfInitial; i++) {
			String str = strArr[i];
			char[] stringArray = str.trim().toCharArray();
			if (stringArray.length != 0) {
				lettersStringArray[i] = Character.toUpperCase(stringArray[0]);
			}
		}

		String firstLetters = new String(lettersStringArray);

		return firstLetters;
	}

	private android.view.View.OnClickListener onExerciseClick(
			final String idExercise, final String nameExercise,
			final String angleExercise, final String descrExercise) {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// get the targeted muscle :
				String[] projection1 = MuscleTable.TABLE_MUSCLE_COLUMNS;
				// The selected muscle must exist in the muscle table, since getString on an empty
				// cursor throws.
				String selection1 = "muscle_id" + " = ? ";
				String[] selectionArgs1 = { idSelectedMuscle };
				Cursor cursor1 = mActivity.getContentResolver().query(
						WorkoutContentProvider.CONTENT_URI_MUSCLE, projection1, selection1,
						selectionArgs1, null);
				cursor1.moveToFirst();
				String muscleName = cursor1.getString(cursor1
						.getColumnIndex("muscle_name"));
				cursor1.close();

				// Exercises whose angle equals perso_exercise_angle are the user's own. They open
				// ExercisePersoActivity with is_created false, while all others open
				// ExerciseActivity for a result under HomeActivity.REQUEST_EXERCISE_ACTIVITY.
				if (!angleExercise.contentEquals(getString(R.string.perso_exercise_angle))) {
					Intent intentToExerciseActivity = new Intent(mActivity,
							ExerciseActivity.class);
					intentToExerciseActivity.putExtra(
							"id_exercise", idExercise);
					intentToExerciseActivity.putExtra(
							"name_exercise", nameExercise);
					intentToExerciseActivity.putExtra(
							"descr_exercise", descrExercise);
					intentToExerciseActivity.putExtra("angle_targeted",
							angleExercise);
					intentToExerciseActivity.putExtra("muscle_targeted",
							muscleName);
					startActivityForResult(intentToExerciseActivity,
							HomeActivity.REQUEST_EXERCISE_ACTIVITY);
				} else {
					Intent intentNewExercise = new Intent(mActivity,
							ExercisePersoActivity.class);

					intentNewExercise.putExtra(
							"id_exercise", idExercise);
					intentNewExercise.putExtra(
							"name_exercise",
							nameExercise);
					intentNewExercise.putExtra(
							"descr_exercise",
							descrExercise);
					intentNewExercise.putExtra(
							"muscle_targeted", muscleName);
					intentNewExercise.putExtra("is_created", false);

					startActivity(intentNewExercise);
				}
			}
		};
		return mOnClickListener;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	// LIST LOADER
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// These defaults select all muscle rows unsorted and are used as they are when no muscle
		// is selected.
		Uri uriTableQuery = WorkoutContentProvider.CONTENT_URI_MUSCLE;
		String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		// is muscle selected : display the list of exercises targeting this
		// muscle
		if (!idSelectedMuscle.contentEquals("0")) {
			// First collects the ids of exercises linked to the muscle from the
			// exercise-target-muscle table. Then it selects those exercises with a chain of
			// exercise_id placeholders joined by OR, filling one argument per collected id.
			List<String> exerciseIdsToDisplay = new ArrayList<String>();

			String[] projection1 = { "exercise_id" };
			String selection1 = "muscle_id"
					+ " = ? ";
			String[] selectionArgs1 = { idSelectedMuscle };
			Cursor cursor1 = mActivity.getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE,
					projection1, selection1, selectionArgs1, null);
			cursor1.moveToFirst();
			while (!cursor1.isAfterLast()) {
				String idExercise = cursor1.getString(cursor1
						.getColumnIndex("exercise_id"));
				exerciseIdsToDisplay.add(idExercise);
				cursor1.moveToNext();
			}
			cursor1.close();

			uriTableQuery = WorkoutContentProvider.CONTENT_URI_EXERCISE;
			projection = ExerciseTable.TABLE_EXERCISE_COLUMNS;
			selection = "exercise_id" + " = ? ";

			for (int i = 0; i < exerciseIdsToDisplay.size(); i++) {
				selection += "OR " + "exercise_id" + " = ? ";
			}

			selectionArgs = new String[exerciseIdsToDisplay.size()];

			for (int i = 0; i < exerciseIdsToDisplay.size(); i++) {
				selectionArgs[i] = "" + exerciseIdsToDisplay.get(i);
			}

			// Sorting by angle keeps exercises of the same angle next to each other, which the
			// header logic in ExerciseListAdapter relies on.
			sortOrder = "exercise_angle";
		}

		CursorLoader cursorLoader = new CursorLoader(mActivity, uriTableQuery,
				projection, selection, selectionArgs, sortOrder);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Deliveries alternate. The first cursor is shown and the flag becomes false; the next one
		// is cleared, loader 0 is restarted and the flag returns to true, so the cursor from that
		// restarted load is shown.
		if (isFirstLoad) {
			if (idSelectedMuscle.contentEquals("0")) {
				muscleListAdapter.swapCursor(data);
			} else {
				exerciseListAdapter.swapCursor(data);
				// Setting the adapter again makes the exercise adapter replace whichever adapter
				// the list held before.
				setListAdapter(exerciseListAdapter);
				if (mListView != null) {
					mListView.setDivider(null);
					mListView.setDividerHeight(0);
				}
			}
			isFirstLoad = false;
		} else {
			// the loader closes the cursor it delivered before, so the list must let go of it
			((CursorAdapter) getListAdapter()).swapCursor(null);
			// The restart makes onCreateLoader run again with the current idSelectedMuscle.
			mActivity.getLoaderManager().restartLoader(0, null, this);
			isFirstLoad = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (idSelectedMuscle.contentEquals("0")) {
			muscleListAdapter.swapCursor(null);
		} else {
			exerciseListAdapter.swapCursor(null);
		}
	}

	public String getIdSelectedMuscle() {
		return idSelectedMuscle;
	}

	/**
	 * Only stores the id; the list shows the matching level once a display or reload method
	 * restarts loader 0.
	 */
	public void setIdSelectedMuscle(String newSelectedId) {
		idSelectedMuscle = newSelectedId;
	}

	public void setScrollable(boolean scrollable) {
		((BlockableScrollListView) mListView)
				.setScrollable(scrollable);
	}

	// ADAPTERS
	private class MuscleListAdapter extends CursorAdapter {

		/**
		 * Taken from the context once in the constructor and reused for each new row.
		 */
		private LayoutInflater mInflater;

		public MuscleListAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each bind runs one extra query to count the exercise-target-muscle rows for this
			// muscle.
			final String idMuscle = cursor.getString(cursor
					.getColumnIndex("muscle_id"));
			String name = cursor.getString(cursor
					.getColumnIndex("muscle_name"));
			String uriPhoto = cursor.getString(cursor
					.getColumnIndex("uri_photo"));

			String[] projection1 = ExerciseTargetMuscleTable.TABLE_EXERCISE_TARGET_MUSCLE_COLUMNS;
			String selection1 = "muscle_id"
					+ " = ? ";
			String[] selectionArgs1 = { idMuscle };
			String sortOrder1 = null;

			Cursor cursor1 = mActivity.getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE,
					projection1, selection1, selectionArgs1, sortOrder1);
			cursor1.moveToFirst();
			int numberOfExercises = cursor1.getCount();
			cursor1.close();

			// find the views
			TextView muscleName = (TextView) view.findViewById(R.id.muscle_name);
			TextView numberExercises = (TextView) view.findViewById(R.id.number_exercises);
			ImageView imageMuscle = (ImageView) view.findViewById(R.id.ic_muscle);

			// update the views
			muscleName.setText(name);
			
			String str_numberExercises = numberOfExercises + " "
					+ getString(R.string.exercise);
			// The plural "s" is added only for counts above one: a count of 3 appends it, while 1
			// and 0 keep the singular resource text.
			if (numberOfExercises > 1)
				str_numberExercises += "s";
			
			// Crossfit and cardio rows hide the count. Visibility is set in both branches because
			// list rows are reused.
			if(name.contentEquals(getString(R.string.crossfit_upper)) || name.contentEquals(getString(R.string.cardio_upper))){
				numberExercises.setVisibility(View.GONE);
			}
			else{
				numberExercises.setVisibility(View.VISIBLE);
				numberExercises.setText(str_numberExercises);
			}
			
			imageMuscle.setImageURI(Uri.parse(uriPhoto));

			// A new listener is attached on each bind so that it carries this row's muscle id.
			view.setOnClickListener(onMuscleClick(idMuscle));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.row_muscle_list, parent,
					false);
			return view;
		}
	}

	private class ExerciseListAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public ExerciseListAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String idExercise = cursor.getString(cursor
					.getColumnIndex("exercise_id"));
			String angle = cursor.getString(cursor
					.getColumnIndex("exercise_angle"));
			String name = cursor.getString(cursor
					.getColumnIndex("exercise_name"));
			String descr = cursor.getString(cursor
					.getColumnIndex("exercise_descr"));
			String uriIcon = cursor.getString(cursor
					.getColumnIndex("uri_icon_exercise"));

			// The holder is created in newView for every row this adapter inflates.
			ViewHolder mHolder = (ViewHolder) view.getTag();
			// An empty icon URI gets an initials badge instead of an image. Both views' visibility
			// is set on every bind because rows are reused.
			if (uriIcon.contentEquals("")) {
				mHolder.exercisePersoPhoto.setVisibility(View.VISIBLE);
				mHolder.exercisePhoto.setVisibility(View.GONE);
				mHolder.exercisePersoPhoto
						.setText(getFirstLetterAsUpperCase(name));
			} else {
				mHolder.exercisePersoPhoto.setVisibility(View.GONE);
				mHolder.exercisePhoto.setVisibility(View.VISIBLE);
				mHolder.exercisePhoto.setImageURI(Uri.parse(uriIcon));
			}
			mHolder.exerciseNameTV.setText(name);

			// for the header : show the angle when it differs from the previous row
			if (cursor.isFirst()) {
				mHolder.headerAngleTV.setVisibility(View.VISIBLE);
				mHolder.headerAngleTV.setText(angle);
			} else {
				// Looks at the previous row to decide on the header, then moves back so
				// CursorAdapter's position is restored. Because rows are sorted by angle, a header
				// appears only on the first row of each angle group; angles A, A, B give headers
				// on rows 1 and 3.
				cursor.moveToPrevious();
				String previousAngle = cursor.getString(cursor
						.getColumnIndex("exercise_angle"));
				if (!angle.contentEquals(previousAngle)) {
					mHolder.headerAngleTV.setVisibility(View.VISIBLE);
					mHolder.headerAngleTV.setText(angle);
				} else{
					mHolder.headerAngleTV.setVisibility(View.GONE);
				}
				cursor.moveToNext();
			}

			view.setOnClickListener(onExerciseClick(idExercise, name, angle,
					descr));
			// Only personal exercises get a delete long-press. Other rows have the listener
			// cleared, since a reused view may still carry one from a personal row.
			if(angle.contentEquals(getString(R.string.perso_exercise_angle))){
				view.setOnLongClickListener(onExercisePersoLongClick(idExercise));
			} else {
				view.setOnLongClickListener(null);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.row_exercise_list, parent,
					false);

			ViewHolder refHolder = new ViewHolder();
			refHolder.holderView = view;
			refHolder.headerAngleTV = (TextView) view
					.findViewById(R.id.header_muscle_angle);
			refHolder.exerciseNameTV = (TextView) view
					.findViewById(R.id.exercise_name);
			refHolder.exercisePhoto = (ImageView) view
					.findViewById(R.id.ic_exercise);
			refHolder.exercisePersoPhoto = (TextView) view
					.findViewById(R.id.ic_exercise_perso);

			view.setTag(refHolder);
			return view;
		}
	}

	/**
	 * Filled by newView and stored in the row's tag, so bindView reads the subviews without
	 * repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView exercisePersoPhoto;
		View holderView;
		TextView headerAngleTV;
		TextView exerciseNameTV;
		ImageView exercisePhoto;
	}
	
	private String getTodaysDate() {
		String date_format = "yyyy-MM-dd";
		// Locale.US keeps the digits ASCII whatever the device locale. The result is a four-digit
		// year, month and day joined by hyphens, stored as action_date.
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String todays_date = sdf.format(Calendar.getInstance().getTime());
		return todays_date;
	}

}
