/*
 * Draws a centred row of dots, one per set in the arguments, with the current set's dot big and
 * the others small. newInstance stores the list and the starting position in the arguments.
 * onCreate reads the position, and onCreateView builds and paints the dots. setCurrentPosition
 * later repaints them as the pager moves, or only stores the position while no view exists.
 */
package com.synonia.workouttracker.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.objects.Set;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicator under the set overview pager: one dot per set of the exercise, the dot of the page
 * shown being the big one.
 */
public class IndicatorSetOverviewFragment extends Fragment {

	private static final String KEY_SET_LIST = "set_list";
	private static final String KEY_CURRENT_POSITION = "current_position";

	private int mCurrentPosition = 0;
	private LinearLayout mIndicatorLayout;

	/**
	 * The list is cast to ArrayList, like the sibling fragments do.
	 */
	public static Fragment newInstance(List<Set> exerciseSets, int currentPosition) {
		Bundle bundle = new Bundle();
		// Callers must pass an ArrayList; any other List type fails this cast.
		bundle.putParcelableArrayList(KEY_SET_LIST,
				(ArrayList<? extends Parcelable>) exerciseSets);
		bundle.putInt(KEY_CURRENT_POSITION, currentPosition);
		IndicatorSetOverviewFragment fragment = new IndicatorSetOverviewFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments the position stays 0, the first dot.
			mCurrentPosition = args.getInt(KEY_CURRENT_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mIndicatorLayout = new LinearLayout(getActivity());
		mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorLayout.setGravity(Gravity.CENTER);

		// The list's size gives the number of dots. An empty list gives no dots, and the painting
		// loop then does nothing.
		List<Set> exerciseSets = getArguments().getParcelableArrayList(KEY_SET_LIST);
		// 4 dp is converted to pixels: with a density of 2.0 each side gets an 8 px margin.
		int marginPx = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < exerciseSets.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginPx, marginPx, marginPx, marginPx);
			mIndicatorLayout.addView(dot, params);
		}
		displayCurrentPosition();
		return mIndicatorLayout;
	}

	@Override
	public void onDestroyView() {
		// Cleared so that a later setCurrentPosition only stores the position instead of painting
		// detached views.
		mIndicatorLayout = null;
		super.onDestroyView();
	}

	/**
	 * Highlights the dot of the given set. Before the view exists the position is kept and shown
	 * once the dots are made.
	 */
	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
		if (mIndicatorLayout != null) {
			displayCurrentPosition();
		}
	}

	private void displayCurrentPosition() {
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			ImageView dot = (ImageView) mIndicatorLayout.getChildAt(i);
			// A position outside 0 to count − 1 leaves every dot small; for example, position 5
			// with 3 sets.
			if (i == mCurrentPosition) {
				dot.setImageDrawable(getResources().getDrawable(
						R.drawable.indicator_circle_big_yellow));
			} else {
				dot.setImageDrawable(getResources().getDrawable(
						R.drawable.indicator_circle_small_yellow));
			}
		}
	}
}
