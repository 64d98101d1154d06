/*
 * Shows a just-finished workout's results. It reads two index-aligned lists from the launching
 * intent's extras: per-exercise completion values and Exercise objects. It averages the values
 * into one overall figure and lists each exercise's name, icon and own value through the inner
 * adapter; both the header and the rows format numbers with formatedFloat. A menu item opens a
 * coach dialog pinned to the top right, using the Menu saved in onCreateOptionsMenu to swap the
 * coach icon while the dialog is open, and the startBT button closes the screen.
 */
package com.synonia.workouttracker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.objects.Exercise;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * Show performances of the workout:
 * The completion percentage of each exercise and the completion
 * percentage of the whole workout will be shown
 */
public class WorkoutFeedbackActivity extends Activity implements View.OnClickListener {

    /**
     * Saved by onCreateOptionsMenu; showDialogCoach and its dismiss listener read item 0 from it.
     * The dialog is only opened from that menu, so the field is set by then.
     */
    private Menu menu;

    // Percentage of completion of each exercise
    private List<WorkoutTrackerActivity.ParcelableFloat> percentageCompletionExercises = new ArrayList<>();
    // Details about each exercise of the workout
    private List<Exercise> workoutExercises = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workoutfeedback);

        // Set custom background for the actionbar
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
        // Set activity title
        setTitle(R.string.wourkout_finished);

        // Get the data from the intent which launched this activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Get the completion percentage of each exercise
            percentageCompletionExercises = extras.getParcelableArrayList("percentageCompletionExercises");
            // Must follow the same order as percentageCompletionExercises, because the adapter
            // pairs the two lists by position. Without extras both lists stay empty and the list
            // shows no rows.
            workoutExercises = extras.getParcelableArrayList("workoutExercises");
        }

        ((TextView) findViewById(R.id.completion_value)).setText(formatedFloat(averageOfPercentage()) + " %");

        // This is the only view registered with this listener, so onClick needs no check on which
        // view was clicked.
        Button startBT = (Button) findViewById(R.id.startBT);
        startBT.setOnClickListener(this);

        ListView mListView = (ListView) findViewById(R.id.list_completion);
        CompletionAdapter mAdapterCompletion = new CompletionAdapter(WorkoutFeedbackActivity.this,
                percentageCompletionExercises, workoutExercises);
        mListView.setAdapter(mAdapterCompletion);

        // A null divider and a zero height together remove the row separators.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
    }

    // To calculate the completion percentage of the whole workout
    private float averageOfPercentage() {
        float total_percentage = 0;
        for (int i = 0; i < percentageCompletionExercises.size(); i++) {
            total_percentage += percentageCompletionExercises.get(i).getFloat();
        }
        // Sum divided by count: values 100, 50 and 75 give 225 / 3 = 75. With an empty list this
        // is 0 / 0, which for float gives NaN instead of throwing, and formatedFloat prints it as
        // "NaN".
        float average_percentage = total_percentage / percentageCompletionExercises.size();

        return average_percentage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // showDialogCoach changes the icon of item 0 of this inflated menu, by position rather
        // than by id.
        inflater.inflate(R.menu.coach_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;

        // Returning true marks the coach item as handled; every other item goes to the default
        // Activity handling.
        switch (item.getItemId()) {
            case R.id.menu_coach:
                showDialogCoach();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Method to display 'integer number' when a float number is 'integer number' with '.0' or to display the
    // float number rounded to no digits after the point
    public String formatedFloat(float input_float) {
        // Casting to long and comparing back passes only whole values: 75.0 gives "75", while
        // 66.67 fails and "%.0f" rounds it to "67". Locale.US fixes the digit characters whatever
        // the device locale.
        if (input_float == (long) input_float)
            return String.format(Locale.US, "%d", (long) input_float);
        else
            return String.format(Locale.US, "%.0f", input_float);
    }

    /**
     * finish() removes this activity, so the one beneath it is shown again.
     */
    @Override
    public void onClick(View v) {
        // To replace the activity with the previous one
        finish();
    }

    /**
     * Row count comes from workoutExercises, and getView reads percentageCompletion at the same
     * position, so that list needs at least as many entries.
     */
    class CompletionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private List<WorkoutTrackerActivity.ParcelableFloat> percentageCompletion = new ArrayList<>();
        private List<Exercise> workoutExercises = new ArrayList<>();

        public CompletionAdapter(Context context,
                                 List<WorkoutTrackerActivity.ParcelableFloat> completionList, List<Exercise> exerciseList) {
            super();
            inflater = LayoutInflater.from(context);
            this.percentageCompletion = completionList;
            this.workoutExercises = exerciseList;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;

            // A recycled row is reused as it is; all three of its views are overwritten below, so
            // no earlier data stays visible.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                // Inflated with no parent, which is why the lint warning is suppressed; the row
                // root's layout_ attributes are therefore ignored.
                vg = (ViewGroup) inflater.inflate(R.layout.exercise_completion_row, null);
            }

            String exercise_name = workoutExercises.get(position).getExerciseName();
            String exercise_completion = formatedFloat(percentageCompletion.get(position).getFloat()) + " %";
            // The stored icon string is parsed into a Uri, which the ImageView loads directly.
            Uri exercise_photo_uri = Uri.parse(workoutExercises.get(position).getUriIconExercise());


            ((TextView) vg.findViewById(R.id.exercise_name)).setText(exercise_name);
            ((TextView) vg.findViewById(R.id.exercise_completion)).setText(exercise_completion);
            ((ImageView) vg.findViewById(R.id.exercise_or_tip_photo)).setImageURI(exercise_photo_uri);

            return vg;
        }

        public int getCount() {

            return workoutExercises.size();
        }

        public Object getItem(int position) {
            return workoutExercises.get(position);
        }

        /**
         * Rows have no stable ids, so the position serves as the id.
         */
        public long getItemId(int position) {
            return position;
        }
    }

    private void showDialogCoach() {
        // While the dialog is open the item shows ic_coach_jaune; the dismiss listener below puts
        // ic_coach back.
        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
        String textCoach = getString(R.string.wourkoutfeedback_success);
        DialogCoach dialogCoach = new DialogCoach(WorkoutFeedbackActivity.this, textCoach);
        // A transparent window background leaves only the dialog's own layout visible.
        dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogCoach.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
                    }
                });
        Window window = dialogCoach.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the dialog to the top-right corner. The margins are fractions of the screen size:
        // 4.5% of the width and 9% of the height.
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wlp.horizontalMargin = 0.045f;
        wlp.verticalMargin = 0.09f;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND keeps the activity behind the dialog at full brightness.
        dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogCoach.show();
    }
}
