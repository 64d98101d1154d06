package com.synonia.workouttracker.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.fragments.TrackingCurrentSetsFragment;
import com.synonia.workouttracker.fragments.TrackingPerfSetsFragment;
import com.synonia.workouttracker.objects.Exercise;
import com.synonia.workouttracker.objects.Set;
import com.synonia.workouttracker.util.WrapContentViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Tracks a user workout one exercise at a time, in the exercises' stored order. A pager shows the
 * last performance (page 0) and the sets to do (page 1) of the selected exercise; the middle
 * section shows the rest time of the next set, the points earned today and the workout duration,
 * or the set-edit bar used by TrackingCurrentSetsFragment. The first validated set of the day
 * records the workout as done (User_Do_Workout) and queues it for Parse.
 */
public class TrackingUserWorkoutActivity extends FragmentActivity {

	private static final int POSITION_PERF = 0;
	private static final int POSITION_CURRENT = 1;

	private String id_workout;
	private String is_proworkout;
	private List<Exercise> workoutExercises = new ArrayList<Exercise>();
	private int currentExercise = 0;
	private boolean isSwitchable = true;

	private WrapContentViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking_user_workout);

		// Change Background of actionBar
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.shape_actionbar_background));

		// exercise_position comes as an int (HomeActivity) or a long (WorkoutListFragment)
		long exercisePosition = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_workout = extras.getString("workout_id");
			setTitle(extras.getString("workout_name"));
			if (extras.get("exercise_position") != null) {
				exercisePosition = ((Number) extras.get("exercise_position")).longValue();
			}
		}

		// The callers start user workouts only
		is_proworkout = getString(R.string.is_proworkout_false);

		workoutExercises = getExercisesOfWorkout(id_workout);

		// 0 means the first exercise, any other value a stored position
		for (int i = 0; i < workoutExercises.size(); i++) {
			if (workoutExercises.get(i).getPositionExercise() == exercisePosition) {
				currentExercise = i;
			}
		}

		mViewPager = (WrapContentViewPager) findViewById(R.id.tracking_viewpager);

		// Move between the exercises
		((TextView) findViewById(R.id.tracking_previous_exercise))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isSwitchable && currentExercise > 0) {
							currentExercise--;
							displaySelectedExercise();
						}
					}
				});
		((TextView) findViewById(R.id.tracking_next_exercise))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isSwitchable
								&& currentExercise < workoutExercises.size() - 1) {
							currentExercise++;
							displaySelectedExercise();
						}
					}
				});

		displayMiddleSection(1);
		displaySelectedExercise();
		updateWorkoutDuration(1);
		updateWorkoutPoints();
	}

	// -------------------- Data loaded --------------------

	/**
	 * The workout's exercises in their stored order, each with its stored position.
	 */
	private List<Exercise> getExercisesOfWorkout(String workoutId) {
		List<Exercise> exercises = new ArrayList<Exercise>();
		String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { workoutId, is_proworkout };
		String sortOrder = "CAST(exercise_position AS INTEGER)";
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String exerciseId = cursor.getString(cursor
					.getColumnIndex("exercise_id"));
			long position = cursor.getLong(cursor
					.getColumnIndex("exercise_position"));
			Cursor exerciseCursor = getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_EXERCISE,
					ExerciseTable.TABLE_EXERCISE_COLUMNS, "exercise_id = ? ",
					new String[] { exerciseId }, null);
			if (exerciseCursor.moveToFirst()) {
				exercises.add(new Exercise(exerciseCursor, position));
			}
			exerciseCursor.close();
			cursor.moveToNext();
		}
		cursor.close();
		return exercises;
	}

	/**
	 * The sets of the exercise in this workout, by position.
	 */
	private ArrayList<Set> getSetsToDo(long exerciseId) {
		ArrayList<Set> sets = new ArrayList<Set>();
		String[] projection = SetTable.TABLE_SET_COLUMNS;
		String selection = "workout_id = ? AND exercise_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { id_workout, String.valueOf(exerciseId),
				is_proworkout };
		String sortOrder = "CAST(set_position AS INTEGER)";
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
				selectionArgs, sortOrder);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			sets.add(new Set(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return sets;
	}

	/**
	 * The set as performed: today's (dateSelection "=") or the latest before today (dateSelection
	 * "<"), or null when there is none.
	 */
	private Set getSetPerformed(Set set, String dateSelection) {
		Set performedSet = null;
		String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
		String selection = "set_id = ? AND is_proworkout = ? AND execution_date "
				+ dateSelection + " ? ";
		String[] selectionArgs = { String.valueOf(set.getSetId()),
				is_proworkout, getTodaysDate() };
		String sortOrder = "execution_date DESC";
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection,
				selection, selectionArgs, sortOrder);
		if (cursor.moveToFirst()) {
			performedSet = new Set(set);
			performedSet.setRepetitions(cursor.getInt(cursor
					.getColumnIndex("repetitions")));
			performedSet.setWeight(cursor.getFloat(cursor
					.getColumnIndex("weight")));
			performedSet.setRestPeriod(cursor.getLong(cursor
					.getColumnIndex("rest_period")));
		}
		cursor.close();
		return performedSet;
	}

	// -------------------- Selected exercise --------------------

	/**
	 * Loads the selected exercise's sets (to do, done today, last performance) into the pager.
	 */
	private void displaySelectedExercise() {
		Exercise exercise = workoutExercises.get(currentExercise);

		ArrayList<Set> exerciseSetsToDo = getSetsToDo(exercise.getIdExercise());
		ArrayList<Set> exerciseSetsDone = new ArrayList<Set>();
		ArrayList<Set> exerciseSetsPerf = new ArrayList<Set>();
		for (int i = 0; i < exerciseSetsToDo.size(); i++) {
			exerciseSetsDone.add(getSetPerformed(exerciseSetsToDo.get(i), "="));
			Set perfSet = getSetPerformed(exerciseSetsToDo.get(i), "<");
			if (perfSet != null) {
				exerciseSetsPerf.add(perfSet);
			}
		}

		ArrayList<String> titleStrings = new ArrayList<String>();
		titleStrings.add(getString(R.string.tracking_all_sets_done));
		titleStrings.add(getString(R.string.set_goal_title_pt1_exercise));
		titleStrings.add(getString(R.string.set_goal_title_pt2_done));

		TrackingPagerAdapter pagerAdapter = new TrackingPagerAdapter(
				getSupportFragmentManager(), exercise.getPositionExercise(),
				is_proworkout, titleStrings, exerciseSetsToDo,
				exerciseSetsDone, exerciseSetsPerf);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(POSITION_CURRENT);

		((TextView) findViewById(R.id.tracking_exercise_name)).setText(exercise
				.getExerciseName()
				+ " ("
				+ (currentExercise + 1)
				+ "/"
				+ workoutExercises.size() + ")");

		notifyExerciseUpdate();
	}

	/**
	 * Shows the icon of the exercise at the given stored position.
	 */
	public void displaySelectedExerciseImage(long exercisePosition) {
		ImageView exerciseImage = (ImageView) findViewById(R.id.tracking_exercise_image);
		exerciseImage.setImageDrawable(null);
		for (int i = 0; i < workoutExercises.size(); i++) {
			Exercise exercise = workoutExercises.get(i);
			if (exercise.getPositionExercise() == exercisePosition
					&& exercise.getUriIconExercise() != null
					&& exercise.getUriIconExercise().length() != 0) {
				exerciseImage.setImageURI(Uri.parse(exercise
						.getUriIconExercise()));
			}
		}
	}

	/**
	 * The workout_id extra.
	 */
	public String getWorkoutId() {
		return id_workout;
	}

	/**
	 * The exercise being tracked.
	 */
	public Exercise getSelectedExercise() {
		return workoutExercises.get(currentExercise);
	}

	/**
	 * Blocks or allows the pager swipe and the moves between exercises (blocked while a set is
	 * edited).
	 */
	public void setViewPagerSwipeMode(boolean isSwitchable) {
		this.isSwitchable = isSwitchable;
		mViewPager.setSwipeMode(isSwitchable);
	}

	// -------------------- Middle section --------------------

	/**
	 * 1: rest time, points and duration; 2: the set-edit bar.
	 */
	public void displayMiddleSection(int section) {
		LinearLayout defaultSection = (LinearLayout) findViewById(R.id.middle_section_default);
		LinearLayout editSection = (LinearLayout) findViewById(R.id.middle_section_edit);
		if (section == 2) {
			defaultSection.setVisibility(View.GONE);
			editSection.setVisibility(View.VISIBLE);
		} else {
			editSection.setVisibility(View.GONE);
			defaultSection.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rest time of the next set to do, in ms.
	 */
	public void setRestTime(long millis) {
		long seconds = millis / 1000;
		String restTime = String.format(Locale.US, "%d:%02d", seconds / 60,
				seconds % 60);
		((TextView) findViewById(R.id.tracking_rest_time)).setText(getString(
				R.string.tracking_rest_time, restTime));
	}

	/**
	 * Estimated duration of the workout: the rest periods and set durations of all its sets,
	 * recomputed after sets are added or edited (the callers pass 1).
	 */
	public void updateWorkoutDuration(int i) {
		long seconds = 0;
		String[] projection = SetTable.TABLE_SET_COLUMNS;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { id_workout, is_proworkout };
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
				selectionArgs, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			seconds += cursor.getLong(cursor.getColumnIndex("rest_period"))
					+ cursor.getLong(cursor.getColumnIndex("set_duration"));
			cursor.moveToNext();
		}
		cursor.close();
		((TextView) findViewById(R.id.tracking_workout_duration))
				.setText(getString(R.string.tracking_workout_duration,
						(seconds + 59) / 60));
	}

	// -------------------- Points --------------------

	/**
	 * Points earned today: one per set done today in this workout (in the given exercise only,
	 * unless exerciseId is null).
	 */
	private int calcPoints(String exerciseId) {
		int points = 0;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { id_workout, is_proworkout };
		if (exerciseId != null) {
			selection = selection + "AND exercise_id = ? ";
			selectionArgs = new String[] { id_workout, is_proworkout, exerciseId };
		}
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET,
				SetTable.TABLE_SET_COLUMNS, selection, selectionArgs, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Cursor doneCursor = getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
					UserDoSetTable.TABLE_USER_DO_SET_COLUMNS,
					"set_id = ? AND is_proworkout = ? AND execution_date = ? ",
					new String[] {
							cursor.getString(cursor.getColumnIndex("set_id")),
							is_proworkout, getTodaysDate() }, null);
			points += doneCursor.getCount();
			doneCursor.close();
			cursor.moveToNext();
		}
		cursor.close();
		return points;
	}

	/**
	 * Shows the workout's points, and stores them in today's User_Do_Workout row if there is one.
	 */
	public void updateWorkoutPoints() {
		int points = calcPoints(null);
		((TextView) findViewById(R.id.tracking_workout_points))
				.setText(getString(R.string.tracking_workout_points, points));

		ContentValues workoutDone = new ContentValues();
		workoutDone.put("workout_points", points);
		getContentResolver().update(
				WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				workoutDone,
				"workout_id = ? AND is_proworkout = ? AND execution_date = ? ",
				new String[] { id_workout, is_proworkout, getTodaysDate() });
	}

	/**
	 * Shows the selected exercise's points.
	 */
	public void notifyExerciseUpdate() {
		int points = calcPoints(String.valueOf(getSelectedExercise()
				.getIdExercise()));
		((TextView) findViewById(R.id.tracking_exercise_points))
				.setText(getString(R.string.tracking_exercise_points, points));
	}

	/**
	 * Records the workout as done today (User_Do_Workout, queued for Parse). When today's row is
	 * already there, its points are those that updateWorkoutPoints, which the caller runs just
	 * before, has stored.
	 */
	public void setWorkoutDoneOrUpdatePoints() {
		String todays_date = getTodaysDate();
		String selection = "workout_id = ? AND is_proworkout = ? AND execution_date = ? ";
		String[] selectionArgs = { id_workout, is_proworkout, todays_date };
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS, selection,
				selectionArgs, null);
		boolean isDone = cursor.getCount() != 0;
		cursor.close();

		if (!isDone) {
			ContentValues workoutDone = new ContentValues();
			workoutDone.put("user_id", 1);
			workoutDone.put("workout_id", id_workout);
			workoutDone.put("is_proworkout", is_proworkout);
			workoutDone.put("workout_points", calcPoints(null));
			workoutDone.put("execution_date", todays_date);
			getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
					workoutDone);

			notifyWorkoutDone();
		}
	}

	/**
	 * Queues the workout done for Parse; HomeActivity uploads it at the next launch.
	 */
	private void notifyWorkoutDone() {
		String actionType = getString(R.string.PARSE_update_user_do_userworkout);
		Cursor cursor = getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_UPDATED_DATA,
				UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS,
				"object_id = ? AND action_type = ? ",
				new String[] { id_workout, actionType }, null);
		boolean isAlreadyInTable = cursor.getCount() != 0;
		cursor.close();

		if (!isAlreadyInTable) {
			ContentValues workoutDone = new ContentValues();
			workoutDone.put("object_id", id_workout);
			workoutDone.put("action_date", getTodaysDate());
			workoutDone.put("action_type", actionType);
			getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, workoutDone);
		}
	}

	// -------------------- Coach --------------------

	/**
	 * Shows the coach's bubble at the top right (the first tracking's tutorial).
	 */
	public void showDialogCoach(String dialogText) {
		DialogCoach dialogCoach = new DialogCoach(this, dialogText);
		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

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
	 * Today's date, yyyy-MM-dd.
	 */
	private String getTodaysDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(Calendar.getInstance().getTime());
	}

	// -------------------- ViewPager --------------------

	/**
	 * Page 0: last performance; page 1: the sets to do.
	 */
	public static class TrackingPagerAdapter extends FragmentStatePagerAdapter {
		private long exercisePosition;
		private String isProWorkout;
		private ArrayList<String> titleStrings;
		private ArrayList<Set> exerciseSetsToDo;
		private ArrayList<Set> exerciseSetsDone;
		private ArrayList<Set> exerciseSetsPerf;

		public TrackingPagerAdapter(FragmentManager fm, long exercisePosition,
				String isProWorkout, ArrayList<String> titleStrings,
				ArrayList<Set> exerciseSetsToDo, ArrayList<Set> exerciseSetsDone,
				ArrayList<Set> exerciseSetsPerf) {
			super(fm);
			this.exercisePosition = exercisePosition;
			this.isProWorkout = isProWorkout;
			this.titleStrings = titleStrings;
			this.exerciseSetsToDo = exerciseSetsToDo;
			this.exerciseSetsDone = exerciseSetsDone;
			this.exerciseSetsPerf = exerciseSetsPerf;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == POSITION_PERF) {
				return TrackingPerfSetsFragment.newInstance(exerciseSetsPerf);
			}
			return TrackingCurrentSetsFragment.newInstance(exercisePosition,
					isProWorkout, titleStrings, exerciseSetsToDo,
					exerciseSetsDone, exerciseSetsPerf);
		}

		@Override
		public int getItemPosition(Object object) {
			if (object instanceof TrackingCurrentSetsFragment) {
				return ((TrackingCurrentSetsFragment) object).getSetPosition();
			}
			return ((TrackingPerfSetsFragment) object).getSetPosition();
		}
	}
}
