/*
 * Shows the stored completion results of one named workout. The intent supplies the workout name,
 * a list of per-exercise completion values and the matching exercise ids in the same order. The
 * header shows the average of the values. The inner adapter pairs each id with the value at the
 * same index, and it queries the content provider for that exercise's name and icon every time a
 * row is bound.
 */
package com.synonia.workouttracker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.objects.Exercise;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorkoutPerformancesActivity extends Activity {


    // Percentage of completion of each exercise
    private List<WorkoutTrackerActivity.ParcelableFloat> exerciseCompletion = new ArrayList<>();
    /**
     * Starts empty and is replaced by the "workout_name" extra when the intent carries extras.
     */
    private String workout_name ="";
    /**
     * Index-aligned with exerciseCompletion: entry i of each list describes the same exercise.
     */
    List<String> exerciseIdInWorkout = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workoutperformances);

        // Set custom background for the actionbar
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));

        // Get the data from the intent which launched this activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Get the completion percentage of each exercise
            exerciseCompletion = extras.getParcelableArrayList("exerciseCompletion");
            exerciseIdInWorkout = extras.getStringArrayList("exerciseIdInWorkout");
            workout_name = extras.getString("workout_name");
        }

        setTitle(R.string.performances_title);

        // Set text name
        TextView titleTV = (TextView)findViewById(R.id.titleTV);
        // The window title is the fixed performances_title string; the specific workout's name
        // goes into the layout's titleTV.
        titleTV.setText(workout_name);

        // Show the Up button in the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);


        ((TextView) findViewById(R.id.completion_value)).setText(formatedFloat(averageOfPercentage()) + " %");

        ListView mListView = (ListView) findViewById(R.id.list_completion);
        CompletionAdapter mAdapterCompletion = new CompletionAdapter(WorkoutPerformancesActivity.this,
        		exerciseCompletion, exerciseIdInWorkout);
        // The adapter keeps references to the two activity lists rather than copies of them.
        mListView.setAdapter(mAdapterCompletion);

        // A null divider with zero height removes the separators between rows.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
    }

    // To calculate the completion percentage of the whole workout
    private float averageOfPercentage() {
        float total_percentage = 0;
        for (int i = 0; i < exerciseCompletion.size(); i ++) {
            total_percentage += exerciseCompletion.get(i).getFloat();
        }
        // For example, 80 and 60 give 140 / 2 = 70. An empty list gives 0 / 0, which is NaN for
        // float, and the header then reads "NaN %".
        float average_percentage = total_percentage / exerciseCompletion.size();

        return average_percentage;
    }

    // Method to display 'integer number' when a float number is 'integer number' with '.0' or to display the
    // float number rounded to no digits after the point
	public String formatedFloat(float input_float){
		// Only whole values survive the long round trip: 50.0 prints "50", while 33.4 goes to
		// "%.0f" and prints "33".
		if (input_float == (long)input_float)
	        return String.format(Locale.US,"%d",(long)input_float);
    	else
    	    return String.format(Locale.US,"%.0f",input_float);
	}

    /**
     * Row count comes from exerciseIdInWorkout, while getView also reads percentageCompletion at
     * the same position, so the completion list must be at least as long.
     */
    class CompletionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<WorkoutTrackerActivity.ParcelableFloat> percentageCompletion = new ArrayList<>();
        List<String> exerciseIdInWorkout = new ArrayList<>();

        public CompletionAdapter(Context context, 
            List<WorkoutTrackerActivity.ParcelableFloat> completionList, List<String> exerciseIdInWorkout) {
            super();
            inflater = LayoutInflater.from(context);
            this.percentageCompletion = completionList;
            this.exerciseIdInWorkout = exerciseIdInWorkout;
        }

        @SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;

            // Recycled rows are reused; the name, completion and icon are all overwritten below.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                // Inflated with no parent, hence the lint suppression; the row root's layout_
                // attributes are not applied.
                vg = (ViewGroup) inflater.inflate(R.layout.exercise_completion_row, null);
            }

            // Get the exercise details from its id
            // Projection for the query
            String[] projection = ExerciseTable.TABLE_EXERCISE_COLUMNS;
            // The selection clause for which row in the database
            String selection = "exercise_id = ? ";
            // The argument for the selection
            String[] selectionArgs = {exerciseIdInWorkout.get(position)};
            // Sort result
            String sortOrder = null;

            // A query runs on every getView call, including each time a recycled row is rebound
            // during scrolling; no result is cached.
            Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE,
                projection, selection, selectionArgs, sortOrder);

            // Create the exercise
            cursor.moveToFirst();
            // Only the first matching row is read; any further rows with the same exercise_id are
            // ignored.
            Exercise exercise = new Exercise(cursor);
            // Close the cursor
            cursor.close();
           
            String exercise_name = exercise.getExerciseName();
            String exercise_completion = formatedFloat(percentageCompletion.get(position).getFloat()) + " %";
            // The icon string from the database row becomes a Uri that the ImageView loads
            // directly.
            Uri exercise_photo_uri = Uri.parse(exercise.getUriIconExercise());


            ((TextView) vg.findViewById(R.id.exercise_name)).setText(exercise_name);
            ((TextView) vg.findViewById(R.id.exercise_completion)).setText(exercise_completion);
            ((ImageView) vg.findViewById(R.id.exercise_or_tip_photo)).setImageURI(exercise_photo_uri);
            return vg;
        }

        public int getCount() {
            
            return exerciseIdInWorkout.size();
        }

        public Object getItem(int position) {
            // Returns the exercise id string, not an Exercise object.
            return exerciseIdInWorkout.get(position);
        }

        public long getItemId(int position) {
            // No stable ids exist, so the position doubles as the id.
            return position;
        }
    }
}
