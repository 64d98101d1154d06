/*
 * Shows a read-only list of a user's recorded sets, taken from an ArrayList<Set> passed in the
 * arguments. onViewCreated sets the title, then either shows a no-performances message for an
 * empty list or binds the list to SetsPerfListBaseAdapter. The adapter reuses the tracking row
 * layout but hides its editing and validation controls, and shows each set as "repetitions x
 * weight" with its rest in seconds.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.objects.Set;

import java.util.ArrayList;
import java.util.Locale;

public class TrackingPerfSetsFragment extends Fragment {

	private static final String KEY_EXERCISE_SETS_PERF = "exercise_sets_perf";

	/*
	 * UI
	 */
	private View fragmentView;

	/*
	 * General
	 */
	private Activity mActivity;

	// Performance of user
	private ArrayList<Set> exerciseSetsPerf;

	/**
	 * The list goes into the arguments, so it comes back after the fragment is recreated.
	 */
	public static Fragment newInstance(ArrayList<Set> exerciseSetsPerf) {
		// Create new fragment

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(KEY_EXERCISE_SETS_PERF, exerciseSetsPerf);

		TrackingPerfSetsFragment fragment = new TrackingPerfSetsFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View inflatedView = inflater.inflate(R.layout.fragment_tracking_sets,
				container, false);
		return inflatedView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept as the context for the adapter's inflater in initList.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();

		// Without arguments nothing is bound, and the view keeps its layout defaults.
		if (args != null) {
			fragmentView = view;
			exerciseSetsPerf = args.getParcelableArrayList(KEY_EXERCISE_SETS_PERF);

			TextView title = (TextView) fragmentView
					.findViewById(R.id.main_title);
			title.setText(getString(R.string.set_last_perf_title));

			// An empty list shows only the message, and the ListView is never given an adapter.
			if (exerciseSetsPerf.size() == 0) {
				TextView contentTV = (TextView) fragmentView
						.findViewById(R.id.add_set_if_empty);
				contentTV.setText(getString(R.string.tracking_no_performances));
			} else {
				((TextView) fragmentView.findViewById(R.id.add_set_if_empty))
						.setVisibility(View.GONE);
				initList();
			}
		}
	}

	/**
	 * Keeps no position state and always returns 0.
	 */
	public int getSetPosition() {
		return 0;
	}

	private void initList() {

		ListView mListView = (ListView) fragmentView.findViewById(R.id.listview);
		SetsPerfListBaseAdapter setsListAdapter = new SetsPerfListBaseAdapter(mActivity,
				exerciseSetsPerf);

		mListView.setAdapter(setsListAdapter);
		// Clearing the divider and setting its height to 0 removes the gap between rows.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

	}

	/**
	 * Both branches print with no decimals: 80.0f gives "80" through the long branch, and 82.5f
	 * gives "83" through "%.0f", which rounds half up. Locale.US keeps the digits ASCII.
	 */
	public String formatedFloat(float input_float) {

		String result;

		if (isLong(input_float)) {
			result = String.format(Locale.US, "%d", (long) input_float);
		} else {
			result = String.format(Locale.US, "%.0f", input_float);
		}

		return result;
	}

	/**
	 * True only for whole values that survive the long cast; NaN compares false and falls to the
	 * "%.0f" branch.
	 */
	private boolean isLong(float value) {
		return (long) value == value;
	}

	class SetsPerfListBaseAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * The empty list is replaced by the constructor argument, so the adapter shares the
		 * fragment's list.
		 */
		ArrayList<Set> exerciseSetsPerf = new ArrayList<Set>();

		public SetsPerfListBaseAdapter(Context context,
				ArrayList<Set> exerciseSetsPerf) {
			inflater = LayoutInflater.from(context);
			this.exerciseSetsPerf = exerciseSetsPerf;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewGroup vg;

			// Recycled rows keep their earlier visibility state, which is why each visibility is
			// set again on every call.
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup) inflater.inflate(R.layout.row_tracking_sets,
						null);
			}

			((Button) vg.findViewById(R.id.button_validate))
					.setVisibility(View.GONE);
			((TextView) vg.findViewById(R.id.set_perf_rep))
					.setVisibility(View.GONE);
			((TextView) vg.findViewById(R.id.set_perf_weight))
					.setVisibility(View.GONE);
			((ImageView) vg.findViewById(R.id.ic_arrow_left))
					.setVisibility(View.GONE);
			((ImageView) vg.findViewById(R.id.ic_arrow_right))
					.setVisibility(View.GONE);
			((ImageView) vg.findViewById(R.id.ic_edit_set))
					.setVisibility(View.GONE);

			// Null entries are allowed and fall into the else branch below.
			Set setToDisplay = exerciseSetsPerf.get(position);
			if (setToDisplay != null) {
				int repetitions = setToDisplay.getRepetitions();
				float weight = setToDisplay.getWeight();
				long restPeriod = setToDisplay.getRestPeriod();

				// Example: 10 repetitions, weight 62.5f and a rest of 90 give "10 x 63" and "90
				// sec".
				String setValue = repetitions + " x "
						+ formatedFloat(weight);
				String restValue = restPeriod + " sec";

				((TextView) vg.findViewById(R.id.set_value)).setText(setValue);
				((TextView) vg.findViewById(R.id.rest_time)).setText(restValue);

				// The last set has no following rest, so its rest text is hidden; other rows are
				// made visible again because recycled rows may have been hidden.
				if (position == exerciseSetsPerf.size() - 1) {
					((TextView) vg.findViewById(R.id.rest_time))
							.setVisibility(View.GONE);
				} else {
					((TextView) vg.findViewById(R.id.rest_time))
							.setVisibility(View.VISIBLE);
				}
			} else {
				((TextView) vg.findViewById(R.id.set_value))
						.setVisibility(View.INVISIBLE);
				((TextView) vg.findViewById(R.id.rest_time))
						.setVisibility(View.GONE);
			}

			// Removes any click handler a recycled row might carry, so rows do not respond to
			// taps.
			vg.setOnClickListener(null);

			return vg;
		}

		@Override
		public int getCount() {
			return exerciseSetsPerf.size();
		}

		@Override
		public Object getItem(int position) {
			return exerciseSetsPerf.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are only stable while the list stays
			// unchanged.
			return position;
		}
	}
}
