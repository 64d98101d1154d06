package com.synonia.workouttracker.util;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.synonia.workouttracker.objects.Exercise;
import com.synonia.workouttracker.objects.Workout;

// SKELETON: to be written (placeholder so the tree compiles)
public class ClassicDragDropListView extends ListView {
	public ClassicDragDropListView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setActivity(Activity activity) {}
	public void isWorkoutList(boolean isWorkoutList) {}
	public void setExerciseList(ArrayList<Exercise> list) {}
	public void setWorkoutList(ArrayList<Workout> list) {}
}
