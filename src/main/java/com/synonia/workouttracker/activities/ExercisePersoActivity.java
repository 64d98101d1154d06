package com.synonia.workouttracker.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.MuscleTable;
import com.synonia.workouttracker.database.UpdatedDataTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Editor of a custom exercise: its name, its notes and its target muscle. HomeActivity's menu
 * starts it with is_created true (the row is inserted beside it by CreateNewExercise), and a tap
 * in ExerciseListFragment with is_created false. Saving queues the change for Parse, which
 * HomeActivity.checkExoPersoUpdateForPARSE uploads, and returns RESULT_RELOAD_LIST.
 */
public class ExercisePersoActivity extends Activity {

	private String id_exercise;
	private EditText mNameEditText;
	private EditText mNotesEditText;
	private Spinner mMuscleSpinner;
	/** muscle_id of each spinner entry, in the same order as the names. */
	private List<String> muscleIds = new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_perso);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));

		String name_exercise = "";
		String descr_exercise = "";
		String muscle_targeted = "";
		boolean is_created = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_exercise = extras.getString("id_exercise");
			name_exercise = extras.getString("name_exercise");
			descr_exercise = extras.getString("descr_exercise");
			muscle_targeted = extras.getString("muscle_targeted");
			is_created = extras.getBoolean("is_created", false);
		}
		setTitle(name_exercise);

		mNameEditText = (EditText) findViewById(R.id.edittext_exercise_name);
		mNotesEditText = (EditText) findViewById(R.id.edittext_exercise_notes);
		mNameEditText.setText(name_exercise);
		// A new exercise is handed the notes hint, not notes of its own
		if (is_created) {
			mNotesEditText.setHint(descr_exercise);
		} else {
			mNotesEditText.setText(descr_exercise);
		}
		initMuscleSpinner(muscle_targeted);

		Button saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveExercisePerso();
			}
		});
	}

	/**
	 * Fills the spinner with the muscles, sorted by id, and selects the targeted one by its name.
	 */
	private void initMuscleSpinner(String muscleTargeted) {
		List<String> muscleNames = new ArrayList<String>();
		int selectedPosition = 0;
		String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String sortOrder = "CAST(muscle_id AS INTEGER) ASC";
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE,
				projection, null, null, sortOrder);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String name = cursor.getString(cursor.getColumnIndex("muscle_name"));
			if (name.contentEquals(muscleTargeted)) {
				selectedPosition = muscleNames.size();
			}
			muscleNames.add(name);
			muscleIds.add(cursor.getString(cursor.getColumnIndex("muscle_id")));
			cursor.moveToNext();
		}
		cursor.close();

		mMuscleSpinner = (Spinner) findViewById(R.id.spinner_muscle);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, muscleNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMuscleSpinner.setAdapter(adapter);
		mMuscleSpinner.setSelection(selectedPosition);
	}

	/**
	 * Writes the name and notes to Exercise and the muscle to Exercise_Target_Muscle, queues the
	 * change for Parse, then returns to the list.
	 */
	private void saveExercisePerso() {
		String selection = "exercise_id = ? ";
		String[] selectionArgs = { id_exercise };

		ContentValues exercise = new ContentValues();
		exercise.put("exercise_name", mNameEditText.getText().toString());
		exercise.put("exercise_descr", mNotesEditText.getText().toString());
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise,
				selection, selectionArgs);

		ContentValues exerciseTargetMuscle = new ContentValues();
		exerciseTargetMuscle.put("muscle_id", muscleIds.get(mMuscleSpinner.getSelectedItemPosition()));
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE,
				exerciseTargetMuscle, selection, selectionArgs);

		notifyExoPersoUpdated(id_exercise);

		setResult(HomeActivity.RESULT_RELOAD_LIST, getIntent());
		finish();
	}

	/**
	 * Queues the exercise for HomeActivity's upload, as ExerciseListFragment does: at most one
	 * row per exercise and action type.
	 */
	private void notifyExoPersoUpdated(String idExoPerso) {
		String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
		String selection = "object_id = ? AND action_type = ? ";
		String[] selectionArgs = { idExoPerso, getString(R.string.key_modify_onPARSE_exercisePerso) };
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA,
				projection, selection, selectionArgs, null);
		boolean isAlreadyInTable = cursor.getCount() != 0;
		cursor.close();

		if (!isAlreadyInTable) {
			ContentValues modifiedExoPerso = new ContentValues();
			modifiedExoPerso.put("object_id", idExoPerso);
			modifiedExoPerso.put("action_date", getTodaysDate());
			modifiedExoPerso.put("action_type", getString(R.string.key_modify_onPARSE_exercisePerso));
			getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, modifiedExoPerso);
		}
	}

	private String getTodaysDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(Calendar.getInstance().getTime());
	}
}
