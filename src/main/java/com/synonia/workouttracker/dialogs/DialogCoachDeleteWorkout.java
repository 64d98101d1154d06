package com.synonia.workouttracker.dialogs;

import android.app.Activity;

import com.synonia.workouttracker.R;

/**
 * Delete confirmation for a workout. Callers read isDeleted() after dismissal.
 */
public class DialogCoachDeleteWorkout extends DialogCoachQuit {

	public DialogCoachDeleteWorkout(Activity a) {
		super(a, a.getString(R.string.coach_delete_workout));
	}

	public boolean isDeleted() {
		return isQuitted();
	}
}
