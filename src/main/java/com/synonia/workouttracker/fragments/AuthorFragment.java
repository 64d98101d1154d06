package com.synonia.workouttracker.fragments;

import android.support.v4.app.Fragment;

// SKELETON: to be written (placeholder so the tree compiles)
public class AuthorFragment extends Fragment {
	public interface SubscribeListener { void onSubscribtion(); }
	public static Fragment newInstance() { return new AuthorFragment(); }
}
