/*
 * Runs the lower panel of a workout tracking screen by swapping layouts in the container_tracking
 * frame as a session moves from goal to preparation, execution chrono, rest countdown, next-set or
 * next-exercise prompts and the end of the workout. The host activity must implement
 * TrackingListener, and each stage reports back through onTrackingClick with a KEY_ constant and
 * the shared exportedBundle. displayExecutionTime stops the preparation loop, and endExecutionTime
 * stops the execution loop. Two self-reposting Runnables and one CountDownTimer carry the timing,
 * and onDestroy cancels all three.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.objects.Set;

import java.util.ArrayList;
import java.util.List;

public class TrackingFragment extends Fragment {

	/**
	 * Argument keys that newInstance writes and onViewCreated reads back.
	 */
	private static final String KEY_IS_FIRST = "is_first";
	private static final String KEY_SET_LIST = "set_list";

	/**
	 * Click types passed as clickType to TrackingListener, so the host can tell which stage just
	 * ended; each has a distinct value from 1 to 5.
	 */
	public static final int KEY_FINISH_EXECUTION = 1;
	public static final int KEY_FINISH_REST = 2;
	public static final int KEY_NEXT_SET = 3;
	public static final int KEY_NEXT_EXERCISE = 4;
	public static final int KEY_END_WORKOUT = 5;

	/**
	 * Key in exportedBundle holding whole seconds of execution, rewritten on every timer tick.
	 */
	public static final String BUNDLE_EXECUTION_TIME = "execution_time";

	private Activity mActivity;
	private FrameLayout fragmentView;

	/*
	 * CHRONO
	 */
	final Handler timerHandler = new Handler();
	/**
	 * A new Runnable is assigned on each displayExecutionTime call, so removeCallbacks only stops
	 * the most recent one.
	 */
	Runnable timerRunnable;

	final Handler preparationHandler = new Handler();
	Runnable preparationRunnable;

	/**
	 * Stays null until startRestTime runs, which is why onDestroy checks it before cancelling.
	 */
	private CountDownTimer restCountDown;

	/**
	 * The same Bundle instance goes to every callback, so KEY_FINISH_REST, KEY_NEXT_SET and the
	 * others still carry the last execution_time written.
	 */
	final Bundle exportedBundle = new Bundle();

	public interface TrackingListener {
		public void onTrackingClick(int clickType, Bundle bundle);
	}

	/**
	 * exerciseSets must really be an ArrayList, because the cast below throws ClassCastException
	 * for any other List.
	 */
	public static Fragment newInstance(List<Set> exerciseSets, boolean isFirst) {
		// Create new fragment

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(KEY_SET_LIST,
				(ArrayList<Set>) exerciseSets);
		bundle.putBoolean(KEY_IS_FIRST, isFirst);

		TrackingFragment fragment = new TrackingFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	private TrackingListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The cast fails fast at attach time rather than at the first stage callback.
			mCallback = (TrackingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TrackingListener");
		}

		// Kept for its inflater, its resources and its findViewById lookups in every stage method.
		mActivity = activity;
	}

	@Override
	public void onDestroy() {
		// The chrono loops and the rest countdown would otherwise outlive the screen
		preparationHandler.removeCallbacks(preparationRunnable);
		timerHandler.removeCallbacks(timerRunnable);
		if (restCountDown != null) {
			restCountDown.cancel();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_tracking,
				container, false);
		return inflatedView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The single frame that each stage clears and refills.
		fragmentView = (FrameLayout) view.findViewById(R.id.container_tracking);

		Bundle args = getArguments();

		// After a restore, the child manager brings back the GoalFragment it held
		if (args != null && savedInstanceState == null) {
			// isFirst is only forwarded to the GoalFragment and is not used here.
			Boolean isFirst = args.getBoolean(KEY_IS_FIRST);
			List<Set> exerciseSets = args.getParcelableArrayList(KEY_SET_LIST);

			GoalFragment mGoalFragment = (GoalFragment) GoalFragment
					.newInstance(exerciseSets, isFirst);

			// The child manager ties the GoalFragment to this fragment; commit is asynchronous, so
			// the child is added on a later pass.
			getChildFragmentManager().beginTransaction()
					.add(R.id.container_tracking, mGoalFragment).commit();

		}
	}

	/*
	 * Prepare Exercise
	 */
	public void animationPreparation() {

		// Drops whatever the previous stage left, so only the three indicator dots remain.
		fragmentView.removeAllViews();

		RelativeLayout preparationLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_down_preparationtime, null, false);
		fragmentView.addView(preparationLayout);

		// Looked up across the whole activity after addView, so the ids resolve to the layout just
		// added.
		ImageView peparationItem1 = (ImageView) mActivity
				.findViewById(R.id.item1);
		ImageView peparationItem2 = (ImageView) mActivity
				.findViewById(R.id.item2);
		ImageView peparationItem3 = (ImageView) mActivity
				.findViewById(R.id.item3);

		final ImageView prearationItems[] = { peparationItem1, peparationItem2,
				peparationItem3 };

		// The counter drives a cycle: at 0, item0 goes small and item1 big, then counter becomes
		// 1; at 1, item1 goes small and item2 big, then 2; at 2, item2 goes small and item0 big,
		// then back to 0. The big dot therefore moves every 200 ms.
		preparationRunnable = new Runnable() {
			int counter = 0;

			@Override
			public void run() {

				if (counter <= 1) {

					prearationItems[counter]
							.setImageDrawable(mActivity.getResources()
									.getDrawable(
											R.drawable.indicator_circle_small_yellow));
					prearationItems[counter + 1]
							.setImageDrawable(mActivity.getResources()
									.getDrawable(
											R.drawable.indicator_circle_big_yellow));
					counter++;

				} else {
					prearationItems[2]
							.setImageDrawable(mActivity.getResources()
									.getDrawable(
											R.drawable.indicator_circle_small_yellow));
					prearationItems[0]
							.setImageDrawable(mActivity.getResources()
									.getDrawable(
											R.drawable.indicator_circle_big_yellow));
					counter = 0;
				}

				// Reposts itself with no end condition, and only displayExecutionTime or onDestroy
				// removes it.
				preparationHandler.postDelayed(this, 200);
			}
		};

		// A zero delay draws the first frame on the next looper pass.
		preparationHandler.postDelayed(preparationRunnable, 0);
	}

	/*
	 * Execution time
	 */
	public void displayExecutionTime() {

		preparationHandler.removeCallbacks(preparationRunnable);

		fragmentView.removeAllViews();

		RelativeLayout executionLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_down_chrono_execution, null, false);
		fragmentView.addView(executionLayout);

		// Save seconds of execution time for next listener
		final Button executionFinished = (Button) mActivity
				.findViewById(R.id.execution_finishedBT);
		executionFinished.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				endExecutionTime();
			}
		});

		final TextView executionTimeSeconds = (TextView) mActivity
				.findViewById(R.id.execution_time_seconds);
		final TextView executionTimeCentiseconds = (TextView) mActivity
				.findViewById(R.id.execution_time_centiseconds);

		// Elapsed time is measured from the wall clock, not counted in ticks, so late ticks do not
		// drift the display.
		final long startTime = System.currentTimeMillis();

		timerRunnable = new Runnable() {
			@Override
			public void run() {
				// Example: millis 75430 gives seconds 75, minutes 1 and centiSecond (75430 -
				// 75000) / 10 = 43, and seconds becomes 15, so the display reads "1min.15s." and
				// "43" while 75 is exported.
				long millis = System.currentTimeMillis() - startTime;
				long exportedSeconds = millis / 1000;
				// The exported value is only as fresh as the last tick, at most about 60 ms old
				// when the button is pressed.
				exportedBundle.putLong(BUNDLE_EXECUTION_TIME, exportedSeconds);
				
				int seconds = (int) (millis / 1000);
				int minutes = seconds / 60;
				int centiSecond = (int) ((millis - seconds * 1000) / 10);
				seconds = seconds % 60;

				if (minutes == 0) {
					executionTimeSeconds.setText(String
							.format("%02ds.", seconds));
				} else {
					executionTimeSeconds.setText(String.format(
							"%dmin.%02ds.", minutes, seconds));
				}

				executionTimeCentiseconds.setText(String.format("%02d",
						centiSecond));
				executionFinished.setTag(exportedSeconds);

				// Reposts itself until endExecutionTime or onDestroy removes it.
				timerHandler.postDelayed(this, 60);
			}
		};

		timerHandler.postDelayed(timerRunnable, 0);

	}

	public void endExecutionTime() {
		// The loop stops before the callback, so the bundle is not rewritten after it is handed
		// over.
		timerHandler.removeCallbacks(timerRunnable);
		fragmentView.removeAllViews();
		mCallback.onTrackingClick(
				KEY_FINISH_EXECUTION, exportedBundle);
	}

	/*
	 * Rest time
	 */
	public void startRestTime(long restTimeMillisecond) {

		// The frame is not cleared here, so this relies on the previous stage having emptied it.
		LinearLayout restLayout = (LinearLayout) mActivity.getLayoutInflater()
				.inflate(R.layout.layout_down_chrono_rest, null, false);
		fragmentView.addView(restLayout);

		final TextView restTimeTV = (TextView) mActivity
				.findViewById(R.id.rest_time);
		final ProgressBar restChrono = (ProgressBar) mActivity
				.findViewById(R.id.rest_chrono);

		final long totalRest = restTimeMillisecond;
		// The bar is measured in milliseconds, and onTick sets it to the time remaining, so it
		// empties as the rest runs down.
		restChrono.setMax((int) totalRest);
		
		// Example tick: millisUntilFinished 95400 gives seconds 95, so minutes is 1 and seconds
		// 35, shown as "1:35".
		restCountDown = new CountDownTimer(totalRest, 100) {

			public void onTick(long millisUntilFinished) {
				int seconds = (int) (millisUntilFinished / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;

				restChrono.setProgress((int) millisUntilFinished);

				restTimeTV.setText(String.format("%d:%02d", minutes, seconds));
			}

			public void onFinish() {
				fragmentView.removeAllViews();
				// Clears the rest layout before the host decides what comes next.
				mCallback.onTrackingClick(KEY_FINISH_REST, exportedBundle);
			}
		};

		restCountDown.start();
	}

	/**
	 * Returns the milliseconds of rest left at the last tick, or 0 when no rest_chrono view is
	 * present in the activity.
	 */
	public long getRestTime() {

		ProgressBar restChrono = (ProgressBar) mActivity.findViewById(R.id.rest_chrono);

		long restTime = 0;
		if (restChrono != null) {
			restTime = restChrono.getProgress();
		}

		return restTime;
	}

	/**
	 * Adds the prompt without clearing the frame, and its button reports KEY_NEXT_SET.
	 */
	public void launchNextSet(String setFeedBack) {
		RelativeLayout nextSetLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(R.layout.layout_down_next_set,
						null, false);
		fragmentView.addView(nextSetLayout);

		TextView feedback = (TextView) mActivity
				.findViewById(R.id.set_feedback);
		Button nextSetBT = (Button) mActivity.findViewById(R.id.next_setBT);

		feedback.setText(setFeedBack);

		nextSetBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onTrackingClick(KEY_NEXT_SET, exportedBundle);
			}
		});
	}

	/**
	 * Same pattern as launchNextSet, but reports KEY_NEXT_EXERCISE.
	 */
	public void launchNextExercise(String exerciseFeedBack) {
		RelativeLayout nextExerciseLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_down_next_exercise, null, false);
		fragmentView.addView(nextExerciseLayout);

		TextView feedback = (TextView) mActivity
				.findViewById(R.id.exercise_feedback);
		Button nextExerciseBT = (Button) mActivity
				.findViewById(R.id.next_exerciseBT);

		feedback.setText(exerciseFeedBack);

		nextExerciseBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onTrackingClick(KEY_NEXT_EXERCISE, exportedBundle);
			}
		});
	}
	
	public void displayGoalNextSet(List<Set> exerciseSets) {

		// Prepare layout
		fragmentView.removeAllViews();

		// isFirst is always false here, since the goal follows an earlier set.
		GoalFragment mGoalFragment = (GoalFragment) GoalFragment.newInstance(
				exerciseSets, false);

		getChildFragmentManager().beginTransaction()
				.add(R.id.container_tracking, mGoalFragment).commit();
	}

	/**
	 * Reads exercise_feedback with a first-match lookup across the activity, the same id that the
	 * next-exercise layout uses.
	 */
	public void endWorkout(String exerciseFeedBack) {
		RelativeLayout endWorkoutLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_end_workout, null, false);
		fragmentView.addView(endWorkoutLayout);

		TextView feedback = (TextView) mActivity
				.findViewById(R.id.exercise_feedback);
		Button endWorkoutBT = (Button) mActivity
				.findViewById(R.id.end_workoutBT);

		feedback.setText(exerciseFeedBack);

		endWorkoutBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onTrackingClick(KEY_END_WORKOUT, exportedBundle);
			}
		});
	}
	
	/**
	 * Empties the frame without stopping any running timer or loop.
	 */
	public void clearFragment() {
		fragmentView.removeAllViews();
	}
}
