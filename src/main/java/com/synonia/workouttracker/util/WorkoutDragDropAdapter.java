/*
 * Backs a list of workouts: each row shows a workout's name with the exercise count hidden, and
 * its trash icon asks the hosting HomeActivity to delete that workout by id. Item ids come from a
 * map built once in the constructor from each workout to its starting position, so an id follows
 * its workout rather than its current position.
 */
package com.synonia.workouttracker.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.objects.Workout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Classe sous-adapter de WorkoutFragment (liste des workouts)
public class WorkoutDragDropAdapter extends BaseAdapter {

	private Activity mActivity;
    private LayoutInflater inflater;
    private List<Workout> workoutsList = new ArrayList<Workout>();
    
    // Map qui a chaque workout de la liste, donne sa position comme id
    HashMap<Workout, Integer> mIdMap = new HashMap<Workout, Integer>();
    final int INVALID_ID = -1;
    
    public WorkoutDragDropAdapter(Activity activity, List<Workout> workoutList) {
    	mActivity = activity; 
        inflater = LayoutInflater.from(activity);
        // Holds the caller's list itself rather than a copy, so later changes to it show up here.
        this.workoutsList = workoutList;
        
        // Construction de la map
        for (int i = 0; i < workoutList.size(); ++i) {
            // Example: the third workout is stored with id 2.
            mIdMap.put(workoutList.get(i), i);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewGroup vg;

    	// Reuses a recycled row when one is offered and inflates a new one only otherwise.
    	if (convertView != null) {
            vg = (ViewGroup) convertView;
        } else {
            vg = (ViewGroup) inflater.inflate(R.layout.row_workout_list, null);
        }

        // Final so the click listener deletes the workout bound at this moment; the activity must
        // be a HomeActivity or the cast below throws.
        final long idWorkout = workoutsList.get(position).getWorkoutId();
        String name = workoutsList.get(position).getWorkoutName();
        ((TextView) vg.findViewById(R.id.number_exercises)).setVisibility(View.GONE);
        ((TextView) vg.findViewById(R.id.workout_name)).setText(name);
        
        // Suppression du workout de la liste/base lors d'un clic sur la poubelle
        ((ImageView) vg.findViewById(R.id.ic_delete)).setOnClickListener(new View.OnClickListener() {
	      	@Override
			public void onClick(View v) {
	      		((HomeActivity) mActivity).deleteWorkoutFromList(String.valueOf(idWorkout));
				}
	    	});

        return vg;
    }

    @Override
	public int getCount() {
		return workoutsList.size();
	}

	@Override
	public Workout getItem(int position) {
		return workoutsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The range comes from the map's size, which is fixed at construction.
		if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        Workout item = getItem(position);
        // Looked up by the workout, so a moved workout keeps its original id, which hasStableIds
        // promises.
        return mIdMap.get(item);
	}

	@Override
    public boolean hasStableIds() {
        return true;
    }
}
