package com.synonia.workouttracker.fragments;

import android.support.v4.app.Fragment;

// SKELETON: to be written (placeholder so the tree compiles)
public class IndicatorSetOverviewFragment extends Fragment {
	public static Fragment newInstance(java.util.List<com.synonia.workouttracker.objects.Set> sets, int position) { return new IndicatorSetOverviewFragment(); }
	public void setCurrentPosition(int position) {}
}
