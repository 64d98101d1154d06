package com.synonia.workouttracker.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.ExerciseTargetMuscleTable;
import com.synonia.workouttracker.database.MuscleTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.synonia.workouttracker.fragments.WorkoutListFragment;
import com.synonia.workouttracker.util.WrapContentViewPager;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {

	/**
	 * Static field; the two display methods below cast it to WorkoutListFragment.
	 */
	static  Fragment workoutListFragment;
	private Menu menu;

	private WrapContentViewPager centerViewPager;
	private ActionMode mActionMode;
	
	private ActionMode.Callback mEditExerciseListCABCallback;
	private ActionMode.Callback mEditWorkoutListCABCallback;
	
	/** Shows the menu options of the workout list */
	public void displayMenuWorkoutList() { 
		// Every display method sets all eight items explicitly, so nothing shown by the previous
		// screen stays visible.
		hideOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		showOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		showOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}

	/** Shows the menu options of the muscle list */
	public void displayMenuMuscleList() {
		hideOption(R.id.menu_coach);
		showOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}

	/** Shows the menu options of a muscle's list of exercises */
	public void displayMenuExerciseList() {
		hideOption(R.id.menu_coach);
		showOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}


	/** Hides the menu while the workout list is edited */
	public void displayMenuEditedWorkoutList(){ 
		// Both edited states hide the whole menu rather than single items.
		hideCompletelyMenu();
	}
	
	/** Shows the menu options of the detailed exercises of a workout */
	public void displayMenuWorkoutDetails() {
		hideOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		showOption(R.id.menu_edit_workout);
		showOption(R.id.menu_delete_workout);
		showOption(R.id.menu_add_exercise_to_workout);
	}

	/** Hides the menu while the workout details are edited */
	public void displayMenuEditedWorkoutDetails() {
		hideCompletelyMenu();
	}

	private void showDialogCoach(String textToDisplay) {
		// The first menu item's icon is swapped while the dialog is up, and the dismiss listener
		// swaps it back. menu must already be set, or this throws.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		final DialogCoach dialogCoach = new DialogCoach(this, textToDisplay);

		final float HORZONTAL_COEF = (float) 0.085;
		final float VERTICAL_COEF = (float) 0.17;

		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
			}
		});

		Window window = dialogCoach.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		// Adjust the margins to the screen density.
		{
			// Get the screen's density scale
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// horizontalMargin and verticalMargin are fractions of the screen size, so dividing by
			// scaledDensity shrinks the gap on denser screens. At scaledDensity 2.0 the margins
			// are 0.0425 of the width and 0.085 of the height.
			final float WidthCoef = HORZONTAL_COEF / metrics.scaledDensity;
			final float HeightCoef = VERTICAL_COEF / metrics.scaledDensity;
			wlp.horizontalMargin = WidthCoef;
			wlp.verticalMargin = HeightCoef;
		}
		window.setAttributes(wlp);
		// Without this flag the activity behind the coach dialog would be dimmed.
		dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // Permet de ne pas assombrir l'arrière plan !!
		dialogCoach.show();
	}

	/** Check if it's the user's first workout list, to launch the workout coach notice */
	private void launchTutoIfFirstWorkoutList() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to true, so the tip shows on first use. It is then stored as false, so
		// it shows only once.
		boolean isTutoDisplayed = sp.getBoolean("display_tuto_first_workout_list", true);
		if (isTutoDisplayed) {
			String textTuto = getString(R.string.coach_workout_list);
			showDialogCoach(textTuto);
			SharedPreferences.Editor editeur = sp.edit();
			editeur.putBoolean("display_tuto_first_workout_list", false);
			// commit writes synchronously, so the flag is saved before the method returns.
			editeur.commit();
		}
	}


	/** Check if it's the user's first exercise list, to launch the exercise coach notice */
	private void launchTutoIfFirstExerciseList() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Same show-once pattern as the workout list tip, under its own preference key.
		boolean isTutoDisplayed = sp.getBoolean("display_tuto_first_exercise_list", true);
		if (isTutoDisplayed) {
			String textTuto = getString(R.string.tuto_exo_perso);
			showDialogCoach(textTuto);
			SharedPreferences.Editor editeur = sp.edit();
			editeur.putBoolean("display_tuto_first_exercise_list", false);
			editeur.commit();
		}
	}


	/** Gives access to the options menu */
	public Menu getMenu() {
		return menu;
	}

	public void displayWarningLoadingToast() {
		String warningText = getString(R.string.warning_database_loading);
		showDialogCoach(warningText);
	}

	private String getTodaysDate() {
		final String date_format = "yyyy-MM-dd";
		// Locale.US keeps the digits and separators in the fixed yyyy-MM-dd form whatever the
		// device language.
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String todays_date = sdf.format(Calendar.getInstance().getTime());
		return todays_date;
	}

	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network at all. Both the null and the
		// not-connected case count as offline.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	private void connectToParse() {
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY"); 
	}

	public void launchEditExerciseListCAB() {
		mActionMode = startActionMode(mEditExerciseListCABCallback);
	}
	public void launchEditWorkoutListCAB() {
		mActionMode = startActionMode(mEditWorkoutListCABCallback);
	}

	

	public void displayWkFragmentExerciseList() {
		((WorkoutListFragment) workoutListFragment).displayExerciseList();
	}
	public void displayWkFragmentWorkoutList() {
		((WorkoutListFragment) workoutListFragment).reloadWorkoutList();
	}

	public WrapContentViewPager getWrapContentViewPager() {
		return centerViewPager;
	}

	/** check if some modifications have been done on exercises perso offline.
	 * (for example, an exercise perso got deleted, or changed to be muscle X instead of muscle Y)
	 * If so, modify the exercise on the server too. And clear the "exercise perso notifications" of the UpdatedDataTable */
	private void checkExoPersoUpdateForPARSE() {
		if (isOnline()) {
			// Parse is initialised here, before the first query, and only when a network is
			// present.
			connectToParse();		
			// get all the exercise perso notifications
			String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
			String selection = "action_type = ? ";
			String[] selectionArgs = { getString(R.string.key_modify_onPARSE_exercisePerso) };
			String sortOrder = null; 
			Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);
			cursor.moveToFirst();
			// Every row of this action type is handled, whatever exercise it refers to. The whole
			// category is then cleared in one delete.
			while (!cursor.isAfterLast()) {
				// get the user, then sync that exercise with the server:
				//	if still around, update it
				//	if it's deleted, do the same on the server
				String idExoPerso = cursor.getString(cursor.getColumnIndex("object_id"));
				getCurrentUserAndUpdateExoPersoOnPARSE(idExoPerso);
				cursor.moveToNext();
			}
			cursor.close();
			// clear the notifications for the exercices perso
			clearExoPersoLocalNotifications();
		}
	}



	/** Clears the "exercise perso notifications" of the UpdatedDataTable */
	private void clearExoPersoLocalNotifications() {
		String selection = "action_type = ? ";
		String[] selectionArgs = { getString(R.string.key_modify_onPARSE_exercisePerso) };
		getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection, selectionArgs);
	}

	private void getCurrentUserAndUpdateExoPersoOnPARSE(final String idExoPerso) {
		ParseUser currentUser = ParseUser.getCurrentUser();
		// With no cached Parse session, this logs in with the stored mail and password. Each falls
		// back to the default user name when unset. If the login fails, user is null and nothing
		// is sent for this exercise.
		if (currentUser == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						updateOrDeleteExoPersoOnPARSE(idExoPerso, user.getObjectId());
					}
				}
			});
		} else {
			updateOrDeleteExoPersoOnPARSE(idExoPerso, currentUser.getObjectId());
		}
	}

	private void updateOrDeleteExoPersoOnPARSE(final String idExoPerso, final String userId) {
		// get data from DB
		String[] projection1 = ExerciseTable.TABLE_EXERCISE_COLUMNS;
		String selection1 = "exercise_id = ? ";
		String[] selectionArgs1 = { idExoPerso };
		String sortOrder1 = null;
		Cursor cursor1 =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				projection1, selection1, selectionArgs1, sortOrder1);
		cursor1.moveToFirst();
		// A missing local row means the exercise was deleted offline, so the server copy is marked
		// deleted instead of updated.
		if (cursor1.getCount() != 0) { // if the exercise actually exists, update it on Parse
			String nameExercise = cursor1.getString(cursor1.getColumnIndex("exercise_name"));
			String descrExercise = cursor1.getString(cursor1.getColumnIndex("exercise_descr"));
			updateOrCreateExoPersoOnPARSE(idExoPerso, nameExercise, descrExercise, userId);
		} else { // the exercise doesn't exist anymore, so it has been deleted 
			// check if the exercise has been created on Parse.
			// 		if so, delete it on PARSE
			searchExoPersoToDeleteOnPARSE(idExoPerso, userId);
		}
		cursor1.close();
	}	


	private void searchExoPersoToDeleteOnPARSE(String idExoPerso, final String userId) {
		ParseQuery<ParseObject> checkIfExoPersoExist = ParseQuery.getQuery("ExercisePersoOrUpdates");
		checkIfExoPersoExist.whereEqualTo("userId", userId);
		checkIfExoPersoExist.whereEqualTo("exerciseId", idExoPerso);
		checkIfExoPersoExist.whereEqualTo("exerciseType", getString(R.string.key_exerciseType_perso));
		// Same filter as the update path. Only the first matching record is marked deleted.
		checkIfExoPersoExist.whereEqualTo("state", getString(R.string.key_state_exercise_created));

		checkIfExoPersoExist.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if (scoreList.size() != 0) { // if there are some exercises to delete
						// The search can return several matches, but only the first is acted on.
						String objectId = scoreList.get(0).getObjectId();
						deleteExoPersoOnPARSE(userId, objectId);
					}
				}}});
	}

	private void deleteExoPersoOnPARSE(final String userId, String objectId) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExercisePersoOrUpdates");
		query.getInBackground(objectId, new GetCallback<ParseObject>() {
			public void done(ParseObject exoToUpdate, ParseException e) {
				if (e == null) {
					// The server record is kept and only its state flips to deleted. Later queries
					// filtered on the created state then skip it.
					exoToUpdate.put("state", getString(R.string.key_state_exercise_deleted));
					saveInBackgroundAndShowError(exoToUpdate, "Delete ExoPerso");
				}
			}
		});
	}

	private void updateOrCreateExoPersoOnPARSE(final String idExoPerso, final String nameExercise, final String descrExercise, final String userId) {
		// get the name of the muscle
		String[] projection = ExerciseTargetMuscleTable.TABLE_EXERCISE_TARGET_MUSCLE_COLUMNS;
		String selection = "exercise_id = ? ";
		String[] selectionArgs = { idExoPerso };
		String sortOrder = null;
		Cursor cursor =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE,
				projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		// This assumes the exercise has at least one target-muscle row. When there are several,
		// the first one returned is used.
		String idMuscle = cursor.getString(cursor.getColumnIndex("muscle_id"));
		cursor.close();

		String[] projection1 = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection1 = "muscle_id = ? ";
		String[] selectionArgs1 = { idMuscle };
		String sortOrder1 = null;
		Cursor cursor1 =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE,
				projection1, selection1, selectionArgs1, sortOrder1);
		cursor1.moveToFirst();
		// The muscle name is read here, before the query runs in the background, and captured as a
		// final value for the callback.
		final String muscleName = cursor1.getString(cursor1.getColumnIndex("muscle_name"));
		cursor1.close();

		// check if this exercise already exists on Parse
		// if so, update it with the values locally available
		ParseQuery<ParseObject> checkIfExoPersoExist = ParseQuery.getQuery("ExercisePersoOrUpdates");
		checkIfExoPersoExist.whereEqualTo("userId", userId);
		checkIfExoPersoExist.whereEqualTo("exerciseId", idExoPerso);
		checkIfExoPersoExist.whereEqualTo("exerciseType", getString(R.string.key_exerciseType_perso));
		// Only records still in the created state match, so an exercise marked deleted on the
		// server is never revived. A new record is created instead.
		checkIfExoPersoExist.whereEqualTo("state", getString(R.string.key_state_exercise_created));

		checkIfExoPersoExist.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if (scoreList.size() == 0) {
						// no exercise is found with this id
						// so it's time to create it
						createExoPersoOnPARSE(userId, idExoPerso, nameExercise, descrExercise, muscleName);	
					} else { // exo found, time to update
						// When several records match, only the first one is updated.
						String objectId = scoreList.get(0).getObjectId();
						updateExoPersoOnPARSE(userId, objectId, nameExercise, descrExercise, muscleName);
					}
				}}});
	}


	private void createExoPersoOnPARSE(String userId, String idExoPerso, String nameExercise,
			String descrExo, String muscleName) {
		ParseObject exercisePerso = new ParseObject("ExercisePersoOrUpdates"); 
		exercisePerso.put("userId", userId); 
		exercisePerso.put("exerciseType", getString(R.string.key_exerciseType_perso)); 
		exercisePerso.put("exerciseId", idExoPerso); 
		exercisePerso.put("exerciseName", nameExercise);
		exercisePerso.put("muscleExercise", muscleName);
		exercisePerso.put("notesExercise", descrExo);
		// Setting the created state makes this record findable by both the update query and the
		// delete query.
		exercisePerso.put("state", getString(R.string.key_state_exercise_created));
		saveInBackgroundAndShowError(exercisePerso, "Create ExoPerso");
	}

	private void updateExoPersoOnPARSE(final String userId, String objectId, final String nameExercise,
			final String descrExo, final String muscleName) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExercisePersoOrUpdates");
		query.getInBackground(objectId, new GetCallback<ParseObject>() {
			public void done(ParseObject exoToUpdate, ParseException e) {
				if (e == null) {
					exoToUpdate.put("userId", userId); 
					exoToUpdate.put("exerciseName", nameExercise);
					exoToUpdate.put("muscleExercise", muscleName);
					exoToUpdate.put("notesExercise", descrExo);
					saveInBackgroundAndShowError(exoToUpdate, "Update ExoPerso");
				}
			}
		});
	}














	/** get the parse currentUser account (logging in if needed) to retrieve the user's workouts from the server */
	private void setCurrentUserAndRetrieveWorkout() {
		final ParseUser currentUser = ParseUser.getCurrentUser();
		// Same login fallback as the exercise sync. Workouts are fetched only for a logged-in user
		// id.
		if (currentUser == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveWorkoutFromServer(user.getObjectId());
					}
				}
			});
		} else {
			retrieveWorkoutFromServer(currentUser.getObjectId());
		}
	}


	/** Download the data from parse related to the workout + "workout has exercise" */
	private void retrieveWorkoutFromServer(String userId) {
		// The Workout and WorkoutExo queries run at the same time in the background. Their
		// callbacks may arrive in either order.
		ParseQuery<ParseObject> workoutQuery = ParseQuery.getQuery("Workout");
		workoutQuery.whereEqualTo("userId", userId);

		workoutQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if (scoreList.size() != 0) { 
						for (int i = 0; i < scoreList.size(); i++) {
							addWorkoutToDatabase(scoreList.get(i));
						}
					}
				}}});

		ParseQuery<ParseObject> workoutExoQuery = ParseQuery.getQuery("WorkoutExo");
		workoutExoQuery.whereEqualTo("userId", userId);

		workoutExoQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if (scoreList.size() != 0) { 
						for (int i = 0; i < scoreList.size(); i++) {
							addWorkoutHasExerciseToDatabase(scoreList.get(i));
						}
					}
				}}});
	}

	/** This code is launched multiple times depending the result of the parse query in retrieveWorkoutFromServer
	 * It creates locally the workout read from the parse object
	 * */
	private void addWorkoutToDatabase(ParseObject workoutParse) {
		String workoutId = workoutParse.getString("workoutId");
		String workoutName = workoutParse.getString("workoutName");

		String workoutState = workoutParse.getString("workoutState");
		createWorkoutLocally(workoutId, workoutName, workoutState);
	}


	/** Creates locally a workout retrieved from the server, replacing any existing one with the same id */
	private void createWorkoutLocally(String workoutId, String workoutName, String workoutState) {
		// The priority is read before the old row is deleted, so a re-downloaded workout always
		// lands one above every existing priority, including its own old one. With priorities 3, 7
		// and 10 the new row gets 11.
		long priority_newWorkout = getHighestPriorityWorkoutInDatabase() + 1;
		
		// first check workout doesn't exist already. If it does, delete it
		// that way, workout will be in sync with what's in PARSE
		deleteWoroutIfExists(workoutId);
		
		ContentValues workout = new ContentValues();
		workout.put("workout_id", workoutId);
		workout.put("workout_name", workoutName);
		workout.put("workout_priority", priority_newWorkout);
		// Server workouts are stored as regular, non-pro workouts, with the pro-only fields left
		// empty or 0.
		workout.put("proworkout_position","");
		workout.put("workout_descr", "");
		// The server's workoutState value goes into the workout_category column.
		workout.put("workout_category",workoutState);
		workout.put("is_proworkout", getString((R.string.is_proworkout_false)));
		workout.put("uri_photo_before_after", "");
		workout.put("proworkout_program_id", 0);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, workout);
	}


	private long getHighestPriorityWorkoutInDatabase() {
		String[] projection = { "workout_priority" };
		String selection = null;
		String[] selectionArgs = null;
		// CAST makes the text-stored priorities sort as numbers, so "10" ranks above "9"; a plain
		// text sort would put "9" first.
		String sortOrder = "CAST(workout_priority AS INTEGER) DESC" ;

		Cursor cursor =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT,
				projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		long highestPriority = cursor.getLong(cursor.getColumnIndex("workout_priority"));	
		cursor.close();

		return highestPriority;
	}

	/** called by createWorkoutLocally */
	private void deleteWoroutIfExists(String workoutId) {
		// Only non-pro workouts are replaced; a pro workout sharing the same id is kept.
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { workoutId, this.getString(R.string.is_proworkout_false) }; 
		
		getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_WORKOUT, selection, selectionArgs);
	}

}
