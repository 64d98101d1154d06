/*
 * Runs an exercise-tracking panel by swapping one inflated layout at a time into the
 * `container_tracking` frame. The panels are a rest prompt with set buttons, a three-dot
 * preparation animation, an execution stopwatch and a rest countdown with skip buttons. The host
 * must implement `ExerciseTrackingListener` and be an `ExerciseTrackerActivity`, which the code
 * casts to throughout. The stopwatch writes elapsed whole seconds into the shared
 * `exportedBundle`, which is handed back with `KEY_FINISH_EXECUTION` and also with
 * `KEY_FINISH_REST`. Each loop (Handler runnable or `CountDownTimer`) is stopped by the next step
 * or by `onDestroy`.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.ExerciseTrackerActivity;
import com.synonia.workouttracker.dialogs.DialogCoachRest;

public class ExerciseTrackingFragment extends Fragment {

	private FrameLayout fragmentView;
	private Activity mActivity;

	//Rest time
	private boolean isRestSkiped =false;
	/**
	 * Kept as a field so `onDestroy` and the next `startRestTime` can cancel a countdown that is
	 * still running.
	 */
	private CountDownTimer restCountDown;

	//Execution Time
	final Handler timerHandler = new Handler();
	Runnable timerRunnable;
	
	//Preparation Time
	final Handler preparationHandler = new Handler();
	Runnable preparationRunnable;

	//Bundle parameter
	public final static String BUNDLE_EXECUTION_TIME = "execution_time";
	/**
	 * One bundle instance is reused for every callback, so it always carries the last elapsed
	 * execution seconds, even when sent with a rest event.
	 */
	final Bundle exportedBundle = new Bundle();

	// Container Activity must implement this interface
	private ExerciseTrackingListener mCallback;

       /**
        * Event codes passed as `keyEvent` to `onExerciseTrackingClick`.
        */
       final static public int KEY_FINISH_EXECUTION = 1;
       final static public int KEY_FINISH_REST = 2;

//	Static method to create an instance of ExerciseTrackingFragment unit
	public static Fragment newInstance() {
		ExerciseTrackingFragment fragment = new ExerciseTrackingFragment();
		return fragment;
	}

	public ExerciseTrackingFragment() {
	}

	//	Launch to the hosting activity, perform some work
	public interface ExerciseTrackingListener {
		public void onExerciseTrackingClick(int keyEvent, Bundle bundle);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that container activity implement the callback interface
		try {
			// A host that does not implement the listener fails fast at attach time, instead of at
			// the first callback.
			mCallback = (ExerciseTrackingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ExerciseTrackingListener");
		}

		// Kept for the many casts to `ExerciseTrackerActivity` and for activity-wide
		// `findViewById` lookups on panels already added to the window.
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
		// `attachToRoot` is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_tracking, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Maintains references to components
		fragmentView = (FrameLayout) view.findViewById(R.id.container_tracking);
		// The rest prompt is always the first panel shown.
		askForRest();
	}


	public void askForRest() {

		// Clearing first keeps exactly one panel in the frame.
		fragmentView.removeAllViews();

		final RelativeLayout prepationLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_ask_for_rest, null, false);
		fragmentView.addView(prepationLayout);

		//Display rest time
		TextView restTime = (TextView) fragmentView.findViewById(R.id.value_rest);
		// The rest value comes from the activity and is shown as whole seconds, for example "90
		// sec".
		restTime.setText(((ExerciseTrackerActivity) mActivity).getRestTime() + " sec");


		displayButtonAskForRest();

		//OnClickListener on info button
		ImageView infoBall = (ImageView) fragmentView.findViewById(R.id.ic_info);
		infoBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				((ExerciseTrackerActivity)mActivity).showExerciseDescr();

			}
		});



		//OnClickListener on edit Rest Time button
		ImageView editBall = (ImageView) fragmentView.findViewById(R.id.ic_edit);
		editBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ImageView editBall = (ImageView) fragmentView.findViewById(R.id.ic_edit);
				editBall.setVisibility(View.GONE);
			// The dialog is seeded with the current rest time and reports a new value through
			// `getRest()` when dismissed.
			final	DialogCoachRest restDialog = new DialogCoachRest(mActivity, ((ExerciseTrackerActivity)mActivity).getRestTime());
				Window restDialogWindow = restDialog.getWindow();
				restDialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				restDialog.setCanceledOnTouchOutside(false);
				// With both cancel paths off, the dialog closes only by its own dismiss, so
				// `onDismiss` always restores the icon, the edit ball and the buttons.
				restDialog.setCancelable(false);
				restDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						//initialize coach icon
						((ExerciseTrackerActivity)mActivity).getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));

						//update rest dialog
						long restTime = restDialog.getRest();
						// A returned rest of 0 leaves the previous rest time unchanged on screen
						// and in the activity.
						if(restTime != 0 ) {
							((TextView) fragmentView.findViewById(R.id.value_rest)).setText(restTime + " sec");
							((ExerciseTrackerActivity) mActivity).setRestTime(restTime);
						}

						TextView start_set = (TextView) fragmentView.findViewById(R.id.start_set);
						start_set.setText(getString(R.string.ready_to_start));
						// Re-shows the edit icon hidden before the dialog opened and re-binds the
						// buttons.
						displayButtonAskForRest();
					}
				});

				//Change 'coach' button with yellow background
				MenuItem coachMenuItem = ((ExerciseTrackerActivity)mActivity).getMenu().getItem(0);
				// The yellow coach icon marks the dialog as open; `onDismiss` puts the normal icon
				// back.
				coachMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));

				//Place correctly the dialog
				Window w = restDialog.getWindow();
				WindowManager.LayoutParams wlp = w.getAttributes();
				wlp.gravity = Gravity.RIGHT | Gravity.TOP;
				// Window margins are fractions of the screen, so on a 1080 px wide screen 0.045
				// leaves about 48 px from the right edge.
				wlp.horizontalMargin = 0.045F;
				wlp.verticalMargin = 0.09F;
				w.setAttributes(wlp);

				//Show Rest Time Dialog
				restDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				restDialog.show();

			}
		});

	}

	/**
	 * Chooses the buttons by `getSetCount()`: a count of 1 shows only "start set", while any other
	 * count shows "new set" and "finish exercise". Each action is bound on both the layout and its
	 * text view, so a tap on either starts the set or closes the tracker.
	 */
	public void displayButtonAskForRest(){

		ImageView editBall = (ImageView) fragmentView.findViewById(R.id.ic_edit);
		editBall.setVisibility(View.VISIBLE);
		TextView timeTv = (TextView) fragmentView.findViewById(R.id.value_rest);
		timeTv.setVisibility(View.VISIBLE);

		//1st set to do : display only "Start set" button
		if (((ExerciseTrackerActivity)mActivity).getSetCount() == 1) {
			((LinearLayout) fragmentView.findViewById(R.id.start_new_set_or_finish)).setVisibility(View.GONE);

			//Start Set button
			((LinearLayout) fragmentView.findViewById(R.id.layout_start_set)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});

			((TextView) fragmentView.findViewById(R.id.start_set)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});

			((LinearLayout) fragmentView.findViewById(R.id.start_new_set_or_finish)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});
		}
		//Next set
		else {
			((LinearLayout) fragmentView.findViewById(R.id.layout_start_set)).setVisibility(View.GONE);
			((TextView) fragmentView.findViewById(R.id.start_set)).setVisibility(View.GONE);
			((LinearLayout)fragmentView.findViewById(R.id.start_new_set_or_finish)).setVisibility(View.VISIBLE);

			//New Set button
			((LinearLayout) fragmentView.findViewById(R.id.layout_new_set)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});
			
			((TextView) fragmentView.findViewById(R.id.new_set)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity) mActivity).startSet();
				}
			});


			//Finish Exercise button
			((LinearLayout)fragmentView.findViewById(R.id.layout_finish_exercise)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity)mActivity).closeTracker();
				}
			});
			((TextView)fragmentView.findViewById(R.id.finish_exercise)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ExerciseTrackerActivity)mActivity).closeTracker();
				}
			});

		}

	}

	public void animationPreparation(){

		fragmentView.removeAllViews();


		final RelativeLayout prepationLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_down_preparationtime, null, false);
		fragmentView.addView(prepationLayout);

		// Looked up on the activity, which only works because the layout was added to the frame
		// just above.
		final ImageView peparationItem1 = (ImageView) mActivity.findViewById(R.id.item1);
		final ImageView peparationItem2 = (ImageView) mActivity.findViewById(R.id.item2);
		final ImageView peparationItem3 = (ImageView) mActivity.findViewById(R.id.item3);

		final ImageView[] prearationItems = { peparationItem1, peparationItem2,peparationItem3 };

		// Cycles a big dot over three items every 200 ms. Counter 0 makes item1 big, 1 makes item2
		// big, 2 makes item0 big and resets to 0. It reposts itself until displayExecutionTime or
		// onDestroy removes it.
		preparationRunnable = new Runnable() {
			int counter = 0;

			@Override
			public void run() {

				// Each step shrinks the dot that was big and enlarges the next one, so exactly one
				// dot is big after every run.
				if (counter <= 1) {
					//Draw little circle on 1st item
					prearationItems[counter].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.indicator_circle_small_yellow));
					//Draw big circle on next item
					 prearationItems[counter + 1].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.indicator_circle_big_yellow));
					counter++;
				} else {
					//Draw little circle on 3rd item
					prearationItems[2].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.indicator_circle_small_yellow));
					//Draw big circle on next item
					prearationItems[0].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.indicator_circle_big_yellow));
					counter = 0;
				}

				preparationHandler.postDelayed(this, 200);
			}
		};

		// A delay of 0 draws the first frame at once; later frames follow every 200 ms.
		preparationHandler.postDelayed(preparationRunnable, 0);

	}

	public void displayExecutionTime() {

		//Remove preparation time callback
		preparationHandler.removeCallbacks(preparationRunnable);

		fragmentView.removeAllViews();


		final RelativeLayout prepationLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_down_chrono_execution, null, false);
		fragmentView.addView(prepationLayout);

		final Button executionFinished = (Button) mActivity.findViewById(R.id.execution_finishedBT);

		((LinearLayout) fragmentView.findViewById(R.id.layout_execution_finished)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			endExecutionTime();
			}
		});
		executionFinished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endExecutionTime();
			}
		});

		final TextView executionTimeSeconds = (TextView) mActivity.findViewById(R.id.execution_time_seconds);
		final TextView executionTimeCentiseconds = (TextView) mActivity.findViewById(R.id.execution_time_centiseconds);

		// Wall-clock start; every tick measures from this value, so ticks that run late do not
		// drift the display.
		final long startTime = System.currentTimeMillis();

		timerRunnable = new Runnable() {
			@Override
			public void run() {
				// Example: 75 430 ms gives `exportSeconds` 75, minutes 1, centiseconds (75430 −
				// 75000) / 10 = 43 and seconds 15, shown as "1min.15s." and "43".
				long millis = System.currentTimeMillis() - startTime;

				long exportSeconds = millis / 1000;
				// Overwritten on each tick, so the value sent at the end is the last tick's,
				// truncated to whole seconds.
				exportedBundle.putLong(BUNDLE_EXECUTION_TIME, exportSeconds);

				int seconds = (int) (millis / 1000);
				int minutes = seconds / 60;
				int centiSecond = (int) ((millis - seconds * 1000) / 10);
				seconds = seconds % 60;

				if (minutes == 0) {
					executionTimeSeconds.setText(String.format("%02ds.", seconds));
				} else {
					executionTimeSeconds.setText(String.format("%dmin.%02ds.", minutes, seconds));
				}
				executionTimeCentiseconds.setText(String.format("%02d", centiSecond));
				// The finish button also carries the elapsed seconds as its tag.
				executionFinished.setTag(exportSeconds);
				// Refreshes about every 60 ms so the centiseconds visibly move.
				timerHandler.postDelayed(this, 60);
			}
		};

		timerHandler.postDelayed(timerRunnable, 0);
	}



	/**
	 * Removes the tick first, so the bundle cannot change after it is handed to the activity.
	 */
	public void endExecutionTime() {
		//Remove execution time callback
		timerHandler.removeCallbacks(timerRunnable);

		//Delete views
		fragmentView.removeAllViews();

		//Notify the activity that the execution is finished
		mCallback.onExerciseTrackingClick(KEY_FINISH_EXECUTION,exportedBundle);

	}

	/**
	 * Adds the rest panel without clearing the frame, relying on the previous step (for example
	 * `endExecutionTime`) having emptied it. The rest length in milliseconds is also the progress
	 * bar maximum, cast to `int`.
	 */
	public void startRestTime(final long restTimeMillisecond) {

		// Layout for Rest Time
		final RelativeLayout restTimeLayout = (RelativeLayout) mActivity
				.getLayoutInflater().inflate(
						R.layout.layout_down_chrono_rest_skipable, null, false);
		fragmentView.addView(restTimeLayout);

		//Declare all items to make the chrono rest
		final TextView restTimeTV = (TextView) mActivity.findViewById(R.id.rest_time);
		final ProgressBar restChrono = (ProgressBar) mActivity.findViewById(R.id.rest_chrono);


		//Rest Time progress bar
		final long totalRest = restTimeMillisecond;
		// Example: 90 000 ms sets max 90 000; ticks set progress to the remaining milliseconds, so
		// the bar empties as rest runs down.
		restChrono.setMax((int)totalRest);


		// A skipped rest still counts down: it is cancelled here, so its end cannot take this rest's flag.
		if (restCountDown != null) {
			restCountDown.cancel();
		}
		isRestSkiped = false;

		 // Ticks every 100 ms, which bounds how fresh the text and progress values are.
		 restCountDown = new CountDownTimer(totalRest, 100) {
			public void onTick(long millisUntilFinished) {
				// Example: 65 400 ms remaining gives 65 s, that is 1 min and 5 s, shown as "1:05".
				int seconds = (int) (millisUntilFinished / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;

				//Update chrono progess bar
				restChrono.setProgress((int)millisUntilFinished);
				//Update chrono textview
				restTimeTV.setText(String.format("%d:%02d", minutes, seconds));
			}

			// Skipping does not cancel the countdown, so onFinish still runs. The flag stops a
			// second KEY_FINISH_REST and is reset here or when the next rest starts.
			public void onFinish() {
				//Notify the activity if click was not done on 'skip button'
				if (!isRestSkiped) {
					// A normal end clears the panel and reports `KEY_FINISH_REST` once.
					fragmentView.removeAllViews();
					mCallback.onExerciseTrackingClick(KEY_FINISH_REST,exportedBundle);
				}
				//Action for the 'skipping rest' button
				else {
					isRestSkiped = false;
				}
			}
		};

	 	restCountDown.start();

		TextView skipRest = (TextView)fragmentView.findViewById(R.id.skip_rest);
		skipRest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the skip before notifying, so the still-running countdown's `onFinish`
				// does not report the rest end a second time.
				isRestSkiped = true;
				((ExerciseTrackerActivity)mActivity).setRestMode(false);
				fragmentView.removeAllViews();
				mCallback.onExerciseTrackingClick(KEY_FINISH_REST, exportedBundle);
			}
		});

		((LinearLayout) fragmentView.findViewById(R.id.layout_skip_rest)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRestSkiped = true;
				fragmentView.removeAllViews();
				mCallback.onExerciseTrackingClick(KEY_FINISH_REST, exportedBundle);
			}
		});


	}

	/**
	 * Returns the remaining rest in milliseconds as last set on the progress bar (100 ms steps),
	 * or 0 when no rest bar is in the window.
	 */
	public long getRestTime() {
		long restTime =0;
		final ProgressBar restChrono = (ProgressBar) mActivity.findViewById(R.id.rest_chrono);
		if (restChrono != null) {
			restTime =restChrono.getProgress();
		}

		return restTime;
	}

	public void clearFragment() {
		// Empties the frame without stopping any running loop; the stops live in the other methods
		// and in `onDestroy`.
		fragmentView.removeAllViews();
	}
}
