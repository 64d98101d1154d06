package com.synonia.workouttracker.activities;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.synonia.workouttracker.fragments.WorkoutListFragment;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.util.List;

/**
 * Home screen that hosts the workout fragments. It pulls the user's workouts, sets, completed
 * sessions and custom exercises from Parse into the local content provider, and pushes usage
 * counters back to Parse.
 */
public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener{
	
	/**
	 * Static, so it is shared by every instance of this activity. The three forwarding methods
	 * below cast it to WorkoutListFragment, so it must hold one before they are called.
	 */
	static Fragment workoutListFragment;
	
	/**
	 * Guards the analytics upload so a later query result in the same activity instance cannot add
	 * the local counters to the server totals a second time.
	 */
	private boolean isAnalyticsUpdated = false;

	
	
	
	private void addWorkoutHasExerciseToDatabase(ParseObject workoutExoParse){
		String workoutId = null;
		String exerciseId = null;
		String positionExercise = null;
		
		workoutId = workoutExoParse.getString("workoutId");
		exerciseId = workoutExoParse.getString("exerciseId");
		positionExercise = workoutExoParse.getString("positionExercise");
		
		createWorkoutHasExerciseLocally(workoutId, exerciseId, positionExercise);
	}
	
	
	/**
	 * Rows pulled from the server are always stored as non-pro, whatever the server row holds.
	 */
	private void createWorkoutHasExerciseLocally(String workoutId, String exerciseId, String positionExercise){
		
		ContentValues workout_has_exercise = new ContentValues();
		workout_has_exercise.put("workout_id", workoutId);
		workout_has_exercise.put("exercise_id", exerciseId);
		workout_has_exercise.put("exercise_position", positionExercise);
		workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, workout_has_exercise);
	}


	
	
	/**
	 * With no cached Parse user, logs in with the stored mail and password. Both fall back to
	 * user_default_name when unset. If the login fails, the callback gets a null user and nothing
	 * is retrieved.
	 */
	private void setCurrentUserAndRetrieveSets(){
		
		ParseUser currentUser = ParseUser.getCurrentUser();
		
		if(currentUser == null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {

				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveSetsFromServer(user.getObjectId());
					}
				}
			});
		}else{
			retrieveSetsFromServer(currentUser.getObjectId());
		}
	}
	
	
	/**
	 * The two queries run independently, so sets and performed sets may be inserted in either
	 * order. A failed or empty query inserts nothing.
	 */
	private void retrieveSetsFromServer(final String userId){
		ParseQuery<ParseObject> workoutQuery = ParseQuery.getQuery("WorkoutSet");
		workoutQuery.whereEqualTo("userId", userId);

		workoutQuery.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addWorkoutSetToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
		
		// Retrieve also the Set Done
		
		ParseQuery<ParseObject> workoutPerformancesQuery = ParseQuery.getQuery("WorkoutSetDone");
		workoutPerformancesQuery.whereEqualTo("userId", userId);

		workoutPerformancesQuery.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addWorkoutSetDoneToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
	}
	
	private void addWorkoutSetToDatabase(ParseObject setParse){
		String setId = null;
		String workoutId = null;
		String exerciseId = null;
		String position = null;
		String repetitions = null;
		String weight = null;
		String restTime = null;
		
		setId = setParse.getString("setId");
		workoutId = setParse.getString("workoutId");
		exerciseId = setParse.getString("exerciseId");
		position = setParse.getString("position");
		repetitions = setParse.getString("repetitions");
		weight = setParse.getString("weight");
		restTime = setParse.getString("restTime");
		
		createSetLocally(setId, workoutId, exerciseId, position, repetitions, weight, restTime);
	}
	
	
	/**
	 * set_duration is always 0 for rows restored from the server; the remote WorkoutSet carries no
	 * duration.
	 */
	private void createSetLocally(String setId, String workoutId, String exerciseId, String position, String repetitions, String weight, String restTime){
		
		ContentValues newSet = new ContentValues();
		
		newSet.put("set_id", setId);
		newSet.put("workout_id", workoutId);
		newSet.put("is_proworkout", getString(R.string.is_proworkout_false));
		newSet.put("exercise_id", exerciseId);
		newSet.put("set_position", position);
		newSet.put("repetitions", repetitions);
		newSet.put("weight", weight);
		newSet.put("rest_period", restTime);
		newSet.put("set_duration", 0);
		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, newSet);
	}

	
	private void addWorkoutSetDoneToDatabase(ParseObject setParse){
		String setId = null;
		String executionDate = null;
		String repetitions = null;
		String weight = null;
		String restTime = null;
		String isProWorkout = null;
		
		setId = setParse.getString("setId");
		executionDate = setParse.getString("executionDate");
		repetitions = setParse.getString("repetitions");
		weight = setParse.getString("weight");
		restTime = setParse.getString("restTime");
		isProWorkout = setParse.getString("isProWorkout");
		
		createSetDoneLocally(setId, executionDate, repetitions, weight, restTime, isProWorkout);
	}
	
	/**
	 * Unlike plan sets, is_proworkout is copied from the server row here. user_id is a fixed 0 and
	 * is not taken from the Parse user.
	 */
	private void createSetDoneLocally(String setId, String executionDate, String repetitions, String weight, String restTime, String isProWorkout){
		
		ContentValues newSet = new ContentValues();
		
		newSet.put("user_id", 0);
		newSet.put("set_id", setId);
		newSet.put("is_proworkout", isProWorkout);
		newSet.put("execution_date", executionDate);
		newSet.put("repetitions", repetitions);
		newSet.put("weight", weight);
		newSet.put("rest_period", restTime);
		newSet.put("set_duration", 0);
		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, newSet);

	}
	
	
	private void setCurrentUserAndRetrieveUserDoWorkout(){
		ParseUser currentUser = ParseUser.getCurrentUser();
		if(currentUser == null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveUserDoWorkoutFromServer(user.getObjectId());
					}
				}
			});
		}else{
			retrieveUserDoWorkoutFromServer(currentUser.getObjectId());
		}
	}
	
	private void retrieveUserDoWorkoutFromServer(final String userId){
		ParseQuery<ParseObject> userDoWorkoutQuery = ParseQuery.getQuery("UserDoWorkout");
		userDoWorkoutQuery.whereEqualTo("userId", userId);
		userDoWorkoutQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addUserDoWorkoutToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
	}
	
	/**
	 * user_id is a fixed 1 here and workout_points a fixed 0, neither taken from the server row.
	 */
	private void addUserDoWorkoutToDatabase(ParseObject userDoWorkoutObject){
		String workoutId = null;
		String executionDate = null;
		
		workoutId = userDoWorkoutObject.getString("workoutId");
		executionDate = userDoWorkoutObject.getString("executionDate");
		
		// Add it to the database
		ContentValues newWorkoutDone = new ContentValues();
		
		newWorkoutDone.put("user_id", 1);
		newWorkoutDone.put("workout_id", workoutId);
		newWorkoutDone.put("is_proworkout", getString(R.string.is_proworkout_false));
		newWorkoutDone.put("execution_date", executionDate);
		newWorkoutDone.put("workout_points", 0);
		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, newWorkoutDone);
		
		
	}
	
	
	
	
	
	
	
	private void setCurrentUserAndRetrieveExoPerso(){
		
		ParseUser currentUser = ParseUser.getCurrentUser();
		
		if(currentUser == null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {

				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveExoPersoFromServer(user.getObjectId());
					}
				}
			});
		}else{
			retrieveExoPersoFromServer(currentUser.getObjectId());
		}
		
		
		
	}
	
	/**
	 * Only rows in the "created" state are fetched, so other entries of ExercisePersoOrUpdates are
	 * not imported here.
	 */
	private void retrieveExoPersoFromServer(final String userId){
		ParseQuery<ParseObject> exoPersoQuery = ParseQuery.getQuery("ExercisePersoOrUpdates");
		exoPersoQuery.whereEqualTo("userId", userId);
		exoPersoQuery.whereEqualTo("state", getString(R.string.key_state_exercise_created));

		
		exoPersoQuery.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addExoPersoToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * Custom exercises have no media, so the three URIs stay empty strings. The angle comes from a
	 * fixed resource instead of the server.
	 */
	private void addExoPersoToDatabase(ParseObject exoPersoParse){
		
		
		String idExercise = null;
		String exerciseName = null;
		String exerciseNotes = null;
		String targetedMuscleName = null;
		String targetedMuscleId = null;
		String uriVideo = "";
		String uriIcon = "";
		String uriPhoto = "";
		
		idExercise = exoPersoParse.getString("exerciseId");
		exerciseName = exoPersoParse.getString("exerciseName");
		exerciseNotes = exoPersoParse.getString("notesExercise");
		targetedMuscleName = exoPersoParse.getString("muscleExercise");
		// The server stores the muscle by name, so the local id is resolved before insert.
		targetedMuscleId = getMuscleIdByName(targetedMuscleName);
		createExerciseLocally(idExercise, targetedMuscleId, exerciseName, exerciseNotes, getString(R.string.perso_exercise_angle), uriIcon, uriVideo, uriPhoto);
	}
	
	
	/**
	 * The exercise row is inserted before its target-muscle link, which refers to it by
	 * exercise_id. isolation_level and execution_complexity are fixed at 1.
	 */
	private void createExerciseLocally(String idExercise, String idMuscle, String nameExercise, String descrExercise, String angleExercise, String uriIcon, String uriVideo, String uriPhoto){
		ContentValues exercise = new ContentValues();
		exercise.put("exercise_id", idExercise);
		exercise.put("exercise_name", nameExercise);
		exercise.put("exercise_descr", descrExercise);
		exercise.put("isolation_level", 1);
		exercise.put("execution_complexity", 1);
		exercise.put("uri_photo_exercise", uriPhoto);
		exercise.put("uri_icon_exercise", uriIcon);
		exercise.put("uri_video", uriVideo);
		exercise.put("exercise_angle", angleExercise);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);
		
		// Adding the exercise target muscle
		
		ContentValues exerciseTargetMuscle = new ContentValues();
		exerciseTargetMuscle.put("exercise_id", idExercise);
		exerciseTargetMuscle.put("muscle_id", idMuscle);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, exerciseTargetMuscle);
	}
	
	
	/****************************************************/
	/************** Upload on Parse**********************/
	/****************************************************/
	
	private void uploadAnalytics(){
		
		if(isOnline()){
			new ConnectUpdateAnalytics().execute();
			
		}
	}
	
	/**--------------AsyncTask : Connect and update analytics-----**/
	class ConnectUpdateAnalytics extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Always returns true, whatever the connection or query outcome. onPostExecute ignores the
		 * result.
		 */
		@Override
		protected Boolean doInBackground(Void... args) {
			
			
			connectToParse();
			
			updateAnalytics();
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean isConnected) {
		}
	}
	
	/**
	 * The server keeps running totals and the device keeps increments since the last upload. A
	 * missing server row is created; otherwise the first match is updated.
	 */
	private void updateAnalytics() {
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) {
			final String userId = currentUser.getObjectId();

			/* Update the analytics in Parse */
			ParseQuery<ParseObject> queryUserAnalytics = ParseQuery
					.getQuery("userAnalytics");
			queryUserAnalytics.whereEqualTo(
					"userId", userId);
			queryUserAnalytics.findInBackground(new FindCallback<ParseObject>() {
				public void done(final List<ParseObject> scoreList,
						ParseException e) {
					// Runs only once per activity instance, even if this query is started again
					// before or after a previous upload.
					if (e == null && !isAnalyticsUpdated) {
						if (scoreList.size() == 0) {
							createAndUploadAnalytics(userId);
						} else {
							ParseObject userAnalytics = scoreList.get(0);
							updateAnalytics(userId, userAnalytics);
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * The first upload uses the local counters as the initial totals. Local counters are reset
	 * with commit() before the save is queued, so later increments start from zero.
	 */
	private void createAndUploadAnalytics(String userId){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor mEditor = sp.edit();
		
		long vidreoTipsTracker = sp.getLong("videotips_tracker", 0);
		long vidreoTipsExercisePage = sp.getLong("videotips_exercisepage", 0);
		long coachTipsTracker = sp.getLong("coachtips_tracker", 0);
		long coachTipsExercisePage = sp.getLong("coachtips_exercisepage", 0);
		long exercisesTracked = sp.getLong("exercises_tracked", 0);
		
		mEditor.putLong("videotips_tracker", 0);
		mEditor.putLong("videotips_exercisepage",0);
		mEditor.putLong("coachtips_tracker", 0);
		mEditor.putLong("coachtips_exercisepage", 0);
		mEditor.putLong("exercises_tracked", 0);
		mEditor.commit();
		
		ParseObject userAnalytics = new ParseObject("userAnalytics");

		userAnalytics.put("userId", userId);
		userAnalytics.put("videoTipsExercisePage", vidreoTipsExercisePage);
		userAnalytics.put("videoTipsTracker", vidreoTipsTracker);
		userAnalytics.put("coachTipsExercisePage", coachTipsExercisePage);
		userAnalytics.put("coachTipsTracker", coachTipsTracker);
		userAnalytics.put("exercisesTracked", exercisesTracked);
		userAnalytics.saveInBackground();
		
		isAnalyticsUpdated = true;
	}
	
	/**
	 * New total = server value + local increment. For example, videoTipsTracker 10 on the server
	 * with 3 stored locally writes 13 and leaves 0 locally.
	 */
	private void updateAnalytics(String userId, ParseObject userAnalytics) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor mEditor = sp.edit();
		
		
		long vidreoTipsTracker = userAnalytics.getLong("videoTipsTracker");
		long vidreoTipsExercisePage = userAnalytics.getLong("videoTipsExercisePage");
		long coachTipsTracker = userAnalytics.getLong("coachTipsTracker");
		long coachTipsExercisePage = userAnalytics.getLong("coachTipsExercisePage");
		long exercisesTracked = userAnalytics.getLong("exercisesTracked");
		
		
		long vidreoTipsTrackerIncrementation = sp.getLong("videotips_tracker", 0);
		long vidreoTipsExercisePageIncrementation = sp.getLong("videotips_exercisepage", 0);
		long coachTipsTrackerIncrementation = sp.getLong("coachtips_tracker", 0);
		long coachTipsExercisePageIncrementation = sp.getLong("coachtips_exercisepage", 0);
		long exercisesTrackedIncrementation = sp.getLong("exercises_tracked", 0);
		
		final long final_vidreoTipsTracker = vidreoTipsTracker + vidreoTipsTrackerIncrementation;
		final long final_vidreoTipsExercisePage = vidreoTipsExercisePage + vidreoTipsExercisePageIncrementation;
		final long final_coachTipsTracker = coachTipsTracker + coachTipsTrackerIncrementation;
		final long final_coachTipsExercisePage = coachTipsExercisePage + coachTipsExercisePageIncrementation;
		final long final_exercisesTracked = exercisesTracked + exercisesTrackedIncrementation;
		
		// The reset is committed before the server save finishes. If the fetch or save below
		// fails, these increments are not counted again.
		mEditor.putLong("videotips_tracker", 0);
		mEditor.putLong("videotips_exercisepage",0);
		mEditor.putLong("coachtips_tracker", 0);
		mEditor.putLong("coachtips_exercisepage", 0);
		mEditor.putLong("exercises_tracked", 0);
		mEditor.commit();
		
		
		String idAnalytics = userAnalytics.getObjectId();
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("userAnalytics");
		query.whereEqualTo("userId", userId);

		// Re-fetches the row by objectId and writes the precomputed totals into the fresh copy.
		// The totals do not include changes made on the server after the first read.
		query.getInBackground(idAnalytics, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject newUserAnalytics, ParseException e) {
				if (e == null) {
					// Update the counters
					newUserAnalytics.put("videoTipsExercisePage",
							final_vidreoTipsExercisePage);
					newUserAnalytics.put("videoTipsTracker", final_vidreoTipsTracker);
					newUserAnalytics.put("coachTipsExercisePage",
							final_coachTipsExercisePage);
					newUserAnalytics.put("coachTipsTracker", final_coachTipsTracker);
					newUserAnalytics.put("exercisesTracked",final_exercisesTracked);
					newUserAnalytics.saveInBackground();
				}
			}
		});
		
		// Set as soon as the fetch is queued, not when the save succeeds.
		isAnalyticsUpdated = true;
	}


	
	
	



	public void reloadWorkoutExerciseList(){
		((WorkoutListFragment) workoutListFragment).reloadExerciseList();
	}
	
	public void deleteExerciseFromWorkout(String idExercise){
		((WorkoutListFragment) workoutListFragment).deleteExerciseFromWorkout(idExercise);
	}
	
	public void deleteWorkoutFromList(String idWorkout){
		((WorkoutListFragment) workoutListFragment).deleteWorkoutFromList(idWorkout);
	}
	
	
	
	/**
	 * Uses apply(), so the flag is visible in memory at once while the disk write happens later.
	 */
	private void notifyDatabaseUpdate(boolean isUpdating){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor editeur = sp.edit();
		editeur.putBoolean("is_database_updating", isUpdating);
		editeur.apply();
	}
	
	/**
	 * Stores 4 as database_version. This must match whatever the rest of the app compares it
	 * against.
	 */
	private void notifyDatabaseUpToDate(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor editeur = sp.edit();
		editeur.putInt("database_version", 4);
		editeur.apply();
	}
	
	
	
	private void updateLocalDatabase(){
		createMuscle();
		createProgramPart1();
		createProgramPart2();
		createWeeklyWorkouts();
		createOtherExercises();
		
	}
	
	/**
	 * Each setCurrentUserAndRetrieve call checks for a cached user on its own. With none cached,
	 * up to four background logins and their queries run at once, in no fixed order.
	 */
	private boolean updateExoPersoAndRetrieveWorkout(){
		if(isOnline()){
			connectToParse();
			
			setCurrentUserAndRetrieveExoPerso();
			
			setCurrentUserAndRetrieveWorkout();
			
			
			// Get the workouts that the user has done
			
			setCurrentUserAndRetrieveUserDoWorkout();
			
			setCurrentUserAndRetrieveSets();
		}
		return false;
	}
	
	private boolean updatePerformances(){
		isOnline();
		return false;
	}
	
}
