package com.synonia.workouttracker.util;

import java.util.ArrayList;
import java.util.Collections;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.objects.Exercise;
import com.synonia.workouttracker.objects.Workout;

/**
 * ListView of the workout page's editors. A row touched and dragged over another row swaps place
 * with it in the list it was given; two workouts also swap their priorities, since the save reads
 * Workout.getWorkoutPriority(). The pager's swipe is blocked while a row is dragged.
 */
public class ClassicDragDropListView extends ListView {

	private Activity			mActivity;
	private boolean				isWorkoutList		= false;
	private ArrayList<Exercise>	exercisesList		= new ArrayList<Exercise>();
	private ArrayList<Workout>	workoutsList		= new ArrayList<Workout>();

	/**
	 * Position of the dragged row, INVALID_POSITION when no row is dragged.
	 */
	private int					mDragPosition		= INVALID_POSITION;

	public ClassicDragDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * True when the rows are workouts, false when they are the exercises of a workout.
	 */
	public void isWorkoutList(boolean isWorkoutList) {
		this.isWorkoutList = isWorkoutList;
	}

	public void setExerciseList(ArrayList<Exercise> list) {
		exercisesList = list;
	}

	public void setWorkoutList(ArrayList<Workout> list) {
		workoutsList = list;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The touched row is remembered; a tap on its trash icon still reaches the icon
			startDrag(pointToPosition((int) ev.getX(), (int) ev.getY()));
			break;
		case MotionEvent.ACTION_MOVE:
			// A move while a row is held is taken from the row's children
			if (mDragPosition != INVALID_POSITION) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragPosition != INVALID_POSITION) {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (position != INVALID_POSITION && position != mDragPosition) {
					swapItems(mDragPosition, position);
					mDragPosition = position;
				}
				// The list does not scroll while a row is dragged
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(int position) {
		mDragPosition = position;
		if (mDragPosition != INVALID_POSITION && mActivity instanceof HomeActivity) {
			((HomeActivity) mActivity).getWrapContentViewPager().setSwipeMode(false);
		}
	}

	private void stopDrag() {
		if (mDragPosition != INVALID_POSITION && mActivity instanceof HomeActivity) {
			((HomeActivity) mActivity).getWrapContentViewPager().setSwipeMode(true);
		}
		mDragPosition = INVALID_POSITION;
	}

	/**
	 * Swaps two rows in the given list, and for workouts their priorities, then redraws the rows.
	 */
	private void swapItems(int from, int to) {
		if (isWorkoutList) {
			Workout dragged = workoutsList.get(from);
			Workout other = workoutsList.get(to);
			long draggedPriority = dragged.getWorkoutPriority();
			dragged.setWorkoutPriority(other.getWorkoutPriority());
			other.setWorkoutPriority(draggedPriority);
			Collections.swap(workoutsList, from, to);
		} else {
			Collections.swap(exercisesList, from, to);
		}
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}
}
