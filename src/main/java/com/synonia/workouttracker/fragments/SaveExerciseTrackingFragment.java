/*
 * Drives the tracking panel for an exercise by swapping one of four screens into a single
 * FrameLayout: a rest-time prompt, a looping preparation animation, a running execution chrono and
 * a skippable rest countdown. The host activity is used both as ExerciseTrackerActivity, for rest
 * time, set count and starting or closing sets, and as ExerciseTrackingListener, which receives
 * the end of execution or rest together with a shared Bundle of elapsed seconds. onAttach must run
 * before onViewCreated, which opens the rest prompt. displayExecutionTime stops the preparation
 * loop, and endExecutionTime stops the chrono before reporting.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.ExerciseTrackerActivity;

public class SaveExerciseTrackingFragment extends Fragment {

	/**
	 * Receives KEY_FINISH_EXECUTION or KEY_FINISH_REST, always with exportedBundle.
	 */
	private ExerciseTrackingListener mCallback;
	/**
	 * Used for inflation and view lookup, and cast to ExerciseTrackerActivity wherever rest time,
	 * set count or set control are needed, so the host must be that class as well as the listener.
	 */
	private Activity mActivity;

	/**
	 * Holds whichever screen is current; it is set in onViewCreated, so every screen method needs
	 * the view to exist first.
	 */
	private FrameLayout fragmentView;

	/**
	 * Codes passed as indexClick: 1 when the execution chrono is stopped, 2 when a rest ends or is
	 * skipped.
	 */
	public static final int KEY_FINISH_EXECUTION = 1;
	public static final int KEY_FINISH_REST = 2;

	public static Fragment newInstance() {
		SaveExerciseTrackingFragment fragment = new SaveExerciseTrackingFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (ExerciseTrackingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ExerciseTrackingListener");
		}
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

		fragmentView = (FrameLayout) view.findViewById(R.id.container_tracking);

		// The panel always opens on the rest prompt.
		askForRest();
	};

	/**
	 * Shows the current rest time in seconds with the edit field hidden, lets
	 * displayButtonAskForRest pick the buttons by set count, and wires the edit icon to switch
	 * into edit mode.
	 */
	public void askForRest() {
		fragmentView.removeAllViews();
		RelativeLayout preparationLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(
				R.layout.layout_ask_for_rest, null, false);
		fragmentView.addView(preparationLayout);

		((EditText) fragmentView.findViewById(R.id.edittext_rest)).setVisibility(View.GONE);
		((TextView) fragmentView.findViewById(R.id.value_rest)).setText(((ExerciseTrackerActivity) mActivity).getRestTime() + " sec");
		
		displayButtonAskForRest();
		
		((ImageView) fragmentView.findViewById(R.id.ic_edit)).setOnClickListener(new OnClickListener() {

			// Edit mode hides the value and the new-set/finish row, fills the field with the
			// current rest time and relabels start_set as a validate button; the listeners set
			// below replace any earlier ones on start_set and layout_start_set.
			@Override
			public void onClick(View v) {
				((ImageView) fragmentView.findViewById(R.id.ic_edit)).setVisibility(View.GONE);
				((TextView) fragmentView.findViewById(R.id.value_rest)).setVisibility(View.GONE);
				((LinearLayout) fragmentView.findViewById(R.id.start_new_set_or_finish)).setVisibility(View.GONE);
				((EditText) fragmentView.findViewById(R.id.edittext_rest)).setVisibility(View.VISIBLE);
				((EditText) fragmentView.findViewById(R.id.edittext_rest)).setText(""+((ExerciseTrackerActivity) mActivity).getRestTime());
				((LinearLayout) fragmentView.findViewById(R.id.layout_start_set)).setVisibility(View.VISIBLE);
				((TextView) fragmentView.findViewById(R.id.start_set)).setVisibility(View.VISIBLE);
				
				((TextView) fragmentView.findViewById(R.id.start_set)).setText(getString(R.string.validate_rest_time));
				
				// The focus request is posted 100 ms later on this thread's looper instead of
				// being made at once, after the field has been made visible.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						((EditText) fragmentView.findViewById(R.id.edittext_rest)).requestFocus();
					}
				}, 100);
				
				((LinearLayout) fragmentView.findViewById(R.id.layout_start_set)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A parse failure leaves 0, and 0 means no change: an entry of "45" makes
						// the label "45 sec" and the activity's rest time 45, while "" leaves both
						// as they were.
						long newRestTime = 0;
						try {
							newRestTime = Long.valueOf(((EditText) fragmentView.findViewById(R.id.edittext_rest)).getText().toString());
						} catch (NumberFormatException e) {
							// empty or invalid input keeps the current rest time
						}
						if (newRestTime != 0) {
							((TextView) fragmentView.findViewById(R.id.value_rest)).setText(newRestTime + " sec");
							((ExerciseTrackerActivity) mActivity).setRestTime(newRestTime);
						}
						((TextView) fragmentView.findViewById(R.id.start_set)).setText(getString(R.string.ready_to_start));
						// Returns to the display state; with a set count of 1 this also replaces
						// the validate listener on start_set with one that calls startSet.
						displayButtonAskForRest();
					}
				});
				
				((TextView) fragmentView.findViewById(R.id.start_set)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same handling as the layout's listener, so a tap on the label or on its
						// surrounding layout validates the same way.
						long newRestTime = 0;
						try {
							newRestTime = Long.valueOf(((EditText) fragmentView.findViewById(R.id.edittext_rest)).getText().toString());
						} catch (NumberFormatException e) {
							// empty or invalid input keeps the current rest time
						}
						if (newRestTime != 0) {
							((TextView) fragmentView.findViewById(R.id.value_rest)).setText(newRestTime + " sec");
							((ExerciseTrackerActivity) mActivity).setRestTime(newRestTime);
						}
						((TextView) fragmentView.findViewById(R.id.start_set)).setText(getString(R.string.ready_to_start));
						displayButtonAskForRest();
					}
				});
			}
		});
	}
	
	/**
	 * With a set count of 1 only the start button is offered; otherwise the start button and its
	 * layout are hidden and the row offers a new set or finishing the exercise, with label and
	 * layout both reacting to taps. It only changes visibility and listeners, so it can be called
	 * again after editing to restore the buttons.
	 */
	public void displayButtonAskForRest() {
		((ImageView) fragmentView.findViewById(R.id.ic_edit)).setVisibility(View.VISIBLE);
		((TextView) fragmentView.findViewById(R.id.value_rest)).setVisibility(View.VISIBLE);
		((EditText) fragmentView.findViewById(R.id.edittext_rest)).setVisibility(View.GONE);
		
		if (((ExerciseTrackerActivity) mActivity).getSetCount() == 1) {
			((LinearLayout) fragmentView.findViewById(R.id.start_new_set_or_finish)).setVisibility(View.GONE);
			((TextView) fragmentView.findViewById(R.id.start_set)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});
		} else {
			((LinearLayout) fragmentView.findViewById(R.id.layout_start_set)).setVisibility(View.GONE);
			((TextView) fragmentView.findViewById(R.id.start_set)).setVisibility(View.GONE);
			((LinearLayout) fragmentView.findViewById(R.id.start_new_set_or_finish)).setVisibility(View.VISIBLE);
			
			((LinearLayout) fragmentView.findViewById(R.id.layout_new_set)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});
			((TextView) fragmentView.findViewById(R.id.new_set)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});
			((LinearLayout) fragmentView.findViewById(R.id.layout_finish_exercise)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).closeTracker();
				}
			});
			((TextView) fragmentView.findViewById(R.id.finish_exercise)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).closeTracker();
				}
			});
		}
	}

	/**
	 * Created anew by each animationPreparation call and kept as a field so that
	 * displayExecutionTime and onDestroy can remove it.
	 */
	Runnable preparationRunnable;

	public void animationPreparation() {
		fragmentView.removeAllViews();
		RelativeLayout preparationLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(
				R.layout.layout_down_preparationtime, null, false);
		fragmentView.addView(preparationLayout);
		// Looked up through the activity's window, so these ids are found in the layout that has
		// just been added to fragmentView.
		final ImageView peparationItem1 = (ImageView) mActivity.findViewById(R.id.item1);
		final ImageView peparationItem2 = (ImageView) mActivity.findViewById(R.id.item2);
		final ImageView peparationItem3 = (ImageView) mActivity.findViewById(R.id.item3);
		final ImageView[] prearationItems = { peparationItem1, peparationItem2, peparationItem3 };
		preparationRunnable = new Runnable() {
			// Chooses the step: 0 makes item1 big, 1 makes item2 big, 2 makes item0 big, so the
			// big indicator walks 1, 2, 0, 1 while the one it leaves turns small.
			int counter = 0;

			@Override
			public void run() {
				if (counter <= 1) {

					prearationItems[counter].setImageDrawable(mActivity.getResources().getDrawable(
							R.drawable.indicator_circle_small_yellow));
					prearationItems[counter + 1].setImageDrawable(mActivity.getResources().getDrawable(
							R.drawable.indicator_circle_big_yellow));
					counter++;
				} else {
					prearationItems[2].setImageDrawable(mActivity.getResources().getDrawable(
							R.drawable.indicator_circle_small_yellow));
					prearationItems[0].setImageDrawable(mActivity.getResources().getDrawable(
							R.drawable.indicator_circle_big_yellow));
					counter = 0;
				}
				// Reschedules itself every 200 ms, so one lap of the three indicators takes 600
				// ms. It only stops when displayExecutionTime or onDestroy removes it.
				preparationHandler.postDelayed(this, 200);
			}
		};
		// The first step runs at once, through the handler's queue.
		preparationHandler.postDelayed(preparationRunnable, 0);
	}

	/**
	 * Both handlers are bound to the looper of the thread that constructs the fragment, and all
	 * runnables in this class are posted to them.
	 */
	final Handler timerHandler = new Handler();
	final Handler preparationHandler = new Handler();

	/**
	 * Shared result: the chrono writes elapsed seconds under BUNDLE_EXECUTION_TIME, and both
	 * finish codes pass this bundle, so a rest report carries the last execution's value.
	 */
	final Bundle exportedBundle = new Bundle();
	Runnable timerRunnable;

	public static final String BUNDLE_EXECUTION_TIME = "execution_time";

	/**
	 * Stops the preparation loop before replacing its layout, then starts a chrono from now; the
	 * finish button and its surrounding layout both call endExecutionTime.
	 */
	public void displayExecutionTime() {
		preparationHandler.removeCallbacks(preparationRunnable);
		fragmentView.removeAllViews();
		RelativeLayout executionLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(
				R.layout.layout_down_chrono_execution, null, false);
		fragmentView.addView(executionLayout);

		final Button executionFinished = (Button) mActivity.findViewById(R.id.execution_finishedBT);
		((LinearLayout) fragmentView.findViewById(R.id.layout_execution_finished)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				endExecutionTime();
			}
		});
		executionFinished.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				endExecutionTime();
			}
		});

		final TextView executionTimeSeconds = (TextView) mActivity.findViewById(R.id.execution_time_seconds);
		final TextView executionTimeCentiseconds = (TextView) mActivity.findViewById(R.id.execution_time_centiseconds);

		final long startTime = System.currentTimeMillis();

		timerRunnable = new Runnable() {

			@Override
			public void run() {
				// For 75,430 ms elapsed: totalSeconds 75, minutes 1, seconds 15, progression
				// (75,430 − 75,000) / 10 = 43, shown as "1min.15s." and "43"; below a minute, 9 s
				// shows as "09s.".
				final long newTime = (System.currentTimeMillis() - startTime);
				final long exportedSeconds = newTime / 1000;
				// Seconds are truncated, and the bundle is rewritten on every tick, so after a
				// stop it holds the last tick's value.
				exportedBundle.putLong(BUNDLE_EXECUTION_TIME, exportedSeconds);
				int totalSeconds = (int) (newTime / 1000);
				final int minutes = totalSeconds / 60;
				final int progression = (int) ((newTime - (1000 * totalSeconds)) / 10);
				final int seconds = (int) (newTime / 1000) % 60;

				if (minutes == 0) {
					executionTimeSeconds.setText(String.format("%02ds.", seconds));
				} else {
					executionTimeSeconds.setText(String.format("%dmin.%02ds.", minutes, seconds));
				}

				executionTimeCentiseconds.setText(String.format("%02d", progression));
				executionFinished.setTag(exportedSeconds);
				// About 16 updates per second; the loop ends only through removeCallbacks in
				// endExecutionTime or onDestroy.
				timerHandler.postDelayed(this, 60);
			}
		};

		timerHandler.postDelayed(timerRunnable, 0);
	}

	/**
	 * The chrono is stopped before the report, so no later tick changes the bundle the listener
	 * receives.
	 */
	public void endExecutionTime() {
		timerHandler.removeCallbacks(timerRunnable);
		fragmentView.removeAllViews();
		mCallback.onExerciseTrackingClick(KEY_FINISH_EXECUTION, exportedBundle);
	}

	/**
	 * Set by a skip tap so that the still-running countdown's onFinish does not report a second
	 * end.
	 */
	private boolean isRestSkiped = false;
	private CountDownTimer restCountDown;

	/**
	 * The length in milliseconds is both the countdown duration and the progress bar maximum; the
	 * int cast on the maximum keeps it meaningful only up to Integer.MAX_VALUE ms.
	 */
	public void startRestTime(final long restTimeMillisecond) {
		RelativeLayout restLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(
				R.layout.layout_down_chrono_rest_skipable, null, false);
		fragmentView.addView(restLayout);
		final TextView restTimeTV = (TextView) mActivity.findViewById(R.id.rest_time);
		final ProgressBar restChrono = (ProgressBar) mActivity.findViewById(R.id.rest_chrono);

		long totalRest = restTimeMillisecond;
		restChrono.setMax((int) totalRest);

		// A skipped rest still counts down: it is cancelled here, so its end cannot take this rest's flag.
		if (restCountDown != null) {
			restCountDown.cancel();
		}
		isRestSkiped = false;

		restCountDown = new CountDownTimer(totalRest, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Called about every 100 ms: with 95,400 ms left, seconds is 95, minutes 1,
				// seconds 35, shown as "1:35", while the bar's progress falls from its maximum
				// toward 0.
				int seconds = (int) (millisUntilFinished / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;

				restChrono.setProgress((int) millisUntilFinished);
				restTimeTV.setText(String.format("%d:%02d", minutes, seconds));
			}

			@Override
			public void onFinish() {
				// A skip has already notified the listener, so this drops the timer's own finish
				// and clears the flag (the next rest clears it too).
				if (!isRestSkiped) {
					fragmentView.removeAllViews();
					mCallback.onExerciseTrackingClick(KEY_FINISH_REST, exportedBundle);
				} else {
					isRestSkiped = false;
				}
			}
		};
		restCountDown.start();

		((TextView) fragmentView.findViewById(R.id.skip_rest)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the end at once; the countdown keeps running, and the flag makes its
				// onFinish do nothing but clear the flag.
				isRestSkiped = true;
				fragmentView.removeAllViews();
				mCallback.onExerciseTrackingClick(KEY_FINISH_REST, exportedBundle);
			}
		});
		((LinearLayout) fragmentView.findViewById(R.id.layout_skip_rest)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isRestSkiped = true;
				fragmentView.removeAllViews();
				mCallback.onExerciseTrackingClick(KEY_FINISH_REST, exportedBundle);
			}
		});
	}

	/**
	 * Returns the remaining rest in milliseconds as last set on the progress bar by onTick, so it
	 * can lag by up to one tick, or 0 when no rest_chrono view is found.
	 */
	public long getRestTime() {
		long restTime = 0;
		final ProgressBar restChrono = (ProgressBar) mActivity.findViewById(R.id.rest_chrono);
		if (restChrono != null) {
			restTime = restChrono.getProgress();
		}
		return restTime;
	}

	/**
	 * Only empties the container; any running chrono, animation or countdown keeps its callbacks.
	 */
	public void clearFragment() {
		fragmentView.removeAllViews();
	}

	/**
	 * Implemented by the host activity; indexClick is KEY_FINISH_EXECUTION or KEY_FINISH_REST, and
	 * repsBundle is exportedBundle.
	 */
	public interface ExerciseTrackingListener {
		public void onExerciseTrackingClick(int indexClick, Bundle repsBundle);
	}

}
