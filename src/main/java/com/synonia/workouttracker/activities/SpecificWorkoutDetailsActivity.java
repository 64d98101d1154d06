/*
 * Shows the exercises of one workout, chosen by the id and name in the launching intent, and
 * tracks progress through them for the current day. A CursorLoader reads the workout's exercise
 * rows in position order. For each row, the adapter looks up the exercise details and wires a
 * click that opens the tracker screen for that exercise. When the tracker returns RESULT_OK, the
 * exercise may be marked done, the day's first completion is inserted into the user workout table,
 * and the list reloads. Leaving through back, home or the end button either finishes with
 * RESULT_OK or, while exercises remain, shows a quit dialog first; finishing adds this screen's
 * tracker launch count to a stored counter.
 */
package com.synonia.workouttracker.activities;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.dialogs.DialogCoachQuit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SpecificWorkoutDetailsActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Preference key for the tutorial flag; it reads as true until launchTutoIfFirst writes false,
	 * so the tutorial shows once.
	 */
	private final String DISPLAY_TUTO_SPECIFIC_WORKOUT = "display_tuto_specific_workout";
	/**
	 * Counts tracker launches from row clicks during this screen's life;
	 * incrementAnalyticsExercisesTracked adds it to the stored total when the screen finishes.
	 */
	long incrementationExercisesTracked = 0;
	
	private ExerciseListAdapter workoutDetailsAdapter;
	private boolean workoutAlreadyStarted = false;
	private Menu menu;
	
	/**
	 * Exercise ids of the workout, filled by onLoadFinished without duplicates; its size is the
	 * progress total.
	 */
	private List<String> ids_exerciseTotal = new ArrayList<String>();
	/**
	 * Ids reported done by the tracker; its size is compared to the total to decide whether
	 * leaving needs the quit dialog.
	 */
	private List<String> ids_exerciseDone = new ArrayList<String>();
	/**
	 * Set only after the background insert finishes, so later completions in this screen do not
	 * insert the day's workout row again.
	 */
	private boolean isWorkoutNotifyDone = false;
	
	private String id_workout;
	private String name_workout;
	/**
	 * Today's date as yyyy-MM-dd, set by isWorkoutAlreadyStarted and reused by row clicks when
	 * they query tracked sets.
	 */
	private String date_current;
	
	public static final String ID_WORKOUT = "id_workout";
	public static final String NAME_WORKOUT = "name_workout";
	
	public static final String ID_EXERCISE = "id_exercise";
	public static final String NAME_EXERCISE = "name_exercise";
	public static final String DESCR_EXERCISE = "descr_exercise";
	public static final String URI_PHOTO_EXERCISE = "uri_photo_exercise";
	public static final String URI_VIDEO_EXERCISE = "uri_video_exercise";
	
	/**
	 * Extra telling the tracker which 1-based set number to start at.
	 */
	public static final String POSITION_FIRST_SET = "position_first_set";

	/**
	 * onActivityResult does not check this code; it acts on any RESULT_OK result.
	 */
	public static final int REQUEST_CODE_TRACKING = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specificworkoutdetails);
		
		//setup actionbar
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
		
		// Without extras, the id and name stay null, and the title and queries use null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_workout = extras.getString(ID_WORKOUT);
			name_workout = extras.getString(NAME_WORKOUT);
		}
		setTitle(name_workout);
		((LinearLayout) findViewById(R.id.layout_workout_progress)).setVisibility(View.GONE);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Rows are laid out without dividers or divider spacing.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		
		// fillData runs before isWorkoutAlreadyStarted, but rows only need workoutAlreadyStarted
		// and date_current when clicked, by which time both are set.
		fillData();
		registerForContextMenu(getListView());
		
		//determine if the workout is already started
		if(isWorkoutAlreadyStarted()){
			workoutAlreadyStarted = true;
		}
		
		((LinearLayout) findViewById(R.id.end_workout)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Done and total counts are compared, e.g. 3 of 5 done shows the quit dialog; the
				// text view below repeats the same logic so either view ends the workout.
				int nb_exercises_total = ids_exerciseTotal.size();
				int nb_exercises_done = ids_exerciseDone.size();
				if(nb_exercises_done != nb_exercises_total){
					//exercises are missing, display dialog with two choices
					showDialogQuit();
				}else{
					//all good, just quit and validate workout
					incrementAnalyticsExercisesTracked();
					// The launching intent is handed back unchanged as the result data.
					Intent i = getIntent();
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
		((TextView) findViewById(R.id.text_end_workout)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int nb_exercises_total = ids_exerciseTotal.size();
				int nb_exercises_done = ids_exerciseDone.size();
				if(nb_exercises_done != nb_exercises_total){
				//exercises are missing, display dialog with two choices
					showDialogQuit();
				}else{
					//all good, just quit and validate workout
					incrementAnalyticsExercisesTracked();
					Intent i = getIntent();
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}
	
	private void fillData(){
		//data display
		getLoaderManager().initLoader(0, null, this);
		// The adapter starts without a cursor; onLoadFinished swaps in the loaded one.
		workoutDetailsAdapter = new ExerciseListAdapter(this, null, 0);
		setListAdapter(workoutDetailsAdapter);
		
	}
	
	@Override
    public void onBackPressed() {
		// Back follows the same rule as the end button: quit dialog while exercises remain,
		// otherwise finish with RESULT_OK.
		int nb_exercises_total = ids_exerciseTotal.size();
		int nb_exercises_done = ids_exerciseDone.size();
		if(nb_exercises_done != nb_exercises_total){
		//exercises are missing, display dialog with two choices
			showDialogQuit();
		}else{
			//all good, just quit and validate workout
			incrementAnalyticsExercisesTracked();
			Intent i = getIntent();
			setResult(RESULT_OK, i);
			finish();
		}
    }
	
	private void showDialogQuit(){
		// Needs menu to be set by onCreateOptionsMenu; the first menu item's icon is highlighted
		// while the dialog is open and restored on dismiss.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		String textCoach = getString(R.string.coach_quit_text);
		final DialogCoachQuit dialogCoachQuit = new DialogCoachQuit(this, textCoach);
		dialogCoachQuit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogCoachQuit.setOnDismissListener(new DialogInterface.OnDismissListener() {

	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
	        	// The screen finishes only if the dialog reports that the user quit; any other
	        	// dismissal leaves the user on the list.
	        	if(dialogCoachQuit.isQuitted()){
	        		//user chose to quit anyway, validate workout
	        		incrementAnalyticsExercisesTracked();
	    			Intent i = getIntent();
	    			setResult(RESULT_OK, i);
	    			finish();
	    		}
	        }
	    });
		Window window = dialogCoachQuit.getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		// These margins are fractions of the window's container, about 4.5% of its width and 9% of
		// its height, measured from the top-right corner set by the gravity.
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;
		window.setAttributes(wlp);
		
		// Clearing the dim flag keeps the list behind the dialog at full brightness.
		dialogCoachQuit.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoachQuit.show();
	}
	
	
	private boolean isWorkoutAlreadyStarted(){
		final String date_format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		
		// Stored in the field, not a local, because row clicks reuse it in their tracked-set
		// queries.
		date_current = sdf.format(Calendar.getInstance().getTime());
		boolean isAlreadyStarted = false;
		
		//check whether this workout was already logged today
		String[] projection = UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS;
		// Matches rows for this workout dated today; a single matching row counts as started.
		String selection = "workout_id = ? AND execution_date = ? ";
		String[] selectionArgs = {id_workout, date_current};
		
		//request query
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
				projection, selection, selectionArgs, null);

		cursor.moveToFirst();
		if(cursor.getCount() != 0){
			isAlreadyStarted = true;
		}
		
		cursor.close();
		
		return isAlreadyStarted;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//progressBar
		if(resultCode == RESULT_OK){
			((TextView) findViewById(R.id.text_select_exercise)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_workout_progress)).setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.text_workout_ended)).setVisibility(View.GONE);
			
			// set_count defaults to 1 when absent, and only values above 1 mark the exercise done,
			// e.g. 3 adds the id while 1 adds nothing but still updates the progress view.
			int set_count = data.getIntExtra("set_count", 1);
			String idExercise = data.getStringExtra(ID_EXERCISE);
			if(set_count > 1){
				ids_exerciseDone.add(idExercise);
				// The insert runs only if no row for today existed when the screen opened and none
				// has been inserted from this screen yet.
				if(!isWorkoutNotifyDone && !workoutAlreadyStarted){
					//record that the workout has been done today
					new SetWorkoutAsDone().execute();
				}
			}
			
			int nb_exercises_total = ids_exerciseTotal.size();
			int nb_exercises_done = ids_exerciseDone.size();
			
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressbar_workout_progress);
			// The bar and label use the same counts, e.g. total 5 and done 2 give a bar at 2 of 5
			// and the text "2 / 5".
			mProgressBar.setMax(nb_exercises_total);
			mProgressBar.setProgress(nb_exercises_done);
			((TextView) findViewById(R.id.text_workout_progress)).setText(""+nb_exercises_done+" / "+nb_exercises_total);
			
			// Once every exercise is done, the end button's label and icon switch to the finishing
			// style.
			if(nb_exercises_done == nb_exercises_total){
				((TextView) findViewById(R.id.text_workout_ended)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.text_end_workout)).setText(getString(R.string.end_this_worout));
				((ImageView) findViewById(R.id.ic_end_workout)).setImageDrawable(
						getResources().getDrawable(R.drawable.ic_accept_noir));
			}
			
			// A fresh adapter plus restartLoader rebinds every row, so a newly done exercise shows
			// its check mark and loses its click listener.
			workoutDetailsAdapter = new ExerciseListAdapter(this, null, 0);
			setListAdapter(workoutDetailsAdapter);
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	
	private void workoutDone(){
		final String date_format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		
		String execution_date = sdf.format(Calendar.getInstance().getTime());
		
		//insert workout into user workout table
        ContentValues workoutDone = new ContentValues();
        
        // The user id is fixed at 1 and the points at 0 for every inserted row.
        workoutDone.put("user_id", 1);
        workoutDone.put("workout_id", id_workout);
        workoutDone.put("is_proworkout", getString(R.string.is_proworkout_false));
        workoutDone.put("execution_date", execution_date);
        workoutDone.put("workout_points", 0);
        
      //insert the data
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT,
        		workoutDone);
	}
	
	class SetWorkoutAsDone extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        @Override
        protected Boolean doInBackground(Void... args) {
        	// Runs on the AsyncTask worker thread, keeping the content provider insert off the UI
        	// thread.
        	workoutDone();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isRecorded) {
        	// Runs on the UI thread after the insert, so the flag is written on the same thread
        	// that reads it in onActivityResult.
        	isWorkoutNotifyDone = true;
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.coach_menu, menu);
		// The menu is stored before the tutorial call, because showDialogCoach changes the first
		// menu item's icon.
		this.menu = menu;
		launchTutoIfFirst();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			// Home follows the same rule as back and the end button.
			int nb_exercises_total = ids_exerciseTotal.size();
			int nb_exercises_done = ids_exerciseDone.size();
			if(nb_exercises_done != nb_exercises_total){
			//exercises are missing, display dialog with two choices
				showDialogQuit();
			}else{
				//all good, just quit and validate workout
				incrementAnalyticsExercisesTracked();
				Intent i = getIntent();
				setResult(RESULT_OK, i);
				finish();
			}
			result = true;
			break;
			
		case R.id.menu_coach:
			String textCoach = getString(R.string.coach_select_exercise);
			showDialogCoach(textCoach);	
			result = true;
			break;
			
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}
	
	private void showDialogCoach(String textCoach){
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		final DialogCoach dialogCoach = new DialogCoach(this, textCoach);
		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener() {

	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
	        }
	    });
		Window window = dialogCoach.getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;
		window.setAttributes(wlp);
		
		dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoach.show();
	}
	
	private String getFirstLetterAsUpperCase(String stringResource){
		// Words are split on single spaces, and up to three first letters are uppercased, e.g.
		// "bench press with bar" gives "BPW"; an empty word from a double space is skipped.
		String[] words = stringResource.split(" ");
		
		char[] lettersStringArray;

		int numberOfInitial = words.length;
		if(numberOfInitial > 3) numberOfInitial = 3;
		lettersStringArray = new char[numberOfInitial];
		for(int i = 0; i < numberOfInitial; i++){
			String word = words[i];
			char[] chars = word.trim().toCharArray();
			if(chars.length == 0) continue;
			char firstChar = chars[0];
			lettersStringArray[i] = Character.toUpperCase(firstChar);
		}
		String firstLetters = new String(lettersStringArray);
		return firstLetters;
	}
	
	/**
	 * A linear scan with contentEquals; the list is small, one entry per done exercise.
	 */
	private boolean isExerciseDone(String idExercise){
		if(ids_exerciseDone != null){
			for(int i = 0; i < ids_exerciseDone.size(); i++){
				if(ids_exerciseDone.get(i).contentEquals(idExercise)){
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isAlreadyInExerciseList(String idExercise){
		if(ids_exerciseTotal != null){
			for(int i = 0; i < ids_exerciseTotal.size(); i++){
				if(ids_exerciseTotal.get(i).contentEquals(idExercise)){
					return true;
				}
			}
		}
		return false;
	}
	
	private OnClickListener onExerciseClick(final String idExercise, final String nameExercise, 
			final String descrExercise, final String uriPhoto, final String uriVideo){
		OnClickListener mOnClickListener = new OnClickListener() {
	    	   @Override
	    	    public void onClick(View v) {
	    		// Incremented on every click, before the tracker opens, so it counts launches
	    		// whether or not the tracker reports a completion.
	    		incrementationExercisesTracked++;
	    		
	    		//find the position depending if exercise was already started or not
	    		int position_firstSet = 1;
	    		
	    		// Only a workout already logged today can have tracked sets; otherwise tracking
	    		// starts at set 1.
	    		if(workoutAlreadyStarted){
	    			List<String> ids_setExercise = new ArrayList<String>();
	    			//get the sets of this exercise in this workout
	    			String[] projection_set = SetTable.TABLE_SET_COLUMNS;
	    			String selection_set = "workout_id = ? AND exercise_id = ? ";
	    			
	    			
	    			String[] selectionArgs_set = new String[2];
	    			
	    			selectionArgs_set[0] = id_workout;
	    			selectionArgs_set[1] = idExercise;
	    			
	    			Cursor cursor_set = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection_set, 
	    			selection_set, selectionArgs_set, null);
		    		
		    		//fill in the list with set ids from cursor
		    		cursor_set.moveToFirst();
	    			// Collects the ids of every set that belongs to this exercise in this workout.
	    			while (!cursor_set.isAfterLast()) {
	    				String id_setExercise = cursor_set.getString(cursor_set.getColumnIndex(
    							"set_id"));
	    				
	    				ids_setExercise.add(id_setExercise);
	    				cursor_set.moveToNext();
	    			}
	    			
	    			cursor_set.close();
	    			
	    			//then search user_do_set table to know how many sets has been already tracked for this exercise
	    			String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
	    			// Builds one OR group with a placeholder per set, e.g. 3 set ids give
	    			// "execution_date = ? AND (set_id = ? OR set_id = ? OR set_id = ? )" with
	    			// arguments today, s1, s2, s3.
	    			String selection = "execution_date = ? AND (set_id = ? ";
	    					
	    			for(int i = 0; i < ids_setExercise.size() - 1; i++){
	    				selection += " OR set_id = ? ";
	    			}
	    			selection += ")";
	    			
	    			String[] selectionArgs = new String[ids_setExercise.size() + 1];
	    			
	    			selectionArgs[0] = date_current;
	    			for(int i = 0; i < ids_setExercise.size(); i++){
	    				selectionArgs[i+1] = ids_setExercise.get(i);
	    			}
	    			
	    			//request query
	    			Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, 
	    			selection, selectionArgs, null);
	    			cursor.moveToFirst();
	    			//count set already tracked
	    			if(cursor.getCount() != 0){
	    				//if exercise is already into user_do_set table, then increment position
	    				position_firstSet = cursor.getCount() + 1;
	    			}
	    			
	    			cursor.close();
	    		}
	    		
	    			//launch tracking
	    			   Intent intentLaunchTracking = new Intent(SpecificWorkoutDetailsActivity.this, 
	    					   ExerciseTrackerActivity.class);
					
	    			   intentLaunchTracking.putExtra(ID_WORKOUT, id_workout);
	    			   intentLaunchTracking.putExtra(ID_EXERCISE, idExercise);
	    			   intentLaunchTracking.putExtra(NAME_EXERCISE, nameExercise);
	    			   intentLaunchTracking.putExtra(DESCR_EXERCISE, descrExercise);
	    			   intentLaunchTracking.putExtra(URI_PHOTO_EXERCISE, uriPhoto);
	    			   intentLaunchTracking.putExtra(URI_VIDEO_EXERCISE, uriVideo);
	    			   intentLaunchTracking.putExtra(POSITION_FIRST_SET, position_firstSet);
	    			   
	    			   // The tracker's result comes back through onActivityResult, which updates
	    			   // progress and reloads the list.
	    			   startActivityForResult(intentLaunchTracking, REQUEST_CODE_TRACKING);
	    	    }
		};
		return mOnClickListener;
	}
	
	/**
	 * Rows handle their own clicks through the listener set in bindView, so nothing beyond the
	 * default happens here.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		}
		
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Now create and return a CursorLoader that will take care of
	    // creating a Cursor for the data being displayed.
		String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		String selection = "workout_id = ? ";
		String[] selectionArgs = {id_workout};
		// The cast makes positions sort as numbers, so "10" comes after "9" rather than after "1".
		String sortOrder = "CAST(exercise_position AS INTEGER) ASC";

		CursorLoader cursorLoader = new CursorLoader(this, WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				projection, selection, selectionArgs, sortOrder);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The total counts every exercise of the workout, bound on screen or not. Loads repeat
		// after each tracked exercise, hence the duplicate check.
		for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
			String idExercise = data.getString(data.getColumnIndex("exercise_id"));
			if(!isAlreadyInExerciseList(idExercise)){
				ids_exerciseTotal.add(idExercise);
			}
		}
		// The swapped-in cursor stays owned by the loader, which closes it on the next load or
		// reset.
		workoutDetailsAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference so it no longer reads a cursor the loader is releasing.
		workoutDetailsAdapter.swapCursor(null);
	}
		
	private class ExerciseListAdapter extends CursorAdapter {
		 
		private LayoutInflater mInflater;
		public ExerciseListAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each bound row runs its own query on the exercise table by id and reads the first
			// row, so an exercise row must exist for every workout entry.
			String idExercise = cursor.getString(cursor.getColumnIndex(
					"exercise_id"));
			// then get other exercise data from exercise table
			String[] projection1 = ExerciseTable.TABLE_EXERCISE_COLUMNS;
			String selection1 = "exercise_id = ? ";
			String[] selectionArgs1 = {idExercise};
			
			//request query
			Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE,
					projection1, selection1, selectionArgs1, null);

			cursor1.moveToFirst();
			
			String name = cursor1.getString(cursor1.getColumnIndex(
					"exercise_name"));
			String descr = cursor1.getString(cursor1.getColumnIndex(
					"exercise_descr"));
			String uriPhoto = cursor1.getString(cursor1.getColumnIndex(
					"uri_photo_exercise"));
			String uriVideo = cursor1.getString(cursor1.getColumnIndex(
					"uri_video"));
			String angle = cursor1.getString(cursor1.getColumnIndex(
					"exercise_angle"));
			String uriIcon= cursor1.getString(cursor1.getColumnIndex(
					"uri_icon_exercise"));
			
			cursor1.close();
			
	        // Find the row views
	        TextView nameTV = (TextView) view.findViewById(R.id.exercise_name);
	        TextView angleTV = (TextView) view.findViewById(R.id.exercise_angle);
	        
	        ImageView iconIV = (ImageView) view.findViewById(R.id.ic_exercise);
	        TextView iconPersoTV = (TextView) view.findViewById(R.id.ic_exercise_perso);
	        // Both branches set the text colour, check mark visibility and click listener, because
	        // a recycled view still carries the previous row's state.
	        if(isExerciseDone(idExercise)){
	        	//texts colors
	        	nameTV.setTextColor(getResources().getColor(R.color.white_transparent));
	        	angleTV.setTextColor(getResources().getColor(R.color.white_transparent));
	        	//put checkbox to visible
	        	ImageView checkBox = (ImageView) view.findViewById(R.id.ic_done);
	        	checkBox.setVisibility(View.VISIBLE);
	        	//clicks
	        	view.setOnClickListener(null);
	        }else{
	        	//texts colors
	        	nameTV.setTextColor(getResources().getColor(R.color.white));
	        	angleTV.setTextColor(getResources().getColor(R.color.white));
	        	ImageView checkBox = (ImageView) view.findViewById(R.id.ic_done);
	        	checkBox.setVisibility(View.INVISIBLE);
	        	view.setOnClickListener(onExerciseClick(idExercise, name, descr, uriPhoto,
	        			uriVideo));
	        }
	        
	        
	        nameTV.setText(name);
	        angleTV.setText(upperCaseToLowerCase(angle));
	        
	        // An empty icon uri shows the name's initials as text in place of the image.
	        if(uriIcon.contentEquals("")){
	        	//display text
	        	iconPersoTV.setVisibility(View.VISIBLE);
	        	iconIV.setVisibility(View.GONE);
	        	iconPersoTV.setText(getFirstLetterAsUpperCase(name));
	        }else{
	        	iconPersoTV.setVisibility(View.GONE);
	        	iconIV.setVisibility(View.VISIBLE);
	        	iconIV.setImageURI(Uri.parse(uriIcon));
	        }
		}



		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.row_exercise_specific_workout, 
					parent, false);
			return view;
		}
	}
	
	private void launchTutoIfFirst(){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so the tutorial shows on the first run.
		boolean isTutoDisplayed = sp.getBoolean(DISPLAY_TUTO_SPECIFIC_WORKOUT, true);

		if(isTutoDisplayed){
			String textTuto = getString(R.string.coach_tuto_specificworkout);
			showDialogCoach(textTuto);
			//put isTutoDisplay to false
			SharedPreferences.Editor editeur = sp.edit();
			editeur.putBoolean(DISPLAY_TUTO_SPECIFIC_WORKOUT, false);
			// commit writes synchronously, so the flag is saved before the method returns.
			editeur.commit();
		}
	}
	
	private String upperCaseToLowerCase(String inputString){
		// Keeps the first character and lowercases the rest, e.g. "INCLINE" gives "Incline" and
		// "Flat Bench" gives "Flat bench"; an empty string comes back empty.
		StringBuilder sb = new StringBuilder(inputString);
		
		for(int index = 1; index < sb.length(); index++){
			char c = sb.charAt(index);
			if(Character.isUpperCase(c)){
				sb.setCharAt(index, Character.toLowerCase(c));
			}
		}
		
		return sb.toString();
	}
	
	private void incrementAnalyticsExercisesTracked() {
		//get number of exercises tracked and increment it
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor = sp.edit();
		// The session count is added to the stored one, e.g. a stored 10 and 3 launches this
		// session give 13.
		long currentIncrementation = sp.getLong("exercises_tracked", 0);
		currentIncrementation += incrementationExercisesTracked;
		mEditor.putLong("exercises_tracked", currentIncrementation);
		mEditor.commit();
	}
}
