package com.synonia.workouttracker.fragments;

import android.support.v4.app.Fragment;

// SKELETON: to be written (placeholder so the tree compiles)
public class StartWorkoutFragment extends Fragment {
	public interface StartWorkoutListener { void onStartWorkoutClick(); }
	public static Fragment newInstance() { return new StartWorkoutFragment(); }
	public void setWorkoutName(String name) {}
}
