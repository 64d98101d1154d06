package com.synonia.workouttracker.activities;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.ExerciseTargetMuscleTable;
import com.synonia.workouttracker.database.MuscleTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;

import java.util.ArrayList;
import java.util.List;

public class SelectExerciseWorkoutActivity extends ListActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,
		ActionBar.OnNavigationListener {

	// Extra key holding the ID of the workout to assign exercises to
	public static final String KEY_ID_WORKOUT = "id_workout";
	private AllExerciseListAdapter allExerciseListAdapter;
	private MuscleExerciseListAdapter muscleExerciseListAdapter;

	String[] muscleList; 
	private boolean isFirstLoad = true;	
	private String idSelectedMuscle = "0";
	
	private String idCurrentWorkout = "0";
	private List<String> idSelectedExercises = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_exercise_workout);

		// Init Actionbar
		ActionBar mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_actionbar_background));
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mActionBar.setDisplayShowTitleEnabled(false);

		// We get the ID of the previous activity, meaning the workout ID to
		// assign the exercise too
		Bundle extras = getIntent().getExtras();
		// Without extras, idCurrentWorkout stays "0".
		if (extras != null) {
			idCurrentWorkout = extras.getString(KEY_ID_WORKOUT);
		}

		// Check which exercise are already assigned to the workout
		selectExerciseAlreadyAssigned();

		// Default view is 'Select all exercise'
		displayAllExerciseList();

		// Init DropDown in actionBar
		muscleList = muscleList();
		ArrayAdapter<String> dropDownMuscleAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_actionbar_dropdown_item, muscleList);
		dropDownMuscleAdapter
				.setDropDownViewResource(R.layout.spinner_actionbar_dropdown_item_open);
		mActionBar.setListNavigationCallbacks(dropDownMuscleAdapter, this);

		// Button validate Listener
		Button mButtonValidate = (Button) findViewById(R.id.button_validate);
		mButtonValidate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UpdateWorkoutData mUpdateWorkoutData = new UpdateWorkoutData();
				mUpdateWorkoutData.execute();
			}
		});

	}


	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		// The dropdown position is used directly as the muscle_id. Entry 0 is "all exercises", and
		// the others follow muscles sorted by integer muscle_id. onCreateLoader reads this field,
		// so it must be set before either reload.
		idSelectedMuscle = itemPosition+"";

		if (itemPosition == 0) {
			// All exercise list
			reloadAllExerciseList();

		} else {
			// Muscle related exercise list
			reloadMuscleExerciseList();
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		endSelection();
	}

	private String[] muscleList() {
		// Requete de tous les muscles
		String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection = null;
		String[] selectionArgs = null;
		// Sorts numerically so that "10" comes after "9". The dropdown position depends on this
		// order.
		String sortOrder = "CAST(muscle_id AS INTEGER) ASC";
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_MUSCLE, projection,
				selection, selectionArgs, sortOrder);
		cursor.moveToFirst();

		// Slot 0 holds the "all exercises" label, so the array is one longer than the muscle count
		// and muscles fill slots 1 onward.
		String[] muscleList = new String[cursor.getCount() + 1];
		muscleList[0] = getString(R.string.all_exercises);
		int i = 1;
		while (cursor.isAfterLast() == false) {
			muscleList[i] = upperCaseToLowerCase(cursor.getString(cursor
					.getColumnIndex("muscle_name")));
			i++;
			cursor.moveToNext();
		}		
		cursor.close();
		return muscleList;
	}

	/**
	 * Rend la string donnée en parametre, en minuscule, sauf le premier caractere du mot
	 * @param inputString
	 * @return la String formatee
	 */
	private String upperCaseToLowerCase(String inputString) {

		// Leaves the first character as it is and lowercases the rest. For example, "BICEPS CURL"
		// becomes "Biceps curl".
		String toBeCapped = inputString;
		StringBuilder tempString = new StringBuilder(toBeCapped);

		for (int i = 1; i < tempString.length(); i++) {

			char c = tempString.charAt(i);

			if (Character.isUpperCase(c)) {
				tempString.setCharAt(i, Character.toLowerCase(c));
			}

		}
		return tempString.toString();
	}

	/**
	 * Fonction qui retourne la liste des exercices deja assignes au workout
	 * Remplie le tableau idSelectedExercises
	 */
	private void selectExerciseAlreadyAssigned() {

		String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { idCurrentWorkout, getString(R.string.is_proworkout_false) };
		String sortOrder = "CAST(exercise_position AS INTEGER) ASC";

		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, projection,
				selection, selectionArgs, sortOrder);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			String idExercise = cursor.getString(cursor.getColumnIndex("exercise_id"));


			idSelectedExercises.add(idExercise);			

			cursor.moveToNext();
		}
		cursor.close();

		
	}


	
	// All Exercise List Methods
	// --------------------------------------------------------------
	/**
	 * Initializes All exercise List
	 */
	private void displayAllExerciseList() {
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		getLoaderManager().initLoader(0, null, this);
		allExerciseListAdapter = new AllExerciseListAdapter(this, null, 0);
		setListAdapter(allExerciseListAdapter);

		registerForContextMenu(getListView());
	}

	/**
	 * Reset AllExerciseList
	 */
	private void reloadAllExerciseList() {

		// Both lists share loader id 0. Restarting it rebuilds the query from the current
		// idSelectedMuscle.
		getLoaderManager().restartLoader(0, null, this);

		allExerciseListAdapter = new AllExerciseListAdapter(this, null, 0);
		setListAdapter(allExerciseListAdapter);

		registerForContextMenu(getListView());

	}

	/**
	 * Reset MuscleExerciseList
	 */
	private void reloadMuscleExerciseList() {

		// The new adapter is assigned before the loader restarts, because onLoadFinished swaps
		// into whichever adapter field matches idSelectedMuscle.
		muscleExerciseListAdapter = new MuscleExerciseListAdapter(this, null, 0);
		setListAdapter(muscleExerciseListAdapter);

		getLoaderManager().restartLoader(0, null, this);

		registerForContextMenu(getListView());
	}

	/**
	 * Verifie si la string est dans la liste
	 * 
	 * @param list
	 * @param stringToTest
	 * @return true si contient | false si ne contient pas
	 */
	private boolean isStringInList(List<String> list, String stringToTest) {

		// test si l'idexercice est dans la liste
		boolean isExerciseAssigned = false;

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contentEquals(stringToTest)) {
				isExerciseAssigned = true;
				break;
			}
		}

		return isExerciseAssigned;
	}
	
	/**
	 * Removes every entry equal to stringToDelete.
	 */
	private void removeStringFromList(List<String> list, String stringToDelete) {

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contentEquals(stringToDelete)) {
				list.remove(i);
			}
		}

	}

	/**
	 * Au clic on ajoute ou retire l'exercice de la selection et update la liste
	 * 
	 * @param idExercise
	 */
	private View.OnClickListener onExerciseClick(final String idExercise) {

		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles membership: an id not in the list is added, an id already there is
				// removed. Rows are then rebound to refresh the checkmarks.
				if (!isStringInList(idSelectedExercises, idExercise)) {
					// on ajoute l'exercice a la liste
					idSelectedExercises.add(idExercise);

				}else {
					//on supprime l'exercice de la liste
					removeStringFromList(idSelectedExercises, idExercise);
				}

				updateCAB();

				// update la liste d'exercice
				BaseAdapter baseAdapter = (BaseAdapter) getListView()
						.getAdapter();
				// The adapter is read from the ListView because either list adapter may be the
				// active one.
				baseAdapter.notifyDataSetChanged();
			}
		};

		return mOnClickListener;
	}



	/**
	 * Update the Custom Action bar to display number of exercises selected
	 */
	private void updateCAB() {

		// The plural "s" is added only above one, so 0 and 1 both read "exercise".
		int countSelectedItem = idSelectedExercises.size();

		String textToDisplay = countSelectedItem + " " + getString(R.string.exercise);

		if (countSelectedItem > 1) {
			textToDisplay += "s";
		}

		TextView numberSelectedItem = (TextView) findViewById(R.id.text_selected_item);

		numberSelectedItem.setText(textToDisplay);

	}

	/**
	 * Initials (up to 3) of the words of the given string, in upper case
	 */
	private String getFirstLetterAsUpperCase(String stringResource) {

		String[] words = stringResource.split(" ");

		int numberOfInitial = words.length;

		if (numberOfInitial > 3) {
			numberOfInitial = 3;
		}

		char[] lettersStringArray = new char[numberOfInitial];
		String firstLetters;
		for (int i = 0; i < numberOfInitial; i++) {

			String word = words[i];
			char[] stringArray = word.trim().toCharArray();
			if (stringArray.length != 0) {
				lettersStringArray[i] = Character.toUpperCase(stringArray[0]);
			}
		}
		firstLetters = new String(lettersStringArray);
		return firstLetters;
	}



	
	/**
	 * Binds one row per exercise with an icon or initials badge and a checkmark when selected.
	 */
	private class AllExerciseListAdapter extends CursorAdapter {


		private LayoutInflater mInflater;

		
		// Pass in the cursor to bind to.
		public AllExerciseListAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Bind an existing view to the data pointed to by cursor Each View (ex
		 * Textview)'s content has to be filled for each row returned by
		 * newView)
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {					

			String idExercise = cursor.getString(cursor.getColumnIndex("exercise_id"));
			String nameExercise = cursor.getString(cursor.getColumnIndex("exercise_name"));
			String uriIconExercise = cursor.getString(cursor.getColumnIndex("uri_icon_exercise"));

			// Init row views 
			TextView displayedExerciseName = (TextView) view.findViewById(R.id.exercise_name);
			TextView icExoPerso = (TextView) view.findViewById(R.id.ic_exercise_perso);
			ImageView icExo = (ImageView) view.findViewById(R.id.ic_exercise);
			ImageView icSelected = (ImageView) view.findViewById(R.id.ic_done);

			displayedExerciseName.setText(nameExercise);

			// An empty icon URI shows a text badge with the name's initials in place of the image.
			if(uriIconExercise.contentEquals("")){
				// On definit une icone personnalise
				icExo.setVisibility(View.GONE);
				icExoPerso.setVisibility(View.VISIBLE);
				icExoPerso.setText(getFirstLetterAsUpperCase(nameExercise));

			}else{
				// On definit une icone
				icExo.setVisibility(View.VISIBLE);
				icExoPerso.setVisibility(View.GONE);				
				icExo.setImageURI(Uri.parse(uriIconExercise));
			}
			
			
			if (isStringInList(idSelectedExercises, idExercise)) {
				// if exercise is already assigned to workout icon is visible
				icSelected.setVisibility(View.VISIBLE);
			} else {
				// if exercise is not yet assigned to workout icon is not
				// visible
				icSelected.setVisibility(View.GONE);
			}
			

			// toggle si l'exercice est deja dans la liste
			view.setOnClickListener(onExerciseClick(idExercise));
		}

		// When the views will be created for the first time, we will be
		// supplying the layout file having the corresponding Views
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
			// On infle les row layout
			return mInflater.inflate(R.layout.row_select_exercise_all, parent,
					false);
		}

	}

	/**
	 * Rows carry an angle header and use a ViewHolder. The all-exercises adapter looks up its
	 * views on every bind.
	 */
	private class MuscleExerciseListAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		// Pass in the cursor to bind to.
		public MuscleExerciseListAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Bind an existing view to the data pointed to by cursor Each View (ex
		 * Textview)'s content has to be filled for each row returned by
		 * newView)
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {					


			// Acquisition des donnees

			String idExercise = cursor
					.getString(cursor
							.getColumnIndex("exercise_id"));

			String angle = cursor
					.getString(cursor
							.getColumnIndex("exercise_angle"));

			String name = cursor
					.getString(cursor
							.getColumnIndex("exercise_name"));
			String uriPhoto = cursor
					.getString(cursor
							.getColumnIndex("uri_icon_exercise"));			

			// ViewHolder
			ViewHolder mHolder = (ViewHolder) view.getTag();

			// An empty photo URI shows the initials badge. Otherwise the image is loaded from the
			// URI.
			if(uriPhoto.contentEquals("")){
				// On definit une icone personnalise
				mHolder.exercisePersoPhoto.setVisibility(View.VISIBLE);
				mHolder.exercisePhoto.setVisibility(View.GONE);				
				mHolder.exercisePersoPhoto.setText(getFirstLetterAsUpperCase(name));

			}else{
				// On definit une icone
				mHolder.exercisePersoPhoto.setVisibility(View.GONE);
				mHolder.exercisePhoto.setVisibility(View.VISIBLE);
				

				mHolder.exercisePhoto.setImageURI(Uri.parse(uriPhoto));
			}


			
			if (isStringInList(idSelectedExercises, idExercise)) {
				// if exercise is already assigned to workout icon is visible
				mHolder.exerciseSelected.setVisibility(View.VISIBLE);
			} else {
				// if exercise is not yet assigned to workout icon is not
				// visible
				mHolder.exerciseSelected.setVisibility(View.GONE);
			}

			mHolder.exerciseNameTV.setText(name);

			// Check is cursor is first
			if (cursor.isFirst()) {
				// Handle Header
				mHolder.headerAngleTV.setVisibility(View.VISIBLE);
				mHolder.headerAngleTV.setText(angle);

			} else {

				// Ceck previous row angle
				cursor.moveToPrevious();
				String previousAngle = cursor
						.getString(cursor
								.getColumnIndex("exercise_angle"));
				if (!angle.contentEquals(previousAngle)) {
					// Show header
					mHolder.headerAngleTV.setVisibility(View.VISIBLE);
					mHolder.headerAngleTV.setText(angle);
				} else {
					// Hide header
					mHolder.headerAngleTV.setVisibility(View.GONE);
				}

				cursor.moveToNext();
			}

			// toggle si l'exercice est deja dans la liste
			view.setOnClickListener(onExerciseClick(idExercise));

		}

		// When the views will be created for the first time, we will be
		// supplying the layout file having the corresponding Views
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
			// On infle les row layout
			View view = mInflater.inflate(R.layout.row_select_exercise_muscle,
					parent, false);

			ViewHolder refHolder = new ViewHolder();
			refHolder.holderView = view;
			refHolder.headerAngleTV = (TextView) view
					.findViewById(R.id.header_muscle_angle);
			refHolder.exerciseNameTV = (TextView) view
					.findViewById(R.id.exercise_name);
			refHolder.exercisePhoto = (ImageView) view.findViewById(R.id.ic_exercise);
			refHolder.exercisePersoPhoto = (TextView) view.findViewById(R.id.ic_exercise_perso);
			
			refHolder.exerciseSelected = (ImageView) view
					.findViewById(R.id.ic_done);

			// Caches the row's child views so bindView can skip findViewById.
			view.setTag(refHolder);
			return view;
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] projection = ExerciseTable.TABLE_EXERCISE_COLUMNS;

		String selection = null;
		String[] selectionArgs = null;	

		String sortOrder = "exercise_name ASC ";

		// we request muscle related cursor

		if(!idSelectedMuscle.contentEquals("0")) {
		// Grouped by angle, so each angle header shows once
		sortOrder = "exercise_angle ASC, exercise_name ASC ";
			
		// On recupere la liste des exercices du muscle
		List<String> idExercises = new ArrayList<String>();

		String[] projection1 = ExerciseTargetMuscleTable.TABLE_EXERCISE_TARGET_MUSCLE_COLUMNS;
		String selection1 = "muscle_id = ? ";
		String[] selectionArgs1 = {
				idSelectedMuscle};
		String sortOrder1 = null;
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE,
				projection1, selection1, selectionArgs1, sortOrder1);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			String idExercise = cursor
					.getString(cursor
							.getColumnIndex("exercise_id"));

			idExercises.add(idExercise);

			cursor.moveToNext();
		}
		cursor.close();

		// selection & selectionArgs
		selection = "exercise_id = ? ";
		// Adds one "OR exercise_id = ? " per id after the first, so the placeholders match
		// selectionArgs. With ids 4, 9 and 12 this gives "exercise_id = ? OR exercise_id = ? OR
		// exercise_id = ? " and three args.
		for (int i = 0; i < idExercises.size() - 1; i++) {
			selection += "OR exercise_id = ? ";
		}

		selectionArgs = new String[idExercises.size()];
		for (int i = 0; i < idExercises.size(); i++) {
			selectionArgs[i] = idExercises.get(i);
		}

		}
		CursorLoader cursorLoader = new CursorLoader(this,
				WorkoutContentProvider.CONTENT_URI_EXERCISE, projection,
				selection, selectionArgs, sortOrder);		

		return cursorLoader;
	}

	/**
	 * Each delivery flips isFirstLoad. When it is true, the cursor goes to the adapter matching
	 * idSelectedMuscle ("0" is the all-exercises adapter) and the flag is cleared. The next
	 * delivery is not shown. It sets the flag again and restarts the loader, so only every other
	 * load reaches an adapter.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (isFirstLoad) {
			if(idSelectedMuscle.contentEquals("0")){
				allExerciseListAdapter.swapCursor(data);
			}else{
				muscleExerciseListAdapter.swapCursor(data);
			}

			isFirstLoad = false;
		} else {
			// Every second load restarts the loader instead of swapping
			// the cursor
			isFirstLoad = true;
			getLoaderManager().restartLoader(0, null, this);
		}

		// Gestion de actionBar selection text when orientation change
		updateCAB();

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		// Releases the cursor from the adapter that matches the current muscle selection.
		if(idSelectedMuscle.contentEquals("0")){
			allExerciseListAdapter.swapCursor(null);
		}else{
			muscleExerciseListAdapter.swapCursor(null);
		}

		// Gestion de actionBar selection text when orientation change
		updateCAB();
	}
	
	private void endSelection() {
		Intent i = getIntent();
		setResult(RESULT_OK, i);
		finish();		
	}
	
	
	/**
	 * Deletes links for this workout that are no longer in idSelectedExercises. Rows with a
	 * different is_proworkout value are never queried, so they are left alone.
	 */
	private void unassignUnselectedExercises()  {

		// Requete ayant toute la liste des exercices deja affecte au workout
		String[] projection1 = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		String selection1 = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs1 = {
				idCurrentWorkout, getString(R.string.is_proworkout_false)			};
		String sortOrder1 = null;

		Cursor cursor1 = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				projection1, selection1, selectionArgs1, sortOrder1);
		cursor1.moveToFirst();
		
		// On parcours la liste et on supprime ceux qui ne sont pas dans le tableau
		while (!cursor1.isAfterLast()) {

			String idExercise = cursor1
					.getString(cursor1
							.getColumnIndex("exercise_id"));

			// delete if is not in array
			if (!isStringInList(idSelectedExercises, idExercise)) {
				
				String selection2 = "workout_id = ? AND is_proworkout = ? AND exercise_id = ? ";
				String[] selectionArgs2 = {
						idCurrentWorkout, getString(R.string.is_proworkout_false), idExercise		};
				
				getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, selection2,
						selectionArgs2);
				
			}

			cursor1.moveToNext();

		}
		cursor1.close();
	}
	
		
	/**
	 * Makes one query per selected exercise to decide between insert and update. Only rows whose
	 * is_proworkout equals the is_proworkout_false string are matched.
	 */
	private void assignNewlySelectedExercises() {

		// parcours de la liste des exercices a assigner
		for (int i = 0; i < idSelectedExercises.size(); i++) {

			String idExercise = idSelectedExercises.get(i);
			boolean isAsigned = false;

			String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
			String selection = "workout_id = ? AND is_proworkout = ? AND exercise_id = ? ";
			String[] selectionArgs = {idCurrentWorkout,getString(R.string.is_proworkout_false), idExercise };
			String sortOrder = null;

			Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, projection,
					selection, selectionArgs, sortOrder);
			cursor.moveToFirst();

			// If any matching row exists, only its position is updated. Otherwise a new link row
			// is inserted.
			if (cursor.getCount() != 0) {
				// the exercise is already assigned
				isAsigned = true;
			}
			cursor.close();

			if (!isAsigned) {
				// on ajoute la colonne inexistante
				ContentValues workout_has_exercise = new ContentValues();
				workout_has_exercise.put("workout_id", idCurrentWorkout);
				workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
				workout_has_exercise.put("exercise_id", idExercise);				
				// Positions are 1-based and follow the order of idSelectedExercises. For the list
				// [7, 3], exercise 7 gets position 1 and exercise 3 gets position 2.
				workout_has_exercise.put("exercise_position", i+1);

				getContentResolver().insert(
						WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
						workout_has_exercise);
			} else {
				// on met a jour la position

				ContentValues valuesToUpdate = new ContentValues();
				valuesToUpdate.put("exercise_position", i+1);
				String selection1 = "workout_id = ? AND is_proworkout = ? AND exercise_id = ? ";
				String[] selectionArgs1 = {idCurrentWorkout,getString(R.string.is_proworkout_false), idExercise };

				getContentResolver().update(
						WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
						valuesToUpdate, selection1,
						selectionArgs1);

			}

		}


	}
	
	
	
	static class ViewHolder {

		View holderView;
		TextView headerAngleTV;
		TextView exerciseNameTV;
		ImageView exercisePhoto;
		TextView exercisePersoPhoto;
		ImageView exerciseSelected;

	}

	/**
	 * Writes the selection off the UI thread: unselected links are deleted, then the selected ones
	 * are inserted or repositioned.
	 */
	class UpdateWorkoutData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			


		}

		@Override
		protected Boolean doInBackground(Void... args) {

			// Delete unselected exercise from workout
			unassignUnselectedExercises();
			
			// Assign/Update newly selected exercises to workout  
			assignNewlySelectedExercises();


			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSynced) {

			super.onPostExecute(isSynced);		

			// End of selection

			endSelection();

		}

	}


}
