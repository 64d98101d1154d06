package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.HomeActivity;

/**
 * Start page of HomeActivity's pager (page 1): shows the chosen workout's name, opens the workout
 * choice (LoadWorkoutActivity, through the host) and starts the chosen workout through the host's
 * StartWorkoutListener.
 */
public class StartWorkoutFragment extends Fragment {

	private Activity			mActivity;
	private StartWorkoutListener	mCallback;
	private TextView			mWorkoutNameTV;

	/**
	 * Implemented by the host, which starts the chosen workout.
	 */
	public interface StartWorkoutListener {
		void onStartWorkoutClick();
	}

	public static Fragment newInstance() {
		StartWorkoutFragment fragment = new StartWorkoutFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mCallback = (StartWorkoutListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_start_workout, container, false);

		mWorkoutNameTV = (TextView) layout.findViewById(R.id.start_workout_name);

		// The choice comes back to HomeActivity.onActivityResult, which calls setWorkoutName
		((Button) layout.findViewById(R.id.button_choose_workout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) mActivity).starLoadWorkoutActivity();
			}
		});

		((Button) layout.findViewById(R.id.button_start_workout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onStartWorkoutClick();
			}
		});

		return layout;
	}

	/**
	 * Shows the name of the workout chosen in LoadWorkoutActivity.
	 */
	public void setWorkoutName(String workoutName) {
		mWorkoutNameTV.setText(workoutName);
	}
}
