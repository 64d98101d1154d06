package com.synonia.workouttracker.dialogs;

import android.app.Activity;

import com.synonia.workouttracker.R;

/**
 * Delete confirmation for a custom exercise. Callers read isDeleted() after dismissal.
 */
public class DialogCoachDeleteExercise extends DialogCoachQuit {

	public DialogCoachDeleteExercise(Activity a) {
		super(a, a.getString(R.string.coach_delete_exercise));
	}

	public boolean isDeleted() {
		return isQuitted();
	}
}
