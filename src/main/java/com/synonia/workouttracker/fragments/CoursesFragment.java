package com.synonia.workouttracker.fragments;

import android.support.v4.app.Fragment;

// SKELETON: to be written (placeholder so the tree compiles)
public class CoursesFragment extends Fragment {
	public interface StartCourseListener { void onStartCourse(); }
	public static Fragment newInstance() { return new CoursesFragment(); }
}
