/*
 * Runs one guided workout session: it loads the workout's sets and exercises, then steps the user
 * through each set with a five-second preparation countdown, timed execution, a rest period and a
 * repetitions prompt, showing set and exercise feedback before handing the completion percentages
 * to the feedback activity. Progress is held in shared counters for the current exercise, the set
 * within that exercise and the set within the workout. The tracking fragment's callbacks advance
 * these counters, and the upper pager of set pages and the lower pager of tracking and tips pages
 * are rebuilt from them. When the first exercise finishes, background tasks record the workout as
 * done and copy the workouts at the same program position, with their sets and exercises. Each
 * finished exercise then adjusts the copy's weights from the repetitions reached. Exercise and tip
 * videos play from local files, or are fetched over FTP on first use and their stored URIs
 * rewritten.
 */
package com.synonia.workouttracker.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.ShelfHasProgramTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.database.WorkoutTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.dialogs.DialogCoachLoadingVideo;
import com.synonia.workouttracker.dialogs.DialogCoachQuit;
import com.synonia.workouttracker.dialogs.DialogCoachRepetitions;
import com.synonia.workouttracker.fragments.ExerciseFeedbackFragment;
import com.synonia.workouttracker.fragments.GoalFragment;
import com.synonia.workouttracker.fragments.IndicatorSetOverviewFragment;
import com.synonia.workouttracker.fragments.ProTipsFragment;
import com.synonia.workouttracker.fragments.SetFragment;
import com.synonia.workouttracker.fragments.TrackingFragment;
import com.synonia.workouttracker.objects.Exercise;
import com.synonia.workouttracker.objects.Set;
import com.synonia.workouttracker.objects.Workout;
import com.synonia.workouttracker.util.WrapContentViewPager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The three fragment listener interfaces are the entry points that move the session forward: goal
 * choice, tracking buttons and tip selection all arrive here as callbacks.
 */
public class WorkoutTrackerActivity extends FragmentActivity
		implements ProTipsFragment.ProTipsClickListener, GoalFragment.SetGoalListener,
		TrackingFragment.TrackingListener {

	/**
	 * Source of the video currently shown: a server path (recognised by containing "/videos/")
	 * until it is downloaded, then the absolute local file path.
	 */
	private String videoUriString;
	private Menu menu;
	/**
	 * False while a set is being performed, which blocks the tracking/tips switch buttons and the
	 * lower pager's swiping; set back to true when the set overview animation ends or an exercise
	 * completes.
	 */
	private boolean isSwitchable = true;
	/**
	 * True from the end of an execution until the tracking fragment reports the rest is over; it
	 * decides whether the repetitions dialog or the rest end shows the next-step feedback.
	 */
	private boolean isRestTime = false;
	/**
	 * Lets the rest countdown on the tips switch write its label only while the tips page is
	 * shown, so a timer still ticking after a switch back to tracking leaves the label alone.
	 */
	private boolean displayChronoInSwitch = false;
	private boolean isVideoPlayed = false;
	/**
	 * Becomes true once the first exercise is finished and the workout-done records have been
	 * queued; before that, entered repetitions are buffered instead of written.
	 */
	private boolean isProgramRegistered = false;
	/**
	 * Set when the repetitions of the last set have been confirmed and cleared once feedback is
	 * shown; together with isRestTime it makes whichever of "rest over" and "reps confirmed" comes
	 * second trigger the bottom feedback.
	 */
	private boolean areFormatSaved = false;
	private FragmentActivity mActivity;
	private WrapContentViewPager upperViewPager;
	private WrapContentViewPager downViewPager;
	private TrackingFragment mTrackingFragment;
	private ProTipsFragment mProTipsFragment;
	private IndicatorSetOverviewFragment indicatorSetOverview;
	private TextView formatCurrentSet;
	private CountDownTimer countDownTimerOnSwitch;
	private Animation makeAppear;
	private Animation makeAppearSetOverview;
	private Animation makeDisappear;

	private boolean isExerciseFeedBackDisplayed = false;
	private static final int POSITION_TRACKING = 0;
	private static final int POSITION_TIPS = 1;

	private List<Exercise> workoutExercises = new ArrayList<Exercise>();
	private List<Set> workoutSets = new ArrayList<Set>();
	private List<Set> exerciseSets = new ArrayList<Set>();
	/**
	 * Repetitions entered for each set of the first completed exercise, in set order, held until
	 * the user_do_set rows exist and then written by updateSetsDoneForFirstCompleteExercise.
	 */
	private List<Integer> repetitionsDone_firstCompleteExercise = new ArrayList<Integer>();
	private String id_workout;
	/**
	 * Index into workoutSets of the next set to perform; incremented after each execution and
	 * jumped by the exercise's set count when an exercise is skipped.
	 */
	private int currentSetInWorkout = 0;
	/**
	 * Index of the next set within exerciseSets; it equals exerciseSets.size() when the exercise
	 * is done and is reset to 0 when the next exercise is launched.
	 */
	private int currentSetInExercise = 0;
	private int currentExercise = 0;
	private long set_duration = 0;
	private long set_rest_period = 0;
	/**
	 * Repetitions of the last confirmed set, stored just before updateCurrentSetDone reads it for
	 * the database update.
	 */
	private int set_repetitions = 0;
	/**
	 * Copies of the sets done in the current exercise with the repetitions actually reached; it is
	 * used for the set pages and the weight adjustment, and is emptied by updateExerciseWeight.
	 */
	private List<Set> setsDone_currentExercise = new ArrayList<Set>();
	/**
	 * Both lists are filled in the same loop, so index i of nextSimilarWorkouts is the copy of
	 * currentWorkouts.get(i); later code pairs them by index.
	 */
	private List<Workout> nextSimilarWorkouts = new ArrayList<Workout>();
	private List<Workout> currentWorkouts = new ArrayList<Workout>();
	/**
	 * Percent of target repetitions per set of the current exercise, in set order; it is replaced
	 * by an empty list for each new exercise.
	 */
	private List<ParcelableFloat> percentageCompletionSet = new ArrayList<ParcelableFloat>();
	/**
	 * One entry per exercise, indexed like workoutExercises: the mean set percentage for completed
	 * exercises, 0 for skipped ones.
	 */
	private List<ParcelableFloat> percentageCompletionExercises = new ArrayList<ParcelableFloat>();

	private VideoView mVideoView;
	/**
	 * Playback position in milliseconds saved in onPause and sought again in onResume; it starts
	 * at 100 so the first frame shown is slightly into the clip.
	 */
	private int videoPlayTime = 100;

	/**
	 * Connection created by connectToFTPServer in one background task and reused by the download
	 * task that follows it.
	 */
	public FTPClient mFTPClient = null;

	/**
	 * Wraps a single float so completion percentages can travel in Parcelable array lists through
	 * intents and fragment arguments.
	 */
	public static class ParcelableFloat implements Parcelable {
		private float mFloat;

		public ParcelableFloat(float input_float) {
			mFloat = input_float;
		}

		public float getFloat() {
			return mFloat;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(mFloat);
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild instances; it delegates to the
		 * private Parcel constructor.
		 */
		public static final Parcelable.Creator<ParcelableFloat> CREATOR = new Parcelable.Creator<ParcelableFloat>() {
			public ParcelableFloat createFromParcel(Parcel in) {
				return new ParcelableFloat(in);
			}

			public ParcelableFloat[] newArray(int size) {
				return new ParcelableFloat[size];
			}
		};

		// example constructor that takes a Parcel and gives you an object
		// populated with it's values
		private ParcelableFloat(Parcel in) {
			// Reads exactly the one float that writeToParcel writes, so the two must stay in the
			// same order and type.
			mFloat = in.readFloat();
		}
	}

	/**
	 * Order matters here: the sets must be loaded before the format text and exerciseSets are
	 * computed, exerciseSets must exist before the lower adapter is built, and the animations must
	 * be loaded before updateAndDisplaySetOverview starts one of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_workouttracker);

		mVideoView = (VideoView) findViewById(R.id.exercise_video);

		// Looping is set once the media is prepared, so every clip loaded into this view repeats
		// until paused.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});

		// Change Background of actionBar
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.shape_actionbar_background));

		// Choose Which Exercise is starting
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry both the workout id and its exercise list; without them
		// workoutExercises stays empty and the later get(currentExercise) calls throw.
		if (extras != null) {
			id_workout = extras.getString("id_workout");
			workoutExercises = extras.getParcelableArrayList("workoutExercises");
		}

		// Get workout's sets
		workoutSets = getSetsOfWorkout(id_workout);

		// Get the sets (done in this exercise) and current reps x weight
		updateExerciseFormatAndExerciseSets();

		// Set up the lower ViewPager (tracking and tips)
		DownPagerAdapter downPagerAdapter = new DownPagerAdapter(
				(WorkoutTrackerActivity) mActivity, getSupportFragmentManager(),
				exerciseSets, workoutExercises.get(currentExercise).getIdExercise(),
				programPartIdFromWorkout(id_workout), true);

		// The lower pager is the same whether reached by swipe or by the switch buttons, because
		// page selection calls the same switch methods the buttons do.
		downViewPager = (WrapContentViewPager) findViewById(R.id.down_viewpager);
		downViewPager.setAdapter(downPagerAdapter);
		downViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						switch (arg0) {
						case POSITION_TRACKING:
							switchToTracking();
							break;
						case POSITION_TIPS:
							switchToTips();
							break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// Not used
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// Not used
					}
				});

		// Switch buttons between tracking and tips
		((LinearLayout) findViewById(R.id.switch_tracking))
				.setOnClickListener(listenerSwitchTracking);
		((LinearLayout) findViewById(R.id.switch_tips))
				.setOnClickListener(listenerSwitchTips);

		// Load different animations
		makeAppear = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.appear);
		// The set overview uses its own appear animation because updateAndDisplaySetOverview
		// attaches a listener to it that the plain appear animation must not carry.
		makeAppearSetOverview = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.appear_setoverview);
		makeDisappear = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.disappear);

		// Shows the set pages for the first exercise right away; currentSetInExercise is 0 here,
		// so no slide-to-current animation listener is attached.
		updateAndDisplaySetOverview();
	}

	/**
	 * Looks up the shelf_id linked to this workout in the shelf-has-program table, using the first
	 * matching row; "0" is returned when the workout has no link.
	 */
	private String programPartIdFromWorkout(String workoutId) {
		String programPartId = "0";
		String[] projection = ShelfHasProgramTable.TABLE_PROGRAMPART_HAS_WORKOUT_COLUMNS;
		String selection = "program_id = ? ";
		String[] selectionArgs = { workoutId };
		String sortOrder = null;
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM, projection,
				selection, selectionArgs, sortOrder);
		// moveToFirst on an empty cursor just returns false, so the count check is what keeps
		// getString from reading a missing row.
		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			programPartId = cursor.getString(cursor
					.getColumnIndex("shelf_id"));
		}
		cursor.close();
		return programPartId;
	}

	private List<Set> getSetsOfWorkout(String workoutId) {
		List<Set> sets_selectedWorkout = new ArrayList<Set>();
		String[] projection = SetTable.TABLE_SET_COLUMNS;
		String selection = "workout_id = ?";
		String[] selectionArgs = { workoutId };
		// Numeric cast so positions sort as numbers: with text sorting "10" would fall between "1"
		// and "2", while here it comes after "9".
		String sortOrder = "CAST(set_position AS INTEGER)";
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
				selectionArgs, sortOrder);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Set new_set = new Set(cursor);
			sets_selectedWorkout.add(new_set);
			cursor.moveToNext();
		}
		cursor.close();
		return sets_selectedWorkout;
	}

	/**
	 * The menu reference is kept because every coach dialog recolours menu item 0; those dialogs
	 * therefore need this method to have run first.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.coach_menu, menu);
		this.menu = menu;

		// Loading the video here, not in onCreate, means a download started by it can already use
		// the menu icon in its progress dialog.
		setExerciseVideoAndExerciseTitle();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean itemSelected;
		switch (item.getItemId()) {
		case R.id.menu_coach:
			showDialogCoach();
			itemSelected = true;
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}

	/**
	 * Shows the current exercise's description in the coach bubble, turning the coach icon yellow
	 * while it is open and back on dismiss.
	 */
	private void showDialogCoach() {
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		String textCoach = workoutExercises.get(currentExercise).getExerciseDescr();
		DialogCoach dialogCoach = new DialogCoach(this, textCoach);
		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				menu.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.ic_coach));

			}
		});

		// Accessing window attributes to change x,y position of the dialog
		Window window = dialogCoach.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Gravity pins the dialog to the top-right corner, and the margins are fractions of the
		// screen size (4.5% of the width, 9% of the height) that place it near the coach icon.
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;
		window.setAttributes(wlp);
		// Clearing the dim flag keeps the workout screen fully visible behind the bubble.
		dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoach.show();
	}
	
	/**
	 * Same bubble as above, but with caller-supplied text, so other screens' code can show coach
	 * messages.
	 */
	public void showDialogCoach(String dialogText) {
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		DialogCoach dialogCoach = new DialogCoach(this, dialogText);
		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				menu.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.ic_coach));

			}
		});

		// Accessing window attributes to change x,y position of the dialog
		Window window = dialogCoach.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;
		window.setAttributes(wlp);
		dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoach.show();
	}


	/**
	 * Back never closes the screen directly; the user must confirm in the quit dialog.
	 */
	@Override
	public void onBackPressed() {
			showDialogQuit();
	}

	/**
	 * Reloads the current video and restores the saved position; a null URI means only an image is
	 * shown, so nothing is loaded.
	 */
	private void launchVideo() {
		if (videoUriString != null) {
			mVideoView.setVideoURI(Uri.parse(videoUriString));
			mVideoView.seekTo(videoPlayTime);
		}
	}

	public String getVideoUri() {
		return videoUriString;
	}

	/**
	 * The video view drops its content when the activity is paused, so it is reloaded here and
	 * restarted only if it was playing before.
	 */
	@Override
	protected void onResume() {
		launchVideo();
		if (isVideoPlayed) {
			mVideoView.start();
		}
		super.onResume();
	}

	/**
	 * Saves the position for onResume; the flag is cleared only when the video is not actually
	 * playing, so a playing video resumes after returning.
	 */
	@Override
	protected void onPause() {
		videoPlayTime = mVideoView.getCurrentPosition();

		// check if the video is really playing
		if (!mVideoView.isPlaying()) {
			isVideoPlayed = false;
		}
		super.onPause();
	}

	/**
	 * The quit dialog closes the activity only when its isQuitted flag is set at dismissal; any
	 * other dismissal keeps the workout going.
	 */
	private void showDialogQuit() {
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		String textCoach = getString(R.string.warning_leave_workout);
		final DialogCoachQuit dialogCoachQuit = new DialogCoachQuit(this, textCoach);
		dialogCoachQuit.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoachQuit.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				menu.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.ic_coach));

				// Checked in the dismiss listener so both confirmation and other ways of closing
				// pass through the same icon reset first.
				if (dialogCoachQuit.isQuitted()) {
					finish();
				}
			}
		});

		// Accessing window attributes to change x,y position of the dialog
		Window window = dialogCoachQuit.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;
		window.setAttributes(wlp);
		dialogCoachQuit.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoachQuit.show();
	}

	/**
	 * Rebuilds the set pages from scratch with a new adapter each time, since the pages' text
	 * depends on currentSetInExercise, the sets done and their percentages.
	 */
	private void updateAndDisplaySetOverview() {
		if (upperViewPager == null) {
			upperViewPager = (WrapContentViewPager) findViewById(R.id.viewpager_setoverview);
		}
		// Create SetOverview ViewPager with correct infos
		UpperPagerAdapter updatedSetPagerAdapter = new UpperPagerAdapter(
				getSupportFragmentManager(), currentSetInExercise, exerciseSets,
				setsDone_currentExercise, percentageCompletionSet);
		upperViewPager.setAdapter(updatedSetPagerAdapter);

		// Bring the frame layout
		((FrameLayout) findViewById(R.id.framelayout_setoverview))
				.setVisibility(View.VISIBLE);

		// After the first set, the pager jumps without animation to the set just done, then slides
		// to the next set when the appear animation ends, and switching is re-enabled at that
		// point. The listener stays attached to the shared animation object for later runs.
		if (currentSetInExercise != 0) {
			makeAppearSetOverview
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							upperViewPager.setCurrentItem(
									currentSetInExercise - 1, false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							// Not used
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							upperViewPager.setCurrentItem(currentSetInExercise,
									true);
							isSwitchable = true;
							downViewPager
									.setSwipeMode(isSwitchable);
						}
					});
		}

		// Create Indicator for SetOverview
		((FrameLayout) findViewById(R.id.container_indicator_setoverview))
				.removeAllViews();
		// The old indicator's views are removed and a new fragment added at position 0; it follows
		// the pager through onPageSelected below.
		indicatorSetOverview = (IndicatorSetOverviewFragment) IndicatorSetOverviewFragment
				.newInstance(exerciseSets, 0);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container_indicator_setoverview, indicatorSetOverview)
				.commit();
		upperViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						indicatorSetOverview.setCurrentPosition(arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// Not used
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// Not used
					}
				});
		// Launch the animation
		((FrameLayout) findViewById(R.id.framelayout_setoverview))
				.startAnimation(makeAppearSetOverview);
		// Swiping between set pages is allowed whenever the overview is redisplayed; switchToTips
		// and startSet turn it off again.
		upperViewPager.setSwipeMode(true);
	}

	/**
	 * Shows the tracking page: stops the rest countdown on the tips switch, brings back the set
	 * overview or exercise feedback, and reloads the exercise's own video in place of any tip
	 * video.
	 */
	private void switchToTracking() {
		displayChronoInSwitch = false;
		// A countdown exists only if tips were opened during a rest; cancelling it and restoring
		// the label keeps the switch from showing a stale time.
		if (countDownTimerOnSwitch != null) {
			countDownTimerOnSwitch.cancel();
			countDownTimerOnSwitch = null;
			((TextView) findViewById(R.id.text_tracking))
					.setText(getString(R.string.tracking));
		}
		showSetData();

		((WrapContentViewPager) findViewById(R.id.viewpager_setoverview))
				.setSwipeMode(true);

		// Update Video
		videoUriString = workoutExercises.get(currentExercise).getUriVideo();
		// A local video is loaded paused at 100 ms, so the exercise shows its frame until startSet
		// plays it; otherwise the exercise photo is shown.
		if (isVideoDownloaded()) {

			((ImageView) findViewById(R.id.exercise_or_tip_photo))
					.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);

			// Update the video
			Uri videoUri = Uri.parse(videoUriString);
			mVideoView.setVideoURI(videoUri);
			mVideoView.seekTo(100);
			mVideoView.pause();
			isVideoPlayed = false;
		} else {
			displayExerciseOrTipImage(workoutExercises.get(currentExercise)
					.getUriPhotoExercise());
		}

		((LinearLayout) findViewById(R.id.switch_tracking))
				.setBackground(getResources().getDrawable(
						R.drawable.shape_yellow_with_border));
		((LinearLayout) findViewById(R.id.switch_tips))
				.setBackground(getResources().getDrawable(
						R.drawable.shape_yellow_only_border));

		((ImageView) findViewById(R.id.ic_tracking)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chrono_marron));
		((ImageView) findViewById(R.id.ic_tips)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fangs_jaune));
		
		((TextView) findViewById(R.id.text_tracking)).setTextColor(
						getResources().getColor(R.color.marron));
		((TextView) findViewById(R.id.text_tips)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		downViewPager.setCurrentItem(POSITION_TRACKING);
	}

	/**
	 * Shows the tips page: hides the set data, locks the set pager, recolours both switches, and
	 * during a rest shows the remaining rest time on the tracking switch.
	 */
	private void switchToTips() {
		hideSetData();
		((WrapContentViewPager) findViewById(R.id.viewpager_setoverview))
				.setSwipeMode(false);
		((LinearLayout) findViewById(R.id.switch_tracking))
				.setBackground(getResources().getDrawable(
						R.drawable.shape_yellow_only_border));
		((LinearLayout) findViewById(R.id.switch_tips))
				.setBackground(getResources().getDrawable(
						R.drawable.shape_yellow_with_border));
		
		((ImageView) findViewById(R.id.ic_tracking)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chrono_jaune2));
		((ImageView) findViewById(R.id.ic_tips)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fangs_marron));

		((TextView) findViewById(R.id.text_tracking)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		((TextView) findViewById(R.id.text_tips)).setTextColor(
				getResources().getColor(R.color.marron));

		downViewPager.setCurrentItem(POSITION_TIPS);
		displayChronoInSwitch = true;

		// Display timer if needed
		if (isRestTime) {
			long restLeft = mTrackingFragment.getRestTime();
			// Counts down from the tracking fragment's remaining rest time with 100 ms ticks, so
			// the label tracks the real rest closely.
			countDownTimerOnSwitch = new CountDownTimer(restLeft, 100) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (displayChronoInSwitch) {
						// Example: 75,400 ms left gives 75 seconds, which becomes 1 minute and 15
						// seconds and is shown as "1:15".
						int seconds = (int) (millisUntilFinished / 1000);
						int minutes = seconds / 60;
						seconds = seconds % 60;
						((TextView) findViewById(R.id.text_tracking))
								.setText(String.format("%d:%02d", minutes,
										seconds));
					}
				}

				@Override
				public void onFinish() {
					((TextView) findViewById(R.id.text_tracking))
							.setText(getString(R.string.tracking));
				}
			};
			countDownTimerOnSwitch.start();
		}
	}

	/**
	 * Animates out whichever of the set overview and exercise feedback is visible; isShown keeps
	 * already hidden panels from animating.
	 */
	private void hideSetData() {
		FrameLayout setOverview = ((FrameLayout) findViewById(R.id.framelayout_setoverview));
		FrameLayout exerciseFeedback = ((FrameLayout) findViewById(R.id.container_exercise_feedback));

		if (setOverview.isShown()) {
			setOverview.startAnimation(makeDisappear);
			setOverview.setVisibility(View.INVISIBLE);

		}
		if (exerciseFeedback.isShown()) {
			exerciseFeedback.startAnimation(makeDisappear);
			exerciseFeedback.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows exactly one panel: the exercise feedback after an exercise finishes, otherwise the set
	 * overview.
	 */
	private void showSetData() {
		FrameLayout setOverview = ((FrameLayout) findViewById(R.id.framelayout_setoverview));
		FrameLayout exerciseFeedback = ((FrameLayout) findViewById(R.id.container_exercise_feedback));

		if (!setOverview.isShown() && !isExerciseFeedBackDisplayed) {
			setOverview.startAnimation(makeAppear);
			setOverview.setVisibility(View.VISIBLE);
		}
		if (!exerciseFeedback.isShown() && isExerciseFeedBackDisplayed) {
			exerciseFeedback.startAnimation(makeAppear);
			exerciseFeedback.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by DownPagerAdapter whenever it makes or restores the tracking page, so
	 * mTrackingFragment always points at the live fragment.
	 */
	public void setTrackingFragment(TrackingFragment tf) {
		mTrackingFragment = tf;
	}

	public void setProTipsFragment(ProTipsFragment ptf) {
		mProTipsFragment = ptf;
	}

	/**
	 * Sets the title and video for currentExercise; when the video is still on the server, the
	 * photo is shown and a download starts only if a network is available.
	 */
	private void setExerciseVideoAndExerciseTitle() {
		// Set exercise title
		setTitle(workoutExercises.get(currentExercise).getExerciseName());

		// Update the video
		videoUriString = workoutExercises.get(currentExercise).getUriVideo();

		if (isVideoDownloaded()) {
			Uri uri = Uri.parse(videoUriString);
			mVideoView.setVideoURI(uri);
			mVideoView.seekTo(100);

		} else {
			displayExerciseOrTipImage(workoutExercises.get(currentExercise)
					.getUriPhotoExercise());
			if (isOnline()) {
				new DownloadVideoFromServer().execute();
			}
		}
	}

	/**
	 * Shows a photo instead of the video view and resizes the image to the source photos' 595:336
	 * ratio.
	 */
	private void displayExerciseOrTipImage(String strUri) {
		// Set correct image without video
		final ImageView photoExercise = (ImageView) findViewById(R.id.exercise_or_tip_photo);
		Uri photoUri = Uri.parse(strUri);
		photoExercise.setImageURI(photoUri);
		mVideoView.setVisibility(View.GONE);
		photoExercise.setVisibility(View.VISIBLE);

		// Change height of imageView to maintain ratio, once it is laid out
		final int ORIGINAL_PHOTO_WIDTH_PX = 595;
		final int ORIGINAL_PHOTO_HEIGHT_PX = 336;
		// Posted so it runs after layout, when getWidth returns the real width instead of 0.
		photoExercise.post(new Runnable() {
			@Override
			public void run() {
				int actual_photo_width_px = photoExercise.getWidth();
				// Integer arithmetic: a width of 1080 gives 1080 × 336 / 595 = 609 after
				// truncation, so floor has no further effect.
				int new_photo_height_px = (int) Math.floor(actual_photo_width_px
						* ORIGINAL_PHOTO_HEIGHT_PX / ORIGINAL_PHOTO_WIDTH_PX);
				FrameLayout.LayoutParams paramImageView = (FrameLayout.LayoutParams) photoExercise
						.getLayoutParams();
				paramImageView.height = new_photo_height_px;
				photoExercise.setLayoutParams(paramImageView);
			}
		});
	}

	/**
	 * Prepares the "reps x weight" text for the next set in the workout, hidden until execution
	 * starts, and gathers every workout set whose exercise id matches the current exercise.
	 */
	private void updateExerciseFormatAndExerciseSets() {
		// Set text with format
		formatCurrentSet = (TextView) findViewById(R.id.set_repetitionsTV);
		// Reads workoutSets at currentSetInWorkout, so the counter must still point inside the
		// list when this runs.
		String formatSet = workoutSets.get(currentSetInWorkout).getRepetitions()
				+ " REPS x " + workoutSets.get(currentSetInWorkout).getWeight()
				+ " KG";
		formatCurrentSet.setText(formatSet);
		formatCurrentSet.setVisibility(View.INVISIBLE);

		// Keep the sets of the current exercise
		exerciseSets = new ArrayList<Set>();
		long current_exercise_id = workoutExercises.get(currentExercise)
				.getIdExercise();
		// All sets with a matching exercise id are collected in workout order, so the exercise's
		// sets are expected to be adjacent in workoutSets for the index arithmetic used elsewhere.
		for (int i = 0; i < workoutSets.size(); i++) {
			if (workoutSets.get(i).getIdExercise() == current_exercise_id) {
				exerciseSets.add(workoutSets.get(i));
			}
		}
	}

	/**
	 * Called after each confirmed set: it either moves the set overview to the next set, or, once
	 * all sets of the exercise are done, records progress and shows the exercise feedback.
	 */
	private void displayExerciseFeedbackTop() {
		if (currentSetInExercise >= exerciseSets.size()) {
			// The workout-done task is queued first: it fills currentWorkouts and
			// nextSimilarWorkouts, which the exercise task's weight update reads, and
			// AsyncTask.execute runs tasks one after another.
			if (!isProgramRegistered) {
				new UpdateDatabaseWorkoutDone().execute();
				isProgramRegistered = true;
			}
			// execute runs onPreExecute at once on this thread, so the exercise's completion
			// percentage is in the list before displayExerciseFeedBack reads it below.
			new UpdateDatabaseExercise().execute();
			isSwitchable = true;
			downViewPager.setSwipeMode(isSwitchable);
			displayExerciseFeedBack();

		} else {
			updateAndDisplaySetOverview();
		}
	}

	/**
	 * Replaces the set overview with a new feedback fragment built from the sets done and the
	 * exercise's completion percentage.
	 */
	private void displayExerciseFeedBack() {
		// Hide setOverview and show exercisefeedback
		if (((FrameLayout) findViewById(R.id.framelayout_setoverview)).isShown()) {
			((FrameLayout) findViewById(R.id.framelayout_setoverview))
					.setVisibility(View.INVISIBLE);
		}

		// Load the Exercise Feedback Fragment
		((FrameLayout) findViewById(R.id.container_exercise_feedback))
				.removeAllViews();
		((FrameLayout) findViewById(R.id.container_exercise_feedback))
				.setVisibility(View.VISIBLE);
		((FrameLayout) findViewById(R.id.container_exercise_feedback))
				.startAnimation(makeAppear);
		// percentageCompletionExercises.get(currentExercise) works only because every earlier
		// exercise, completed or skipped, added exactly one entry.
		ExerciseFeedbackFragment feedbackFragment = (ExerciseFeedbackFragment) ExerciseFeedbackFragment
				.newInstance(
						setsDone_currentExercise,
						percentageCompletionExercises.get(currentExercise)
								.getFloat());
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container_exercise_feedback, feedbackFragment)
				.commit();
	}

	/**
	 * Mean of the set percentages, e.g. sets at 100% and 80% give 90%.
	 */
	private float completionExercise() {
		float total_percentage = 0;
		for (int i = 0; i < percentageCompletionSet.size(); i++) {
			total_percentage += percentageCompletionSet.get(i).getFloat();
		}
		return total_percentage / percentageCompletionSet.size();
	}

	/**
	 * Makes one page per set of the current exercise; a page shows "done" with reps and percentage
	 * only when the set has already been confirmed.
	 */
	public static class UpperPagerAdapter extends FragmentStatePagerAdapter {
		private List<Set> exerciseSets;
		private List<Set> setsDone;
		private List<ParcelableFloat> percentageCompletionSet = new ArrayList<ParcelableFloat>();
		private int currentSetInExercise;

		public UpperPagerAdapter(FragmentManager fm, int currentSetInExercise,
				List<Set> exerciseSets, List<Set> setsDone,
				List<ParcelableFloat> percentageCompletionSet) {
			super(fm);
			this.exerciseSets = exerciseSets;
			this.setsDone = setsDone;
			this.percentageCompletionSet = percentageCompletionSet;
			this.currentSetInExercise = currentSetInExercise;
		}

		@Override
		public int getCount() {
			return exerciseSets.size();
		}

		/**
		 * Whole values print without decimals and others are rounded to an integer, e.g. 80.0
		 * gives "80" and 66.67 gives "67".
		 */
		public String formatedFloat(float input_float) {
			return (input_float == (long) input_float) ? String.format(
					Locale.US, "%d", (long) input_float) : String.format(
					Locale.US, "%.0f", input_float);
		}

		@Override
		public Fragment getItem(int position) {
			// Example with three sets, one done and currentSetInExercise at 1: page 0 reads "SET 1
			// OF 3 DONE", "REP 8/10 WITH 20 KG", "80%", and pages 1 and 2 show the planned reps
			// and weight.
			Fragment fragment;
			if (setsDone.size() == 0) {
				// Create standard page
				String set = "SET " + (position + 1) + " OF "
						+ exerciseSets.size();
				String format = exerciseSets.get(position).getRepetitions()
						+ " REP WITH "
						+ exerciseSets.get(position).getWeight() + " KG";
				String completion = "";
				fragment = SetFragment.newInstance(set, format, position,
						completion);
			} else if (position <= currentSetInExercise
					&& position < setsDone.size()) {
				// Create a SetDone page
				String set = "SET " + (position + 1) + " OF "
						+ exerciseSets.size() + " " + "DONE";
				String format = "REP " + setsDone.get(position).getRepetitions()
						+ "/"
						+ exerciseSets.get(position).getRepetitions()
						+ " WITH "
						+ exerciseSets.get(position).getWeight() + " KG";
				String completion = formatedFloat(percentageCompletionSet.get(
						position).getFloat())
						+ "%";
				fragment = SetFragment.newInstance(set, format, position,
						completion);
			} else {
				// Create standard page
				String set = "SET " + (position + 1) + " OF "
						+ exerciseSets.size();
				String format = exerciseSets.get(position).getRepetitions()
						+ " REP WITH "
						+ exerciseSets.get(position).getWeight() + " KG";
				String completion = "";
				fragment = SetFragment.newInstance(set, format, position,
						completion);
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returns the position stored in the page itself, so the pager keeps existing pages in
			// place; a negative position makes the pager drop that page.
			SetFragment fragment = (SetFragment) object;
			int i = fragment.getSetPosition();
			if (i < 0)
				i = POSITION_NONE;
			return i;
		}
	}

	/**
	 * Both switch buttons are ignored while a set is running.
	 */
	private View.OnClickListener listenerSwitchTracking = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isSwitchable) {
				switchToTracking();
			}
		}
	};

	private View.OnClickListener listenerSwitchTips = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isSwitchable) {
				switchToTips();
			}
		}
	};

	// -------------------- Down ViewPager -----------------------

	public static class DownPagerAdapter extends FragmentPagerAdapter {
		private String programpartId;
		private long exerciseId;
		private List<Set> exerciseSets;
		private WorkoutTrackerActivity activity;
		private boolean isFirst;

		public DownPagerAdapter(WorkoutTrackerActivity activity,
				FragmentManager fm, List<Set> exerciseSets, long exerciseId,
				String programpartId, boolean isFirst) {
			super(fm);
			this.exerciseSets = exerciseSets;
			this.exerciseId = exerciseId;
			this.programpartId = programpartId;
			this.activity = activity;
			this.isFirst = isFirst;
		}

		/**
		 * Always two pages: tracking at position 0 and tips at position 1.
		 */
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Each created fragment is registered with the activity, because the activity drives
			// both pages through these references.
			Fragment tf;
			switch (position) {
			case POSITION_TRACKING:
				tf = TrackingFragment.newInstance(
						exerciseSets, isFirst);
				activity.setTrackingFragment((TrackingFragment) tf);
				break;
			case POSITION_TIPS:
				String id_exercise = "" + exerciseId;
				tf = ProTipsFragment.newInstance(id_exercise,
						programpartId);
				activity.setProTipsFragment((ProTipsFragment) tf);
				break;
			default:
				tf = TrackingFragment.newInstance(
						exerciseSets, isFirst);
				break;
			}
			return tf;
		}

		// A recreated activity gets back the restored pages, which getItem does not make
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment tf = (Fragment) super.instantiateItem(container, position);
			// Any position other than tracking is treated as the tips page, matching the two-page
			// count.
			if (position == POSITION_TRACKING) {
				activity.setTrackingFragment((TrackingFragment) tf);
			} else {
				activity.setProTipsFragment((ProTipsFragment) tf);
			}
			return tf;
		}
	}

	// ------------------------------ START FRAGMENT FUNCTIONS
	// -----------------------------------------

	@Override
	public void onProTipsClick(String videoUri, String photoUri) {
		// Update mVideoView
		if (videoUri != null) {
			// A tip without a video leaves the display unchanged; a local tip video plays at once,
			// while a remote one shows the photo and is downloaded if online.
			videoUriString = videoUri;
			if (isVideoDownloaded()) {
				((ImageView) findViewById(R.id.exercise_or_tip_photo))
						.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);

				mVideoView.setVideoURI(Uri.parse(videoUri));
				mVideoView.seekTo(100);
				mVideoView.start();
				isVideoPlayed = true;
			} else {
				displayExerciseOrTipImage(photoUri);
				if (isOnline()) {
					new DownloadVideoFromServer().execute();
				}
			}
		}
	}

	/**
	 * Called when the user accepts or skips the goal for the next exercise: accepting starts the
	 * first set, skipping moves past the exercise without recording any repetitions.
	 */
	@Override
	public void onSetGoalClick(boolean isLaunched) {
		if (isLaunched) {
			startSet();
		} else {
			// Jumps past all sets of the skipped exercise and records 0% for it, so the index of
			// percentageCompletionExercises stays in step with currentExercise.
			currentSetInWorkout += exerciseSets.size();
			percentageCompletionExercises.add(new ParcelableFloat(0));
			currentExercise++;

			// Skipping the last exercise ends the workout; otherwise the title, video, sets, set
			// pages and tips are all refreshed for the next exercise, in that order.
			if (currentExercise == workoutExercises.size()) {
				String exerciseFeedBack = "End of the workout!";
				mTrackingFragment.clearFragment();
				mTrackingFragment.endWorkout(exerciseFeedBack);
			} else {
				setExerciseVideoAndExerciseTitle();
				updateExerciseFormatAndExerciseSets();
				indicatorSetOverview = null;
				updateAndDisplaySetOverview();
				updateTipsNewExercise();
				mTrackingFragment.displayGoalNextSet(exerciseSets);
			}
		}
	}

	/**
	 * Locks switching and swiping for the duration of the set, hides the overview, and overlays a
	 * five-second preparation countdown before execution timing starts.
	 */
	private void startSet() {

		isSwitchable = false;
		((WrapContentViewPager) findViewById(R.id.viewpager_setoverview))
				.setSwipeMode(isSwitchable);
		downViewPager
				.setSwipeMode(isSwitchable);
		// Hide set overview
		if (((FrameLayout) findViewById(R.id.framelayout_setoverview)).isShown()) {
			((FrameLayout) findViewById(R.id.framelayout_setoverview))
					.setVisibility(View.INVISIBLE);
			((FrameLayout) findViewById(R.id.framelayout_setoverview))
					.startAnimation(makeDisappear);
		}

		// Add preparation time directly on top of lower fragment
		final RelativeLayout preparationTimeLayout = (RelativeLayout) LayoutInflater
				.from(this.getBaseContext()).inflate(
						R.layout.layout_upper_preparationtime, null, false);

		// The countdown layout is added over the upper frame and removed in onFinish, so only one
		// instance is present at a time.
		final FrameLayout upperFrameLayout = (FrameLayout) findViewById(R.id.framelayout_upper);
		upperFrameLayout.addView(preparationTimeLayout);

		// Launch the anim
		mTrackingFragment.animationPreparation();

		// Launch the chrono
		new CountDownTimer(5000, 80) {
			@Override
			public void onTick(long millisUntilFinished) {
				TextView preparationTimeSeconds = (TextView) findViewById(R.id.preparation_time_seconds);
				TextView preparationTimeCentiseconds = (TextView) findViewById(R.id.preparation_time_centiseconds);
				// Example: 3,456 ms left gives 3 seconds and (3456 − 3000) / 10 = 45 centiseconds,
				// shown as "3s." and "45".
				int second = (int) (millisUntilFinished / 1000);
				int centiSecond = (int) ((millisUntilFinished - second * 1000) / 10);
				String second_to_display = "" + second + "s.";
				String centi_second_to_display = "" + centiSecond;
				preparationTimeSeconds.setText(second_to_display);
				preparationTimeCentiseconds.setText(centi_second_to_display);
			}

			// The video starts only when preparation ends, so the exercise clip runs during the
			// execution time.
			@Override
			public void onFinish() {
				// Remove preparation time
				upperFrameLayout.removeView(preparationTimeLayout);
				// Start Video normal speed
				mVideoView.start();
				isVideoPlayed = true;
				launchExecutionTime();
			}

		}.start();
	}

	/**
	 * Reveals the rep and weight goal text prepared by updateExerciseFormatAndExerciseSets and
	 * hands timing to the tracking fragment.
	 */
	private void launchExecutionTime() {
		formatCurrentSet.setVisibility(View.VISIBLE);
		formatCurrentSet.startAnimation(makeAppear);
		mTrackingFragment.displayExecutionTime();
	}

	/**
	 * Dispatches the tracking fragment's button events; each case advances the session state and
	 * then tells the fragment what to show next.
	 */
	@Override
	public void onTrackingClick(int id_buttonClicked, Bundle data) {
		switch (id_buttonClicked) {
		case TrackingFragment.KEY_FINISH_EXECUTION:
			// Rest Period
			formatCurrentSet.setVisibility(View.INVISIBLE);
			mVideoView.pause();
			isVideoPlayed = false;
			// The rest period is stored in seconds; e.g. 90 becomes 90,000 ms for the fragment's
			// rest timer, which runs while the repetitions dialog is open.
			set_rest_period = workoutSets.get(currentSetInWorkout)
					.getRestPeriod();
			long rest_period_millisecond = set_rest_period * 1000;
			mTrackingFragment.startRestTime(rest_period_millisecond);
			isRestTime = true;

			long duration = data.getLong(TrackingFragment.BUNDLE_EXECUTION_TIME);
			setSetDuration(duration);
			// Both counters move past the set just executed; the dialog and the weight logic then
			// use currentSetInWorkout − 1 to find it.
			currentSetInExercise++;
			currentSetInWorkout++;
			if (currentSetInExercise >= exerciseSets.size()) {
				isExerciseFeedBackDisplayed = true;
			}
			// The repetitions dialog opens while the rest timer is already running, so either may
			// finish first.
			displayRepetitionsPicker();
			break;

		case TrackingFragment.KEY_FINISH_REST:
			isRestTime = false;
			// When reps were confirmed before the rest ended, the feedback was postponed until
			// now; otherwise the dialog's OK handler shows it.
			if (areFormatSaved) {
				displayFeedBackBottom();
			}
			break;

		case TrackingFragment.KEY_NEXT_SET:
			// The format text must be refreshed for the new currentSetInWorkout before the set
			// starts and reveals it.
			updateExerciseFormatAndExerciseSets();
			startSet();
			break;

		case TrackingFragment.KEY_NEXT_EXERCISE:
			isExerciseFeedBackDisplayed = false;
			// Clears the per-exercise state before advancing; setExerciseVideoAndExerciseTitle
			// must run after currentExercise is incremented so it loads the new exercise.
			percentageCompletionSet = new ArrayList<ParcelableFloat>();
			((FrameLayout) findViewById(R.id.container_exercise_feedback))
					.setVisibility(View.INVISIBLE);

			currentExercise++;
			setExerciseVideoAndExerciseTitle();
			updateExerciseFormatAndExerciseSets();
			indicatorSetOverview = null;
			updateAndDisplaySetOverview();
			updateTipsNewExercise();
			mTrackingFragment.displayGoalNextSet(exerciseSets);
			break;

		// Both panels are removed from layout before the feedback activity opens.
		case TrackingFragment.KEY_END_WORKOUT:
			((FrameLayout) findViewById(R.id.container_exercise_feedback))
					.setVisibility(View.GONE);
			((FrameLayout) findViewById(R.id.framelayout_setoverview))
					.setVisibility(View.GONE);
			endWorkout();
			break;
		}
	}

	/**
	 * Chooses the bottom message after a set: end of workout, next exercise with an exercise-level
	 * comment, or next set with a set-level comment.
	 */
	private void displayFeedBackBottom() {
		areFormatSaved = false;
		boolean isWorkoutFinished = false;
		// The workout counts as finished only when every workout set has been passed, whether done
		// or skipped.
		if (currentSetInWorkout == workoutSets.size())
			isWorkoutFinished = true;

		if (!isWorkoutFinished) {
			String feedBack;
			// An exercise is complete when all its sets are done; resetting currentSetInExercise
			// here starts the next exercise's set count at 0.
			if (currentSetInExercise >= exerciseSets.size()) {// Exercice fini,
																// dernier exo
																// finis...
				float percentage = percentageCompletionExercises.get(
						currentExercise).getFloat();
				String exerciseFeedBack = feedBackExercise(percentage);
				mTrackingFragment.launchNextExercise(exerciseFeedBack);
				currentSetInExercise = 0;
			} else {
				// The set just done is one before currentSetInExercise, e.g. after the second set
				// the percentage is read at index 1.
				int setDoneInExercise = currentSetInExercise - 1;
				float percentage = percentageCompletionSet.get(
						setDoneInExercise).getFloat();
				feedBack = feedBackSet(percentage);
				mTrackingFragment.launchNextSet(feedBack);
			}
		} else {
			String exerciseFeedBack = "Nice exercise!";
			mTrackingFragment.endWorkout(exerciseFeedBack);
		}
	}

	/**
	 * Only exactly 100% counts as perfect; e.g. 9 of 10 reps (90%) gives the second message, and 8
	 * of 10 (80%) is not above 80 and gives the third.
	 */
	private String feedBackSet(float percentage) {
		String feedBack;
		if (percentage == 100) {
			feedBack = "Perfect set! Keep quality of motion.";
		} else if (percentage > 80) {
			feedBack = "Nice set! The perfect motion is the goal, keep that in mind";
		} else {
			feedBack = "It was hard. Stay consistent and results will always come!";
		}
		return feedBack;
	}

	/**
	 * The exercise threshold is above 75%, e.g. a mean of 76% gives the first message and 75%
	 * gives the second.
	 */
	private String feedBackExercise(float percentage) {
		String feedBack;
		if (percentage > 75) {
			feedBack = "Nice exercise! Continue this way.";
		} else {
			feedBack = "It's was hard. Stay consistent and results will always come!";
		}
		return feedBack;
	}

	public void setSetDuration(long duration) {
		set_duration = duration;
	}

	/**
	 * Asks for the repetitions reached in the set just executed; the dialog cannot be cancelled,
	 * so the user must confirm a value through OK.
	 */
	private void displayRepetitionsPicker() {
		// Modifying the UI
		int setDoneInWorkout = currentSetInWorkout - 1;
		int repetitions = workoutSets.get(setDoneInWorkout).getRepetitions();
		final DialogCoachRepetitions repetitionsDialog = new DialogCoachRepetitions(
				this, repetitions);
		repetitionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Neither outside touches nor back can close it, so the OK handler is the only path that
		// records the set.
		repetitionsDialog.setCanceledOnTouchOutside(false);
		repetitionsDialog.setCancelable(false);
		repetitionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				menu.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.ic_coach));
			}
		});

		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		Window window = repetitionsDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;
		window.setAttributes(wlp);
		repetitionsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		repetitionsDialog.show();
		// The listener is attached after show, replacing whatever the dialog set on its OK button.
		repetitionsDialog.ok
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// From this value the set is saved or buffered, a set-done copy is built,
						// and its completion percentage is computed.
						int repetitions = repetitionsDialog.repetitionsPicker
								.getValue(); // get the value
						
						// Update the repetitions done for the exercise
						setNextSimilarSetRepetitions(repetitions);

						// Save the set done, or keep the repetitions until the workout is registered
						if (isProgramRegistered) {
							// Once the workout is registered the user_do_set row already exists
							// and is updated right away; earlier sets are buffered and written in
							// order later.
							updateCurrentSetDone();
						} else {
							repetitionsDone_firstCompleteExercise
									.add(repetitions);
						}

						// Create a set done and store in list
						int setDoneInWorkout = currentSetInWorkout - 1;
						// A copy of the planned set with only the repetitions replaced by the
						// value entered.
						Set setDone = new Set(
								workoutSets.get(setDoneInWorkout).getId(),
								workoutSets.get(setDoneInWorkout).getSetId(),
								workoutSets.get(setDoneInWorkout).getIdExercise(),
								workoutSets.get(setDoneInWorkout).getIdWorkout(),
								workoutSets.get(setDoneInWorkout).getSetPosition(),
								repetitions,
								workoutSets.get(setDoneInWorkout).getWeight(),
								workoutSets.get(setDoneInWorkout).getRestPeriod(),
								workoutSets.get(setDoneInWorkout).getSetDuration());
						setsDone_currentExercise.add(setDone);

						// Update % completion set
						float targeted_repetitions = workoutSets.get(
								setDoneInWorkout).getRepetitions();
						// Float division, e.g. 8 reps against a target of 10 gives 80%; a target
						// of 0 yields Infinity or NaN instead of an exception.
						float percentage = ((float) repetitions / targeted_repetitions) * 100;
						percentageCompletionSet.add(new ParcelableFloat(
								percentage));

						// Update display
						repetitionsDialog.dismiss();

						// Feedback at the bottom is shown now only if the rest is already over;
						// otherwise it waits for KEY_FINISH_REST, while the top panel updates
						// right away.
						areFormatSaved = true;
						if (!isRestTime) {
							// Update Top Fragment
							displayExerciseFeedbackTop();

							// Display Next Set or nOT
							displayFeedBackBottom();
						} else {
							displayExerciseFeedbackTop();
						}
					}
				});
	}

	/**
	 * Writes the last confirmed reps, the set's weight and the measured duration into the
	 * user_do_set row with this set's set_id.
	 */
	private void updateCurrentSetDone() {
		int indiceSetDone = currentSetInWorkout - 1;
		Set setDone = workoutSets.get(indiceSetDone);
		ContentValues values_setDone = new ContentValues();
		// set_repetitions must be set by setNextSimilarSetRepetitions before this runs, as the OK
		// handler does.
		values_setDone.put("repetitions", set_repetitions);
		values_setDone.put("weight", setDone.getWeight());
		values_setDone.put("set_duration", set_duration);
		String selection = "set_id = ?";
		String[] selectionArgs = { setDone.getSetId() + "" };
		getContentResolver()
				.update(WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
						values_setDone, selection, selectionArgs);
	}

	public void setNextSimilarSetRepetitions(int repetitions) {
		set_repetitions = repetitions;
	}

	/**
	 * Before leaving, removes the workout-done record when all exercises scored 0, then passes the
	 * percentages and exercises to the feedback activity.
	 */
	private void endWorkout() {
		// Example: two skipped exercises give 0 + 0 over 2, so the record is deleted; any
		// repetitions entered raise the average above 0.
		if (averageOfPercentage() == 0) {
			deleteEmptyWorkoutDone();
		}
		Intent i = new Intent(WorkoutTrackerActivity.this,
				WorkoutFeedbackActivity.class);
		i.putParcelableArrayListExtra("percentageCompletionExercises",
				(ArrayList<? extends Parcelable>) percentageCompletionExercises);
		i.putParcelableArrayListExtra("workoutExercises",
				(ArrayList<? extends Parcelable>) workoutExercises);
		startActivity(i);
		finish();
	}

	/**
	 * Removes all user_do_workout rows for this workout id.
	 */
	private void deleteEmptyWorkoutDone() {
		String selection = "workout_id = ?";
		String[] selectionArgs = { id_workout };
		getContentResolver().delete(
				WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				selection, selectionArgs);
	}

	/**
	 * Mean of the per-exercise percentages, e.g. 90, 0 and 60 give 50.
	 */
	private float averageOfPercentage() {
		float total_percentage = 0;
		for (int i = 0; i < percentageCompletionExercises.size(); i++) {
			total_percentage += percentageCompletionExercises.get(i).getFloat();
		}
		return total_percentage / percentageCompletionExercises.size();

	}

	/**
	 * Tells the tips page which exercise's tips to show; the tips fragment must already exist
	 * through the adapter.
	 */
	private void updateTipsNewExercise() {
		String idExercise = workoutExercises.get(currentExercise)
				.getIdExercise() + "";
		mProTipsFragment.updateExerciseId(idExercise);
	}

	/**
	 * Finds all workouts sharing this workout's position in its shelf, and creates a copy of each
	 * one. A copy gets a new workout row, copied sets and a link placing it one position past the
	 * last position in that shelf.
	 */
	private void createNextSimilarWorkouts() {

		// Get ID of current workout programpart
		String[] projection1 = { "program_position", "shelf_id" };
		String selection1 = "program_id = ? ";
		String[] selectionArgs1 = { id_workout };
		String sortOrder1 = null;
		Cursor cursor1 = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM,
				projection1, selection1, selectionArgs1, sortOrder1);
		cursor1.moveToFirst();

		// Reads the first linked row without a count check, so this workout must have a shelf link
		// when the method runs.
		String currentWorkout_position = cursor1.getString(cursor1
				.getColumnIndex("program_position"));
		String currentWorkout_programpartId = cursor1
				.getString(cursor1.getColumnIndex("shelf_id"));
		cursor1.close();

		List<String> samePositionWorkout_workoutIds = new ArrayList<String>();
		String[] projection2 = { "program_id" };
		String selection2 = "program_position = ? AND shelf_id = ? ";
		String[] selectionArgs2 = { currentWorkout_position,
				currentWorkout_programpartId };
		String sortOrder2 = null;
		// Every workout at the same position in the same shelf, including this workout itself,
		// becomes a source for a copy.
		Cursor cursor2 = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM,
				projection2, selection2, selectionArgs2, sortOrder2);
		cursor2.moveToFirst();
		while (!cursor2.isAfterLast()) {
			String workoutId = cursor2
					.getString(cursor2.getColumnIndex("program_id"));
			samePositionWorkout_workoutIds.add(workoutId);
			cursor2.moveToNext();
		}
		cursor2.close();

		// Get workouts in arrayList
		currentWorkouts = new ArrayList<Workout>();
		// The WHERE clause is built with one more placeholder than there are collected ids.
		String[] projection3 = WorkoutTable.TABLE_WORKOUT_COLUMNS;
		String selection3 = "workout_id = ? ";
		int i;
		for (i = 0; i < samePositionWorkout_workoutIds.size(); i++) {
			selection3 = selection3 + "OR workout_id = ? ";
		}
		String[] selectionArgs3 = new String[samePositionWorkout_workoutIds
				.size()];
		for (i = 0; i < samePositionWorkout_workoutIds.size(); i++) {
			selectionArgs3[i] = samePositionWorkout_workoutIds.get(i);
		}
		String sortOrder3 = null;
		Cursor cursor3 = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_WORKOUT, projection3,
				selection3, selectionArgs3, sortOrder3);
		cursor3.moveToFirst();

		while (!cursor3.isAfterLast()) {
			Workout currentWorkout = new Workout(cursor3);
			currentWorkouts.add(currentWorkout);
			cursor3.moveToNext();
		}
		cursor3.close();

		// Find id to give at next similar workout
		long workoutId_firstNextSimilarWorkout = idLastWorkoutInDatabase() + 1;
		// Example: last workout_id 41 and two sources give new ids 42 and 43; a last position of 5
		// places both copies at position 6.
		int position_lastWorkout = positionLastWorkoutInProgramPart(currentWorkout_programpartId);
		int position_nextSimilarWorkout = position_lastWorkout + 1;

		// Sets are copied before the workout row is inserted, using the copy's id as their
		// workout_id.
		for (i = 0; i < currentWorkouts.size(); i++) {
			Workout nextSimilarWorkout = new Workout(
					currentWorkouts.get(i).getId(), currentWorkouts.get(i)
							.getWorkoutId(), currentWorkouts.get(i).getUriPhoto(),
					currentWorkouts.get(i).getWorkoutName(), currentWorkouts
							.get(i).getWorkoutDescr(), currentWorkouts.get(i)
							.getWorkoutSummary(), currentWorkouts.get(i)
							.getWorkoutCategory(), currentWorkouts.get(i)
							.getWorkoutDuration());
			// Insert sets in db for this workout
			long workoutId_associatedCurrentWokrout = nextSimilarWorkout
					.getWorkoutId();
			long workoutId_nextSimilarWorkout = workoutId_firstNextSimilarWorkout
					+ i;

			// Add the Next Similar Workout sets
			fillSetsOfNextSimilarWorkouts(workoutId_associatedCurrentWokrout,
					workoutId_nextSimilarWorkout);

			// Update the Workout object
			nextSimilarWorkout
					.setWorkoutId(i + workoutId_firstNextSimilarWorkout);
			nextSimilarWorkout.setId(i + workoutId_firstNextSimilarWorkout);
			nextSimilarWorkouts.add(nextSimilarWorkout);

			// The inserted row uses the copy's new id but takes the priority from the source
			// workout and marks the copy as not a pro workout.
			ContentValues newSimilarWorkoutValues = new ContentValues();
			newSimilarWorkoutValues.put("workout_id",
					nextSimilarWorkout.getWorkoutId());
			newSimilarWorkoutValues.put("workout_name",
					nextSimilarWorkout.getWorkoutName());
			newSimilarWorkoutValues.put("workout_descr",
					nextSimilarWorkout.getWorkoutDescr());
			newSimilarWorkoutValues.put("proworkout_position",
					nextSimilarWorkout.getWorkoutSummary());
			newSimilarWorkoutValues.put("workout_category",
					nextSimilarWorkout.getWorkoutCategory());
			newSimilarWorkoutValues.put("uri_photo_before_after",
					nextSimilarWorkout.getUriPhoto());
			newSimilarWorkoutValues.put("is_proworkout",
					getString(R.string.is_proworkout_false));
			newSimilarWorkoutValues.put("workout_priority",
					currentWorkouts.get(i).getWorkoutPriority());
			newSimilarWorkoutValues.put("proworkout_program_id", 0);
			getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_WORKOUT,
					newSimilarWorkoutValues);

			// Create entry in program_has_workout
			String[] projection4 = ShelfHasProgramTable.TABLE_PROGRAMPART_HAS_WORKOUT_COLUMNS;
			String selection4 = "program_id = ? ";
			String[] selectionArgs4 = new String[1];
			selectionArgs4[0] = id_workout;
			String sortOrder4 = null;
			Cursor cursor4 = getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM,
					projection4, selection4, selectionArgs4, sortOrder4);
			cursor4.moveToFirst();
			// The link row ties the copy to the same shelf as the current workout at the next free
			// position.
			ContentValues programpartHasWorkout_nextSimilarWorkout = new ContentValues();
			programpartHasWorkout_nextSimilarWorkout.put(
					"shelf_id", currentWorkout_programpartId);
			programpartHasWorkout_nextSimilarWorkout.put(
					"program_id",
					nextSimilarWorkout.getWorkoutId());
			programpartHasWorkout_nextSimilarWorkout.put(
					"program_position",
					position_nextSimilarWorkout);
			getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM,
					programpartHasWorkout_nextSimilarWorkout);
			cursor4.close();
		}
	}

	/**
	 * Returns workout_id of the last row returned by an unsorted query, so it depends on the
	 * provider's default row order and needs at least one workout row.
	 */
	private long idLastWorkoutInDatabase() {
		String[] projection1 = { "workout_id" };
		String selection1 = null;
		String[] selectionArgs1 = null;
		String sortOrder1 = null;
		Cursor cursor1 = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_WORKOUT, projection1,
				selection1, selectionArgs1, sortOrder1);
		// moveToLast on an empty cursor returns false and the following getLong would then fail.
		cursor1.moveToLast();
		long id_lastWorkout = cursor1.getLong(cursor1
				.getColumnIndex("workout_id"));
		cursor1.close();
		return id_lastWorkout;
	}

	/**
	 * Last program_position in the given shelf, again taken from the last row of an unsorted
	 * query.
	 */
	private int positionLastWorkoutInProgramPart(String id_programpart) {
		String[] projection1 = { "program_position", "shelf_id" };
		String selection1 = "shelf_id = ? ";
		String[] selectionArgs1 = { id_programpart };
		String sortOrder1 = null;
		Cursor cursor1 = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM,
				projection1, selection1, selectionArgs1, sortOrder1);
		cursor1.moveToLast();
		int positionLastWorkout = cursor1.getInt(cursor1
				.getColumnIndex("program_position"));
		cursor1.close();
		return positionLastWorkout;
	}


	/**
	 * Copies every set of the source workout into new rows for the copy, keeping exercise, reps,
	 * rest, duration, position and weight.
	 */
	private void fillSetsOfNextSimilarWorkouts(
			long workoutId_currentWorkout, long workoutId_nextSimilarWorkout) {
		List<Set> sets_nextSimilarWorkout = new ArrayList<Set>();
		String str_workoutId_currentWorkout = workoutId_currentWorkout + "";
		sets_nextSimilarWorkout = getSetsOfWorkout(str_workoutId_currentWorkout);

		// Add these sets in database
		long id_firstSet_nexSimilarWorkout = idLastSetInDatabase() + 1;
		int j;
		// New set ids run on from the current last id, e.g. a last set_id of 300 and four sets
		// gives 301 to 304; calling this again for the next copy continues after 304.
		for (j = 0; j < sets_nextSimilarWorkout.size(); j++) {
			Set setToInsert = sets_nextSimilarWorkout.get(j);
			ContentValues values_setToInsert = new ContentValues();
			// The long expression is stored as the row's set_id; the workout_id is the copy's id.
			values_setToInsert.put("set_id",
					j + id_firstSet_nexSimilarWorkout);
			values_setToInsert.put("exercise_id",
					setToInsert.getIdExercise());
			values_setToInsert.put("workout_id",
					workoutId_nextSimilarWorkout);
			values_setToInsert.put("is_proworkout",
					getString(R.string.is_proworkout_false));
			values_setToInsert.put("repetitions",
					setToInsert.getRepetitions());
			values_setToInsert.put("rest_period",
					setToInsert.getRestPeriod());
			values_setToInsert.put("set_duration",
					setToInsert.getSetDuration());
			values_setToInsert.put("set_position",
					setToInsert.getSetPosition());
			values_setToInsert.put("weight",
					setToInsert.getWeight());
			getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_SET,
					values_setToInsert);
		}
	}

	private long idLastSetInDatabase() {
		String[] projection1 = { "set_id" };
		String selection1 = null;
		String[] selectionArgs1 = null;
		String sortOrder1 = null;
		Cursor cursor1 = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection1,
				selection1, selectionArgs1, sortOrder1);
		cursor1.moveToLast();
		long id_lastSet = cursor1.getLong(cursor1
				.getColumnIndex("set_id"));
		cursor1.close();
		return id_lastSet;
	}

	/**
	 * Copies each source workout's exercise links, in exercise_position order, onto the copy with
	 * the same index in nextSimilarWorkouts.
	 */
	private void fillExercisesOfNextSimilarWorkouts() {
		int i;
		for (i = 0; i < nextSimilarWorkouts.size(); i++) {
			// Relies on currentWorkouts and nextSimilarWorkouts being index-aligned, as
			// createNextSimilarWorkouts builds them.
			Workout currentWorkout = currentWorkouts.get(i);
			Workout nexSimilarWorkout = nextSimilarWorkouts.get(i);
			String[] projection1 = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
			String selection1 = "workout_id = ? ";
			String[] selectionArgs1 = { currentWorkout.getWorkoutId() + "" };
			String sortOrder1 = "exercise_position ASC";
			Cursor cursor1 = getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
					projection1, selection1, selectionArgs1, sortOrder1);
			cursor1.moveToFirst();
			while (!cursor1.isAfterLast()) {
				String exercise_id = cursor1.getString(cursor1
						.getColumnIndex("exercise_id"));
				String exercise_position = cursor1
						.getString(cursor1
								.getColumnIndex("exercise_position"));
				ContentValues workoutHasExercise_nextSimilarWorkout = new ContentValues();
				workoutHasExercise_nextSimilarWorkout.put(
						"workout_id",
						nexSimilarWorkout.getWorkoutId());
				workoutHasExercise_nextSimilarWorkout.put(
						"exercise_id",
						exercise_id);
				workoutHasExercise_nextSimilarWorkout.put(
						"is_proworkout",
						getString(R.string.is_proworkout_false));
				workoutHasExercise_nextSimilarWorkout.put(
						"exercise_position",
						exercise_position);
				getContentResolver()
						.insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
								workoutHasExercise_nextSimilarWorkout);
				cursor1.moveToNext();
			}
			cursor1.close();
		}

	}

	/**
	 * Computes a new weight from the sets just done and writes it to every set of this exercise in
	 * the copy of the current workout, then empties the sets-done list for the next exercise.
	 */
	private void updateExerciseWeight() {
		int indiceSetDone = currentSetInWorkout - 1;
		Set setDone = workoutSets.get(indiceSetDone);
		float weight_setDone = setDone.getWeight();
		float newWeight_setDone = updatedWeightNextSimilarWorkout(weight_setDone);
		ContentValues values_set_nextSimilarWorkout = new ContentValues();
		values_set_nextSimilarWorkout.put("weight",
				newWeight_setDone);

		// Only the sets of the next similar workout made from this workout
		long workoutId_nextSimilarWorkout = 0;
		// Picks the copy made from the workout being performed; if none matches, the id stays 0.
		for (int i = 0; i < currentWorkouts.size(); i++) {
			if ((currentWorkouts.get(i).getWorkoutId() + "").contentEquals(id_workout)) {
				workoutId_nextSimilarWorkout = nextSimilarWorkouts.get(i).getWorkoutId();
			}
		}
		// Only sets of this exercise in that copy are changed; other exercises in the copy keep
		// their weights.
		String selection = "exercise_id = ? AND workout_id = ?";
		String[] selectionArgs = { setDone.getIdExercise() + "", workoutId_nextSimilarWorkout + "" };
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_SET,
				values_set_nextSimilarWorkout, selection, selectionArgs);
		// Must come after updatedWeightNextSimilarWorkout, which reads this list.
		setsDone_currentExercise = new ArrayList<Set>();
	}

	/**
	 * Walks the exercise's done sets from last to first, comparing reps reached with the planned
	 * reps, and each step overwrites the result. The result of the first set therefore decides the
	 * returned weight.
	 */
	private float updatedWeightNextSimilarWorkout(float weight_currentWorkout) {
		float zeroWeight = 0;
		// A weight of 0 is returned unchanged.
		if (weight_currentWorkout == zeroWeight)
			return zeroWeight;
		float increment_weight_factor;
		float weight_nextSimilarWorkout = weight_currentWorkout;
		// Steps are 2 kg from 25 kg up and 1 kg below, e.g. 30 kg moves in steps of 2.
		if (weight_currentWorkout >= 25) {
			increment_weight_factor = 2;
		} else {
			increment_weight_factor = 1;
		}

		int indiceSetDone = currentSetInWorkout - 1;
		// indiceSetDone − size + 1 + i maps the i-th done set to its planned set, e.g. three done
		// sets ending at workout index 5 map to indexes 3, 4 and 5. Example: 20 kg with every
		// target reached ends on the else branch for set 0 and returns 21.
		for (int i = (setsDone_currentExercise.size() - 1); i >= 0; i--) {
			if (setsDone_currentExercise.get(i).getRepetitions() < workoutSets
					.get(indiceSetDone - setsDone_currentExercise.size() + 1
							+ i).getRepetitions()) {

				int missing_reps = workoutSets.get(
						indiceSetDone - setsDone_currentExercise.size() + 1 + i)
						.getRepetitions()
						- setsDone_currentExercise.get(i).getRepetitions();

				// Short by more than 3 on the last set lowers by one step; the second-last and
				// third-last sets lower by 2 to 3 and 4 to 5 steps, the larger when more than 3
				// reps were missed.
				if (i == (setsDone_currentExercise.size() - 1)
						&& missing_reps > 3) {
					weight_nextSimilarWorkout = weight_currentWorkout
							- increment_weight_factor;
				}
				if (i == (setsDone_currentExercise.size() - 2)) {
					if (missing_reps > 3) {
						weight_nextSimilarWorkout = weight_currentWorkout - 3
								* increment_weight_factor;
					} else {
						weight_nextSimilarWorkout = weight_currentWorkout - 2
								* increment_weight_factor;
					}
				}
				if (i == (setsDone_currentExercise.size() - 3)) {
					if (missing_reps > 3) {
						weight_nextSimilarWorkout = weight_currentWorkout - 5
								* increment_weight_factor;
					} else {
						weight_nextSimilarWorkout = weight_currentWorkout - 4
								* increment_weight_factor;
					}
				}

			} else {
				// A set that reached its target raises the weight by one step from the current
				// weight.
				weight_nextSimilarWorkout = weight_currentWorkout
						+ increment_weight_factor;
			}
		}
		return weight_nextSimilarWorkout;
	}

	/**
	 * Adds this exercise's mean set percentage; it runs on the UI thread in
	 * UpdateDatabaseExercise.onPreExecute, before feedback reads the entry.
	 */
	private void updateCompletionPercentage() {
		float percentage = completionExercise();
		percentageCompletionExercises.add(new ParcelableFloat(percentage));
	}

	/**
	 * Inserts a user_do_workout row dated today for user 1 with 0 points.
	 */
	private void notifyWorkoutAsDone() {
		// Get the current time in the correct format
		String date_format = "yyyy-MM-dd";
		// Locale.US keeps the date digits and format fixed whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String execution_date = sdf.format(Calendar
				.getInstance().getTime());
		ContentValues newWorkoutDone = new ContentValues();
		newWorkoutDone.put("user_id", 1);
		newWorkoutDone.put("workout_id",
				id_workout);
		newWorkoutDone.put("is_proworkout",
				getString(R.string.is_proworkout_false));
		newWorkoutDone.put("workout_points", 0);
		newWorkoutDone.put(
				"execution_date",
				execution_date);
		getContentResolver().insert(
				WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				newWorkoutDone);

	}

	/**
	 * Inserts one user_do_set row per workout set with 0 reps and 0 duration, so later updates
	 * keyed by set_id find a row.
	 */
	private void createEmptySetsDone() {
		long user_id = 1L;
		// Get the current time in the correct format
		String date_format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String execution_date = sdf.format(Calendar
				.getInstance().getTime());
		// Covers the whole workout, including sets not yet done, so every later set can be updated
		// in place.
		for (int i = 0; i < workoutSets.size(); i++) {
			Set setToDo = workoutSets.get(i);
			ContentValues emptySetDone = new ContentValues();
			emptySetDone.put("user_id", user_id);
			emptySetDone.put("set_id",
					setToDo.getSetId());
			emptySetDone.put("is_proworkout",
					getString(R.string.is_proworkout_false));
			emptySetDone.put("execution_date",
					execution_date);
			emptySetDone.put("repetitions", 0);
			emptySetDone.put("weight",
					setToDo.getWeight());
			emptySetDone.put("rest_period",
					setToDo.getRestPeriod());
			emptySetDone.put("set_duration", 0);
			getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
					emptySetDone);
		}

	}

	/**
	 * Writes the buffered repetitions of the first completed exercise into the rows created by
	 * createEmptySetsDone; it must run after that method.
	 */
	private void updateSetsDoneForFirstCompleteExercise() {
		long user_id = 1L;
		// Get the current time in the correct format
		String date_format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String execution_date = sdf.format(Calendar
				.getInstance().getTime());
		for (int i = 0; i < exerciseSets.size(); i++) {
			Set setDone = exerciseSets.get(i);
			// Index i matches exerciseSets order because the reps were buffered in the same set
			// order.
			int repetitionsDone = repetitionsDone_firstCompleteExercise.get(i);
			ContentValues values_setDone = new ContentValues();
			values_setDone.put("user_id", user_id);
			values_setDone.put("set_id",
					setDone.getSetId());
			values_setDone.put("execution_date",
					execution_date);
			values_setDone.put("repetitions",
					repetitionsDone);
			values_setDone.put("weight",
					setDone.getWeight());
			values_setDone.put("rest_period",
					setDone.getRestPeriod());
			// Every set gets the same duration, the last one recorded in set_duration.
			values_setDone.put("set_duration",
					set_duration);

			String selection = "set_id = ?";
			String[] selectionArgs = { setDone.getSetId() + "" };
			getContentResolver()
					.update(WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
							values_setDone, selection, selectionArgs);
		}
	}

	/**
	 * Exposes the video view to fragments that control or query playback.
	 */
	public VideoView getVideo() {
		return mVideoView;
	}

	// -------------------------------------------FTP CLASSES
	class DownloadVideoFromServer extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// Connects on a background thread; the result decides whether the download task is
			// started.
			return connectToFTPServer();
		}

		@Override
		protected void onPostExecute(Boolean isConnected) {
			// The download is started only after a successful login, since it uses mFTPClient from
			// this connection.
			if (isConnected) {
				new StartDownloadVideo().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Failed to connect to the server", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Saves a downloaded video's local path: exercise videos go to the exercise row and the
	 * in-memory exercise, tip videos go to the tip row.
	 */
	class UpdateVideoUriDatabase extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any path containing "tip" is handled as a tip video; the exercise object is updated
			// on the UI thread before the database write.
			if (!videoUriString.contains("tip")) {
				workoutExercises.get(currentExercise)
						.setVideoUri(videoUriString);
			}
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// The database update runs off the UI thread; the selected tip id comes from the tips
			// fragment.
			if (videoUriString.contains("tip")) {
				updateTipVideoUriInDatabase();
			} else {
				updateExerciseVideoUriInDatabase();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isConnected) {
		}
	}

	/**
	 * Downloads the current video into app storage behind a non-cancellable loading bubble, then
	 * switches playback to the local file.
	 */
	class StartDownloadVideo extends AsyncTask<Void, Void, Boolean> {
		DialogCoachLoadingVideo dialogCoachLoading;
		String serverFilePath = videoUriString;
		/**
		 * These fields are set when the task is created on the UI thread, capturing the path at
		 * that moment; the local name drops the path's first eight characters and must be at least
		 * that long.
		 */
		String localFilename = serverFilePath.substring(8);
		File videoFile = new File(getApplicationContext().getFilesDir(),
				localFilename);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("localname", localFilename);
			menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
			dialogCoachLoading = new DialogCoachLoadingVideo(
					WorkoutTrackerActivity.this);
			dialogCoachLoading.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogCoachLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					menu.getItem(0)
							.setIcon(
									getResources().getDrawable(
											R.drawable.ic_coach));

				}
			});

			// Accessing window attributes to change x,y position of the dialog
			Window window = dialogCoachLoading.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.TOP | Gravity.RIGHT;
			wlp.horizontalMargin = 0.045f;
			wlp.verticalMargin = 0.09f;
			window.setAttributes(wlp);
			dialogCoachLoading.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Not cancellable, so the bubble stays until onPostExecute dismisses it.
			dialogCoachLoading.setCancelable(false);
			dialogCoachLoading.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// try to download the sample file. The method saves the file on
			// success.
			boolean isDownloaded = false;
			OutputStream outputStream = null;
			try {
				// The inner finally closes the stream even when retrieveFile fails, and closing
				// flushes the buffer before the file is used.
				try {
					outputStream = new BufferedOutputStream(new FileOutputStream(
							videoFile));
					// retrieveFile returns true only when the transfer completed, and that value
					// becomes the task's result.
					isDownloaded = mFTPClient.retrieveFile(serverFilePath,
							outputStream);
				} finally {
					if (outputStream != null) {
						outputStream.close();
					}
				}
			} catch (Exception e) {
				// Any exception, including a missing connection, is logged and leaves the result
				// false.
				Log.e("Error: ", e.getMessage());
			}
			return isDownloaded;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {
			// The bubble is dismissed in both outcomes.
			dialogCoachLoading.dismiss();
			if (isDownloaded) {
				Log.d("Download Video", "Donwload succeeded");
				String videoPath = videoFile.getAbsolutePath();
				Log.d("Video Local Path", videoPath);
				// Update Video
				videoUriString = videoPath;
				// The local path replaces the server path before the database task starts, so it
				// stores the new path.
				new UpdateVideoUriDatabase().execute();

				((ImageView) findViewById(R.id.exercise_or_tip_photo))
						.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);

				// Update the video
				Uri videoUri = Uri.parse(videoUriString);
				mVideoView.setVideoURI(videoUri);
				mVideoView.seekTo(100);
				// Tip videos play at once; exercise videos stay paused at 100 ms until a set
				// starts.
				if (videoUriString.contains("tip")) {
					mVideoView.start();
				}
			} else {
				Log.e("Download Video", "Donwload failed");
				// Removes the partial file so a later check does not find an incomplete video.
				videoFile.delete();
				Toast.makeText(getApplicationContext(),
						"Failed to download video", Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * Opens a new FTP connection and logs in, returning true only when the server accepts the
	 * connection and the login.
	 */
	private boolean connectToFTPServer() {
		String userName = "YOUR_FTP_USER";
		String passWord = "YOUR_FTP_PASSWORD";
		String ftpServer = "ftp.videohost.example";
		int port = 21;

		boolean isConnected = false;
		try {
			// A new client each call replaces any previous one in mFTPClient.
			mFTPClient = new FTPClient();
			mFTPClient.connect(ftpServer, port);

			// Without a positive completion reply, login is skipped and the method returns false.
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
				boolean status = mFTPClient.login(userName, passWord);
				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				// Binary mode keeps the video bytes unchanged, and passive mode has the client
				// open the data connection.
				mFTPClient.enterLocalPassiveMode();
				isConnected = status;
				if (isConnected) {
					Log.d("Connecting FTP", "Connection succeeded");
				} else {
					Log.e("Connecting FTP", "Connection failed");
				}
			}
		} catch (Exception e) {
			Log.e("Error Connecting FTP", "" + e);
		}
		return isConnected;
	}

	/**
	 * A path is treated as local unless it contains "/videos/"; videoUriString must not be null
	 * here.
	 */
	private boolean isVideoDownloaded() {
		return !videoUriString.contains("/videos/");
	}

	/**
	 * getActiveNetworkInfo is null with no network, so both checks are needed before reporting
	 * online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the new video path on the current exercise's row, keyed by exercise_id.
	 */
	private void updateExerciseVideoUriInDatabase() {
		long idExercise = workoutExercises.get(currentExercise).getIdExercise();
		ContentValues values_currentExercise = new ContentValues();
		values_currentExercise.put("uri_video",
				videoUriString);
		String selection = "exercise_id = ?";
		String[] selectionArgs = { idExercise + "" };
		getContentResolver().update(
				WorkoutContentProvider.CONTENT_URI_EXERCISE,
				values_currentExercise, selection, selectionArgs);
	}

	/**
	 * Stores the new video path on the tip selected in the tips fragment.
	 */
	private void updateTipVideoUriInDatabase() {
		ContentValues values_tip = new ContentValues();
		values_tip.put("uri_video", videoUriString);
		String selection = "tip_id = ?";
		// The tip id is read when the background work runs, so the selection at that time is used.
		String[] selectionArgs = { mProTipsFragment.getIdSelectedTip() };
		getContentResolver().update(
				WorkoutContentProvider.CONTENT_URI_TIP, values_tip, selection,
				selectionArgs);
	}

	/**
	 * Per-exercise bookkeeping: the completion percentage is added on the UI thread, then the next
	 * copy's weights are updated in the background.
	 */
	class UpdateDatabaseExercise extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// Runs synchronously inside execute, so callers can read the new percentage right
			// after starting the task.
			updateCompletionPercentage();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// Depends on the copies made by UpdateDatabaseWorkoutDone, which is queued earlier for
			// the first exercise.
			updateExerciseWeight();
			return "";
		}

		@Override
		protected void onPostExecute(String file_url) {
		}
	}

	/**
	 * Runs once per session, after the first exercise completes, and records the workout and its
	 * copies.
	 */
	class UpdateDatabaseWorkoutDone extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// Order matters: the copy must exist before its exercise links are filled, and the
			// empty set rows must exist before the buffered reps update them.
			createNextSimilarWorkouts();
			fillExercisesOfNextSimilarWorkouts();
			notifyWorkoutAsDone();
			createEmptySetsDone();
			updateSetsDoneForFirstCompleteExercise();
			return "";

		}

		@Override
		protected void onPostExecute(String file_url) {
		}
	}
}
