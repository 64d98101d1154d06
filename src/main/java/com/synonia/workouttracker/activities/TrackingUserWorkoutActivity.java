package com.synonia.workouttracker.activities;

import android.support.v4.app.FragmentActivity;

// SKELETON: to be written (placeholder so the tree compiles)
public class TrackingUserWorkoutActivity extends FragmentActivity {
	public void displaySelectedExerciseImage(long exercisePosition) {}
	public void setViewPagerSwipeMode(boolean isSwitchable) {}
	public void setRestTime(long millis) {}
	public void updateWorkoutDuration(int i) {}
	public void showDialogCoach(String text) {}
	public void displayMiddleSection(int section) {}
	public String getWorkoutId() { return null; }
	public com.synonia.workouttracker.objects.Exercise getSelectedExercise() { return null; }
	public void updateWorkoutPoints() {}
	public void notifyExerciseUpdate() {}
	public void setWorkoutDoneOrUpdatePoints() {}
}
