package com.synonia.workouttracker.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.MuscleTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.fragments.ExerciseListFragment;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.synonia.workouttracker.fragments.WorkoutListFragment;
import com.synonia.workouttracker.util.WrapContentViewPager;

public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	private String[] mDrawerMenuTitles;


	private Menu menu;
	private WrapContentViewPager centerViewPager;
	private Animation makeAppear;
	private Animation makeDisappear;

	private String nameSelectedWorkout;
	private String idSelectedWorkout;

	private ActionMode mActionMode;

	/**
	 * These fields are static, so they are shared by every HomeActivity instance and keep their
	 * value after an activity is destroyed.
	 */
	static Fragment workoutListFragment;
	static Fragment exerciseMuscleListFragment;













	/**
	 * Creates the workout off the UI thread, then selects it on the UI thread with the returned
	 * id.
	 */
	class CreateAndSelectNewWorkout extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... args) {
			// The returned id is passed unchanged to selectNewlyCreatedWorkout.
			String newWorkoutId = ((WorkoutListFragment)workoutListFragment).createNewUserWorkout();
			return newWorkoutId;
		}

		@Override
		protected void onPostExecute(String newWorkoutId) {
			((WorkoutListFragment)workoutListFragment).selectNewlyCreatedWorkout(newWorkoutId);
		}
	}

	// AsyncTask which create and add a new exercise to the database
	class CreateNewExercise extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			// Only strings[0] is read, as the target muscle id.
			createNewExercise(strings[0]);
			return true;
		}

		protected void onPostExecute(String newWorkoutId) {

		}
	}

	/**
	 * Intent to start selection screen of a workout
	 */
	public void starLoadWorkoutActivity() {
		Intent intentSelectWorkout = new Intent(this, LoadWorkoutActivity.class);
		// Request code 1 marks results coming back from workout selection.
		startActivityForResult(intentSelectWorkout, 1);
	}

	/**
	 * Hardware back button controls behavior
	 */
	@Override
	public void onBackPressed() {
		// Pager pages are 0 = exercise list, 1 = start workout, 2 = workout list, matching the
		// switchTo methods.
		switch (centerViewPager.getCurrentItem()) {
		case 0: 
			// An id of "0" means no muscle is selected. Back first returns from a muscle's
			// exercises to the muscle list, and leaves the activity only when that list is already
			// showing.
			if(((ExerciseListFragment)exerciseMuscleListFragment).getIdSelectedMuscle().contentEquals("0")){
				super.onBackPressed();
			} else {
				((ExerciseListFragment)exerciseMuscleListFragment).setIdSelectedMuscle("0");
				((ExerciseListFragment)exerciseMuscleListFragment).setScrollable(true);
				((ExerciseListFragment)exerciseMuscleListFragment).displayMuscleList();
				((ExerciseListFragment)exerciseMuscleListFragment).displayPlaceHolderIfCardioCrossfit();


			}
			break;
		case 1: 
			super.onBackPressed();
			break;
		case 2: 
			WorkoutListFragment wkListFragment = (WorkoutListFragment) workoutListFragment;
			// "0" means no workout is selected. Back from a workout's details returns to the
			// workout list instead of leaving the activity.
			if(wkListFragment.getIdSelectedWorkout().contentEquals("0")){
				super.onBackPressed();
			} else {
				// The saved toast shows once per edit session because the flag is cleared right
				// after.
				if(((WorkoutListFragment)workoutListFragment).hasWorkoutBeenEdited()){
					Toast.makeText(getApplicationContext(), 
							getString(R.string.toast_workout_saved), Toast.LENGTH_SHORT).show();
					((WorkoutListFragment)workoutListFragment).setWorkoutHasBeenEdited(false);
				}
				displayMenuWorkoutList();
				((WorkoutListFragment)workoutListFragment).backFromWorkoutDetails();

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Switches to the Exercise list fragment
	 */
	public void switchToExerciseList () {

		// The tutorial check runs before the menu and tabs change.
		launchTutoIfFirstExerciseList();

		// Leave Workout list fragment edit mode if necessary
		if (workoutListFragment != null) {
			// Leaving the workout list ends its edit mode. mActionMode must be set whenever either
			// edit flag is true.
			if(((WorkoutListFragment)workoutListFragment).isExerciseListEdited()){
				mActionMode.finish();
			} else if (((WorkoutListFragment)workoutListFragment).isWorkoutListEdited()){
				mActionMode.finish();
			}
		}

		// Without a selected muscle the muscle-list menu is shown, otherwise the exercise-list
		// menu.
		if (exerciseMuscleListFragment != null && ((ExerciseListFragment)exerciseMuscleListFragment).getIdSelectedMuscle().contentEquals("0")) {			
			displayMenuMuscleList();
		} else if (exerciseMuscleListFragment != null) {
			displayMenuExerciseList();
		}

		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_exerciseList)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		((FrameLayout) findViewById(R.id.switch_exerciseList)).setBackgroundColor(
				getResources().getColor(R.color.yellow_lion));
		// These indices must stay in the same order as the pager's pages.
		centerViewPager.setCurrentItem(0);
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.background_image)).startAnimation(makeAppear);
		((ExerciseListFragment)exerciseMuscleListFragment).displayPlaceHolderIfCardioCrossfit();



	}

	/**
	 * Switches to the start workout fragment
	 */	
	public void switchToStartWorkout() {
		// menu is null until onCreateOptionsMenu has run, and the display methods need it.
		if (menu != null) {
			displayMenuStart();
		}		 
		//Leave Workout list fragment edit mode if necessary
		if (workoutListFragment != null) {
			if(((WorkoutListFragment)workoutListFragment).isExerciseListEdited()){
				mActionMode.finish();
			} else if (((WorkoutListFragment)workoutListFragment).isWorkoutListEdited()){
				mActionMode.finish();
			}
		}

		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_startworkout)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		((FrameLayout) findViewById(R.id.switch_startworkout)).setBackgroundColor(
				getResources().getColor(R.color.yellow_lion));
		centerViewPager.setCurrentItem(1);
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.background_image)).startAnimation(makeDisappear);

	}

	/**
	 * Switches to the workout list fragment
	 */
	public void switchToWorkoutList() {		

		// The tutorial check runs before the menu is chosen.
		launchTutoIfFirstWorkoutList();

		WorkoutListFragment wkFragment = (WorkoutListFragment) workoutListFragment;
		// A selected workout keeps its details menu when the user returns to this tab.
		if(!wkFragment.getIdSelectedWorkout().contentEquals("0")){
			displayMenuWorkoutDetails();
		} else {
			displayMenuWorkoutList();
		}

		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_workoutList)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		((FrameLayout) findViewById(R.id.switch_workoutList)).setBackgroundColor(
				getResources().getColor(R.color.yellow_lion));
		centerViewPager.setCurrentItem(2);
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.background_image)).startAnimation(makeAppear);
	}

	/**
	 * Make all the tabs unselected
	 */
	public void unselectAllTabs () {		
		((FrameLayout) findViewById(R.id.switch_exerciseList)).setBackgroundColor(
				getResources().getColor(R.color.black));
		((FrameLayout) findViewById(R.id.switch_startworkout)).setBackgroundColor(
				getResources().getColor(R.color.black));
		((FrameLayout) findViewById(R.id.switch_workoutList)).setBackgroundColor(
				getResources().getColor(R.color.black));  

		((TextView) findViewById(R.id.text_switch_exerciseList)).setTextColor(
				getResources().getColor(R.color.white));
		((TextView) findViewById(R.id.text_switch_startworkout)).setTextColor(
				getResources().getColor(R.color.white));
		((TextView) findViewById(R.id.text_switch_workoutList)).setTextColor(
				getResources().getColor(R.color.white));

	}

	@Override
	public void onStartWorkoutClick() {

		// idSelectedWorkout must be non-null here. "0" means no workout is chosen, and then
		// nothing starts.
		if(!idSelectedWorkout.contentEquals("0")) {
			if(!isWorkoutEmpty()) {
				Intent startWorkoutNewTracking = new Intent(getApplicationContext(), TrackingUserWorkoutActivity.class);		
				startWorkoutNewTracking.putExtra("workout_id", idSelectedWorkout);
				startWorkoutNewTracking.putExtra("workout_name", nameSelectedWorkout);
				// Tracking always begins at the workout's first exercise.
				startWorkoutNewTracking.putExtra("exercise_position", 0);
				startActivity(startWorkoutNewTracking);
			} else {
				String workoutEmpty = getString(R.string.workout_empty);
				Toast.makeText(this, workoutEmpty, Toast.LENGTH_SHORT).show();
			}
		} else {
			if(idSelectedWorkout.contentEquals("0")) {				
			} 
		}
	}

	private boolean isWorkoutEmpty(){
		boolean isEmpty = true;
		String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		// Only rows where is_proworkout is false count as exercises of this workout.
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { idSelectedWorkout, getString(R.string.is_proworkout_false)};
		String sortOrder = null;

		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				projection, selection, selectionArgs, sortOrder);

		cursor.moveToFirst();
		// Only the row count decides emptiness; the moveToFirst result is not used.
		if(cursor.getCount() == 0) {
			isEmpty = true;
		} else {
			isEmpty = false;
		}
		cursor.close();
		return isEmpty;
	}

	private String userName() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The default name is used until a user_name preference is stored.
		String userName = sp.getString("user_name", getString(R.string.user_default_name));
		return userName;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	/** Handles a selection in the side drawer */
	public void selectDrawerItem(int position) {
		// While the database loading notice is active, no drawer screen opens and the check mark
		// goes back to item 0.
		if(isDatabaseLoadingNotified()){
			displayWarningLoadingToast();
			mDrawerList.setItemChecked(0, true);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {

			switch(position) {
			case 1 :
				mDrawerList.setItemChecked(1, true);
				mDrawerList.setSelection(1);
				Intent intentPerformances = new Intent(this, PerformancesActivity.class);
				startActivity(intentPerformances);
				break;
			case 2 : 
				mDrawerList.setItemChecked(2, true); 
				mDrawerList.setSelection(2);
				Intent intentProWorkout = new Intent(this, ProWorkoutActivity.class);
				startActivity(intentProWorkout);
				break;
			case 3 : 
				mDrawerList.setItemChecked(3, true); 
				mDrawerList.setSelection(3);
				Intent intentSkype = new Intent(this, SkypeActivity.class);
				startActivity(intentSkype);			
				break;	
			}
			// position also indexes mDrawerMenuTitles, so it must be below that array's length.
			// Positions other than 1 to 3 only update the check mark and the title.
			mDrawerList.setItemChecked(position, true);
			setTitle(mDrawerMenuTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		// The title is also kept in mTitle.
		getActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		boolean optionItemSelected = true;
		// When the drawer toggle consumes the item, none of the menu cases below run.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			optionItemSelected = true;
		} else {

			switch(item.getItemId()) {
			case R.id.menu_coach :

				if (centerViewPager.getCurrentItem() == 1) {
					String coach_welcome_part1 = getString(R.string.coach_welcome);
					String coach_welcome_part2 = getString(R.string.coach_welcome_tuto);
					// The greeting is built as part1 + user name + part2.
					String coach_speach = new StringBuilder(coach_welcome_part1).append(userName()).append(coach_welcome_part2).toString();
					showDialogCoach(coach_speach);
				} else if (centerViewPager.getCurrentItem() == 0) {
					String coach_exercice_list = getString(R.string.coach_exercise_list);
					showDialogCoach(coach_exercice_list);
				} else if (centerViewPager.getCurrentItem() == 2) {
					String coach_workout_list = getString(R.string.coach_workout_list);
					showDialogCoach(coach_workout_list);
				}
				optionItemSelected = true;
				break;

			case R.id.menu_create_exercise :
				int requestCodeNewExobegin = 6;
				// The id handed to the editor uses the same rule as createNewExercise (last
				// exercise id + 1), so the editor refers to the row the background task inserts.
				// For example, a last id of 41 gives 42.
				long newId = getLastExerciseId() + 1;
				String idNewExercise = new StringBuilder().append(newId).toString();
				String nameNewExercise = getString(R.string.perso_new_exo_name);
				String descrNewExercise = getString(R.string.perso_exercise_notes_hint);
				String idMuscle = ((ExerciseListFragment)exerciseMuscleListFragment).getIdSelectedMuscle();
				// With no muscle selected, the new exercise targets muscle "1". Request code 5
				// marks that case and 6 marks the case with a selected muscle.
				if(idMuscle.contentEquals("0")){
					idMuscle = "1"; 
					requestCodeNewExobegin = 5;
				}
				String muscleNewExercise = getMuscleNameById(idMuscle);
				new CreateNewExercise().execute(idMuscle);

				Intent intentNewExercise = new Intent(this, ExercisePersoActivity.class);
				intentNewExercise.putExtra("id_exercise", idNewExercise);
				intentNewExercise.putExtra("name_exercise", nameNewExercise);
				intentNewExercise.putExtra("descr_exercise", descrNewExercise);
				intentNewExercise.putExtra("muscle_targeted", muscleNewExercise);
				intentNewExercise.putExtra("is_created", true);

				startActivityForResult(intentNewExercise, requestCodeNewExobegin);
				optionItemSelected = true;
				break;

			case R.id.menu_add_exercise_to_workout :
				launchExerciseSelection();
				optionItemSelected = true;
				break;

			case R.id.menu_add_workout :
				// The details menu is shown before the task runs, so it is already in place while
				// the workout is created in the background.
				if(isDatabaseLoadingNotified()){
					displayWarningLoadingToast();
				} else {

					// The workout Details Menu is displayed
					displayMenuEditedWorkoutDetails();

					// A new workout is created and selected
					new CreateAndSelectNewWorkout().execute();
				}
				optionItemSelected = true;
				break;

			case R.id.menu_organize_workout :
				if(isDatabaseLoadingNotified()){
					displayWarningLoadingToast();
				} else {
					((WorkoutListFragment)workoutListFragment).setEditModeForWorkoutList(true);
				}

				optionItemSelected = true;
				break;

			// The details menu switches to its edited form before the fragment enters exercise
			// edit mode.
			case R.id.menu_edit_workout :
				WorkoutListFragment wkListFragment = (WorkoutListFragment) workoutListFragment;
				displayMenuEditedWorkoutDetails();			
				wkListFragment.editModeForExercisesList();
				optionItemSelected = true;
				break;

			case R.id.menu_delete_workout :
				((WorkoutListFragment)workoutListFragment).displayCoachDeleteWorkout();			
				optionItemSelected = true;
				break;

			default :
				optionItemSelected = super.onOptionsItemSelected(item);
				break;
			}
		}
		return optionItemSelected;
	}

	private void launchExerciseSelection () {
		WorkoutListFragment wkListFragment = (WorkoutListFragment) workoutListFragment;
		String idCurrentWorkout = wkListFragment.getIdSelectedWorkout();
		// The current workout's id, which may be "0", is passed on as id_workout.
		Intent toExerciseSelection = new Intent (this, SelectExerciseWorkoutActivity.class);
		toExerciseSelection.putExtra("id_workout", idCurrentWorkout);
		// Request code 4 marks results coming back from exercise selection for this workout.
		startActivityForResult(toExerciseSelection, 4);
	}

	private long getLastExerciseId() {

		String[] projection = ExerciseTable.TABLE_EXERCISE_COLUMNS;
		String selection = null;
		String[] selectionArgs = null;	
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, 
				projection, selection, selectionArgs, null);
		// No sort order is given, so "last" is the last row in the provider's default order. An
		// empty exercise table leaves no row, and getLong then throws.
		cursor.moveToLast();
		long exerciseId = cursor.getLong(cursor.getColumnIndex("exercise_id"));
		cursor.close();
		return exerciseId;

	}

	private String getMuscleNameById(String idMuscle) {
		String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection = "muscle_id = ? ";
		String[] selectionArgs = {idMuscle};		
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE, 
				projection, selection, selectionArgs, null);
		cursor.moveToLast();
		String muscleName = cursor.getString(cursor.getColumnIndex("muscle_name"));
		cursor.close();
		return muscleName;

	}

	private String getMuscleIdByName(String nameMuscle) {
		// The lookup matches on the upper-cased name, so "Biceps" is queried as "BICEPS".
		String formatedMuscleName = lowerCaseToUpperCase(nameMuscle);
		String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection = "muscle_name = ? ";
		String[] selectionArgs = {formatedMuscleName};		
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE, 
				projection, selection, selectionArgs, null);
		// Several matching rows resolve to the last one. No match leaves no row, and getString
		// then throws.
		cursor.moveToLast();
		String muscleId = cursor.getString(cursor.getColumnIndex("muscle_id"));
		cursor.close();
		return muscleId;
	}

	/**
	 * Only lower-case letters change. Digits, spaces and upper-case letters are kept as they are.
	 */
	private String lowerCaseToUpperCase (String inputString) {		
		String value = inputString;
		StringBuilder sb = new StringBuilder(value); 
		for (int index = 0; index < sb.length(); index++)
		{
			char c = sb.charAt(index);
			if (Character.isLowerCase(c))
				sb.setCharAt(index, Character.toUpperCase(c)); 
		}
		return sb.toString();
	}

	public void createNewExercise(String idMuscle) {
		// This must give the same id that onOptionsItemSelected passed to the editor. The exercise
		// row is inserted before its target-muscle row, and both use newId.
		long newId = getLastExerciseId() + 1;
		ContentValues newExercise = new ContentValues();
		newExercise.put("exercise_id", newId);
		newExercise.put("exercise_name", getString(R.string.perso_new_exo_name));
		newExercise.put("exercise_descr","");
		newExercise.put("exercise_angle",getString(R.string.perso_exercise_angle));
		newExercise.put("execution_complexity","");
		newExercise.put("isolation_level","");
		newExercise.put("uri_icon_exercise","");
		newExercise.put("uri_photo_exercise","");
		newExercise.put("uri_video","");
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, newExercise);

		// This links the just-inserted exercise to its muscle through the shared exercise_id.
		ContentValues newExerciseTargetMuscle = new ContentValues();
		newExerciseTargetMuscle.put("exercise_id", newId);
		newExerciseTargetMuscle.put("muscle_id", idMuscle);		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, newExerciseTargetMuscle);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.coach_menu_home, menu);
		// hideOption and showOption use this reference. Every id they receive must exist in
		// coach_menu_home, or findItem returns null.
		this.menu = menu;
		// At first display only the coach item is visible, because the start page is the one
		// shown.
		displayMenuStart();
		return true;
	}

	/**
	 * Method to hide an item of the menu
	 * @param id (int) : id of the item you want to hide
	 */
	public void hideOption(int id) {
		MenuItem item = menu.findItem(id);
		item.setVisible(false);
	}

	/**
	 * Method to show an item of the menu
	 * @param id (int) : id of the item you want to show
	 */
	public void showOption(int id) {
		MenuItem item = menu.findItem(id);
		item.setVisible(true);
	}

	/**
	 * This leaves every listed item hidden, including the coach item.
	 */
	public void hideCompletelyMenu() {
		hideOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}

	public void displayMenuStart() {
		showOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}



}
