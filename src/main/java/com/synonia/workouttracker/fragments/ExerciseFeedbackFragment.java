/*
 * Shows how an exercise went: the sets performed as grid tiles with repetitions and weight, plus a
 * completion percentage. newInstance stores the set list and the completion value in the
 * arguments. onViewCreated reads them, binds the inner adapter, writes the percentage through
 * formatedFloat, and widens the grid to fit every tile. onAttach keeps the activity only so
 * display metrics can be read for that width.
 */
package com.synonia.workouttracker.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.objects.Set;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExerciseFeedbackFragment extends Fragment {
	private static final String KEY_SET_LIST = "set_list";
	private static final String KEY_EXERCISE_COMPLETION = "exercise_completion";
	private Activity mActivity;

	/**
	 * A null exerciseCompletion fails when it is unboxed for putFloat. The list must be an
	 * ArrayList to pass the cast.
	 */
	public static Fragment newInstance(List<Set> exerciseSets,
			Float exerciseCompletion) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(KEY_SET_LIST,
				(ArrayList<? extends Parcelable>) exerciseSets);
		bundle.putFloat(KEY_EXERCISE_COMPLETION, exerciseCompletion);
		ExerciseFeedbackFragment fragment = new ExerciseFeedbackFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * onViewCreated reads display metrics through mActivity, which the fragment lifecycle sets
	 * before the view is created.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_feedback_exercise, container,
				false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			List<Set> exerciseSets = args.getParcelableArrayList(KEY_SET_LIST);
			GridView gridview = (GridView) view.findViewById(R.id.gridview);
			gridview.setAdapter(new setAdapter(getActivity(), exerciseSets));

			// getFloat returns 0 if the key is absent, which would show "0%".
			Float exerciseCompletion = args.getFloat(KEY_EXERCISE_COMPLETION);
			TextView completion = (TextView) view
					.findViewById(R.id.exercise_completion);
			completion
					.setText(formatedFloat(exerciseCompletion) + "%");

			// A tile is 80 dip floored to pixels with no spacing; at scaledDensity 1.5 that is 120
			// px per tile.
			final int SIZE_DIP = 80;
			final int SPACING_DIP = 0;
			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int mSizePx = (int) Math.floor(SIZE_DIP * metrics.scaledDensity);
			int mSpacingPx = (int) Math.floor(SPACING_DIP * metrics.scaledDensity);

			// The width is n tiles plus n−1 gaps, so four sets at 120 px give 480 px and an empty
			// list gives 0.
			int widthGridview = exerciseSets.size() * mSizePx
					+ (exerciseSets.size() - 1) * mSpacingPx;

			// The cast assumes the grid's parent in this layout is a LinearLayout.
			LinearLayout.LayoutParams paramGridview = (LinearLayout.LayoutParams) gridview
					.getLayoutParams();
			paramGridview.width = widthGridview;
			gridview.setLayoutParams(paramGridview);
		}
	}

	/**
	 * Each tile shows only repetitions and weight, with no set number, using the feedback cell
	 * layout. getItem and getItemId do not return data.
	 */
	public class setAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Set> exerciseSets;

		public setAdapter(Context c, List<Set> exerciseSets) {
			inflater = LayoutInflater.from(c);
			this.exerciseSets = exerciseSets;
		}

		public int getCount() {
			return exerciseSets.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup vg;

			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup) inflater.inflate(
						R.layout.grid_set_feedback, null);
			}

			// Both text views are rewritten on every call, so a recycled cell shows only the
			// current set.
			String rep = String.valueOf(exerciseSets.get(position)
					.getRepetitions());
			rep = new StringBuilder(rep).append(" RÉPS").toString();

			String weight = String.valueOf(exerciseSets.get(position).getWeight());
			weight = new StringBuilder(weight).append(" KG").toString();
			
			((TextView) vg.findViewById(R.id.rep)).setText(rep);
			((TextView) vg.findViewById(R.id.weight)).setText(weight);

			return vg;
		}
	}
	/**
	 * Produces a whole number either way: exact integers go through %d, and others are rounded by
	 * %.0f, so 75.0 gives "75" and 66.6 gives "67". Locale.US fixes the digit format whatever the
	 * device locale is.
	 */
	public String formatedFloat(float input_float) {
		String output_string;
		// True only when truncating to long loses nothing, meaning the value has no fractional
		// part.
		if (input_float == (long) input_float)
			output_string = String.format(Locale.US, "%d", (long) input_float);
		else
			output_string = String.format(Locale.US, "%.0f", input_float);
		return output_string;
	}
}
