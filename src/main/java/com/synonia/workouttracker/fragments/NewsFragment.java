package com.synonia.workouttracker.fragments;

import android.support.v4.app.Fragment;

// SKELETON: to be written (placeholder so the tree compiles)
public class NewsFragment extends Fragment {
	public interface NewsListener { void onNewsClick(); }
	public static Fragment newInstance() { return new NewsFragment(); }
}
