package com.synonia.workouttracker.activities;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.fragments.ExerciseListFragment;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.synonia.workouttracker.fragments.WorkoutListFragment;
import com.synonia.workouttracker.objects.Workout;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import java.util.ArrayList;
import java.util.List;

/*
 * This file is one piece of the HomeActivity class. It holds the Parse clean-up
 * callback chains, the background AsyncTask helpers, the fragment pager adapter,
 * and the drawer click listener. The other members of the class live in other parts.
 * Members used here but declared elsewhere:
 *   public void selectDrawerItem(int position)
 *   public void createNewExercise(String idMuscle)
 *   public boolean isOnline()
 *   private void connectToParse()
 *   private void updateAnalytics()
 *   private void notifyDatabaseUpdate(boolean isUpdating)
 *   private void notifyDatabaseUpToDate()
 *   private void updateLocalDatabase()
 *   private boolean updateExoPersoAndRetrieveWorkout()
 *   private boolean updatePerformances()
 *   private void createTestCourseItems()
 *   private void updateWorkoutOnServer(String workoutId)
 *   private void notifyWorkoutUpdated(String idWorkout)
 *   private void checkWorkoutToUploadOnPARSE()
 *   private void checkSetsToUploadOnPARSE()
 *   private void checkUserDoWorkoutToUploadOnPARSE()
 *   private void checkSkypeSubscriptionToUploadOnPARSE()
 *   private void deleteManyWorkoutsOnServer(List<Workout> workoutList)
 *   private void clearAllWorkoutData(List<Workout> workoutLists, int position, String userId)
 */
public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener{

	//region Variables
	static Fragment exerciseMuscleListFragment;
	/**
	 * Held statically so every CenterPagerAdapter, and the tasks below, share one instance per
	 * page. This survives adapter re-creation, and getItem reuses it instead of building a new
	 * one.
	 */
	static Fragment startWorkoutFragment;
	static Fragment workoutListFragment;

	//endregion
	
	
   private void updateWorkoutHasPerfOnPARSE(final List<Workout> workoutLists, final int position, final String userId, String workoutId){
	   // Marks the workout's performances as deleted by updating its workoutState on the server
	   // instead of deleting the Workout row, then moves on to the next position.
	   ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("Workout");
	   checkIfWorkoutExist.whereEqualTo("userId", userId);
	   checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
	   checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
		@Override
		public void done(List<ParseObject> scoreList, ParseException e) {
			if(e==null){
				// No matching Workout row on the server: nothing to update, so skip straight to
				// the next workout.
				if(scoreList.size()==0){
					launchNextToClear(workoutLists,position,userId);
				}else{
					// Only the first match is used; any further rows with the same userId and
					// workoutId are left untouched.
					String objectId = scoreList.get(0).getObjectId();
					ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
					query.getInBackground(objectId, new GetCallback<ParseObject>() {
						public void done(ParseObject workoutToUpdate, ParseException e) {
							if (e == null) {
								workoutToUpdate.put("workoutState",getString(R.string.workout_category_performances_deleted));
								workoutToUpdate.saveInBackground(saveWorkoutCallBackAndClearNext(workoutLists, position,userId));
							}
						}
					});	
				}
			}
		}
	});
   }
   
   /**
    * First step of clearing one workout: WorkoutExo rows go first, then its WorkoutSet rows, then
    * the Workout row itself. Each later step is started only from the success callback of the one
    * before.
    */
   private void clearExoRowOnPARSE(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   ParseQuery<ParseObject> findWorkoutExoRows = ParseQuery.getQuery("WorkoutExo");
	   findWorkoutExoRows.whereEqualTo("userId", userId);
	   findWorkoutExoRows.whereEqualTo("workoutId", workoutId);
	   findWorkoutExoRows.findInBackground(new FindCallback<ParseObject>() {
		public void done(final List<ParseObject> scoreList, ParseException e) {
			// On a query error nothing further runs, so this workout and every later one in the
			// list stay uncleared.
			if(e==null){
				ParseObject.deleteAllInBackground(scoreList, deleteWorkoutExoCallBackAndClearSetRow(workoutLists, position,userId,workoutId));
			}
		}
	});
   }
   
   private DeleteCallback deleteWorkoutExoCallBackAndClearSetRow(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   DeleteCallback returnedCallback = new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								ParseQuery<ParseObject> findWorkoutSetRows = ParseQuery.getQuery("WorkoutSet");
								findWorkoutSetRows.whereEqualTo("userId", userId);
								findWorkoutSetRows.whereEqualTo("workoutId", workoutId);
								// Only sets whose isProWorkout matches the "false" string resource
								// are deleted; other sets for this workout are left in place.
								findWorkoutSetRows.whereEqualTo("isProWorkout", getString(R.string.is_proworkout_false));
								findWorkoutSetRows.findInBackground(new FindCallback<ParseObject>() {
									public void done(final List<ParseObject> scoreList, ParseException e) {
										if(e==null){
											ParseObject.deleteAllInBackground(scoreList, deleteSetCallBackAndDeleteWorkout(workoutLists, position,userId,workoutId));
										}
									}
								});
							}
						}
					};
					return returnedCallback;
   }
   
   private DeleteCallback deleteSetCallBackAndDeleteWorkout(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   DeleteCallback returnedCallback = new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								clearWorkoutOnPARSE(workoutLists, position,userId,workoutId);
							}
						}
					};
					return returnedCallback;
   }
   
   private void clearWorkoutOnPARSE(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("Workout");
	   checkIfWorkoutExist.whereEqualTo("userId", userId);
	   checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
	   checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
		@Override
		public void done(List<ParseObject> scoreList, ParseException e) {
			if(e==null){
				// The workout may exist only locally; an empty result still advances the chain so
				// the remaining workouts are processed.
				if(scoreList.size()==0){
					launchNextToClear(workoutLists,position,userId);
				}else{
					ParseObject workoutOnPARSE = scoreList.get(0);
					workoutOnPARSE.deleteInBackground(deleteWorkoutCallBackAndClearNext(workoutLists, position,userId));
				}
			}
		}
	});
   }
   
   /**
    * Advances the sequential clear chain by one index; each workout is cleared only after the
    * previous one's server work succeeds. With a list of 3, position 2 gives nextPosition 3, which
    * is not below 3, so the chain ends silently.
    */
   private void launchNextToClear(final List<Workout> workoutLists, final int position, final String userId){
	   int nextPosition = position + 1;
	   if (nextPosition < workoutLists.size()) {
			clearAllWorkoutData(workoutLists, nextPosition, userId);
		}
   }
   
   private DeleteCallback deleteWorkoutCallBackAndClearNext(final List<Workout> workoutLists, final int position, final String userId){
	   DeleteCallback returnedCallback = new DeleteCallback() {
					@Override
					public void done(ParseException e) {
						// Errors end the whole chain here as well, because launchNextToClear is
						// the only path to the next position.
						if (e == null) {
							launchNextToClear(workoutLists, position,userId);
						}
					}
				};
				return returnedCallback;
   }
   
   private SaveCallback saveWorkoutCallBackAndClearNext(final List<Workout> workoutLists, final int position, final String userId){
	   SaveCallback returnedCallback = new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if(e == null){
					launchNextToClear(workoutLists, position,userId);
				}
			}
		};
		return returnedCallback;
   }

   class AsyncCreateTestProgramItem extends AsyncTask<Void,Void,Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... arg) {
			createTestCourseItems();
			return true;
		}
		@Override
		protected void onPostExecute(Boolean isConnected) {				
		}
	}
	
   class AsyncUpdatePreciseWorkoutOnPARSE extends AsyncTask<String,Void,Boolean>{
		String workoutId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... workoutId) {
			// Only the first id passed to execute() is used; extra ids are ignored.
			this.workoutId=workoutId[0];
			if(isOnline()){
				connectToParse();
				updateWorkoutOnServer(this.workoutId);
			}else{
				notifyWorkoutUpdated(this.workoutId);
			}
			
			return true;
		}
		@Override
		protected void onPostExecute(Boolean isConnected) {				
		}
	}
   
   class AsyncDeleteManyWorkoutsOnPARSE extends AsyncTask<Workout[],Void,Boolean>{
		List<Workout> workoutList = new ArrayList<Workout>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Workout[]... workoutArray) {
			// Only the first array passed to execute() is read; additional arrays are ignored.
			for(int i = 0;i<workoutArray[0].length;i++){
				workoutList.add(workoutArray[0][i]);
			}
			if(isOnline()){
				connectToParse();
				deleteManyWorkoutsOnServer(workoutList);
			}else{
				for(int i = 0;i<workoutList.size();i++){
					// The empty-string concatenation converts the workout id to a String, whatever
					// its declared type.
					String idWorkoutToDelete = workoutList.get(i).getWorkoutId()+"";
					notifyWorkoutUpdated(idWorkoutToDelete);
				}
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean isConnected) {				
		}
	}
	
   class ConnectUpdateAnalytics extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... args) {
			connectToParse();
			updateAnalytics();
		
			return true;
		}
		@Override
		protected void onPostExecute(Boolean isConnected) {		
		}
	}
	
   class AsyncUpdateNotifiedWorkoutOnPARSE extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected Boolean doInBackground(Void... arg) {
			
				// When offline, nothing is uploaded. The upload checks run in a fixed order:
				// workouts, user-done workouts, sets, then subscriptions.
				if(isOnline()){
					connectToParse();
					checkWorkoutToUploadOnPARSE();
					
					checkUserDoWorkoutToUploadOnPARSE(); 
					checkSetsToUploadOnPARSE();
					
					 checkSkypeSubscriptionToUploadOnPARSE();
				}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean isConnected) {				
		}
	}
   
   class AsyncUpdateDatabase extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// onPreExecute runs on the UI thread before the background work, so the updating state
			// is shown before any sync starts.
			notifyDatabaseUpdate(true);
		}
		
		@Override
		protected Boolean doInBackground(Void... args) {
			        		// Runs in this order: the local database update, then exercises and
			        		// workouts, then performances.
			        		updateLocalDatabase();
			        		
			        		updateExoPersoAndRetrieveWorkout();
			        		updatePerformances();
			
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
		
			notifyDatabaseUpdate(false);
			notifyDatabaseUpToDate();
			// Test items are created only after the whole database update has finished and its
			// notifications have been sent.
			new AsyncCreateTestProgramItem().execute();
		}
	}
	
   class CreateNewExercise extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			createNewExercise(strings[0]);
			return true;
		}
		
		protected void onPostExecute(String newWorkoutId) {		
		}
	}

   class CreateAndSelectNewWorkout extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... args) {
			// Runs off the UI thread and requires workoutListFragment to be already created by the
			// pager as a WorkoutListFragment; otherwise the cast or the call throws.
			String newWorkoutId = ((WorkoutListFragment) workoutListFragment).createNewUserWorkout();
			return newWorkoutId;
		}
		
		/**
		 * Runs on the UI thread, so the newly created workout can be selected in the list safely.
		 */
		@Override
		protected void onPostExecute(String newWorkoutId) {		
			((WorkoutListFragment) workoutListFragment).selectNewlyCreatedWorkout(newWorkoutId);
		}
	}

    public static class CenterPagerAdapter extends FragmentPagerAdapter {
	        public CenterPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public int getCount() {
	        		// Must match the cases in getItem, which cover positions 0 to 2.
	        		return 3;
	        }

	        @Override
	        public Fragment getItem(int position) {
	        	switch (position) {
		        case 0:
		            if(exerciseMuscleListFragment==null){
		        		exerciseMuscleListFragment = ExerciseListFragment.newInstance();
		        	}
		            return exerciseMuscleListFragment;
		        case 1:
		        	if(startWorkoutFragment==null){
		        		startWorkoutFragment = StartWorkoutFragment.newInstance();
		        	}
		            return startWorkoutFragment;      
		        case 2:
		        	if(workoutListFragment==null){
		        		workoutListFragment = WorkoutListFragment.newInstance();
		        	}
		            return workoutListFragment;
		        }
	        		// Reached only for positions outside 0 to 2; returns a fresh fragment that is
	        		// not cached.
	        		return StartWorkoutFragment.newInstance();      
	        }
	    }
	
	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	  selectDrawerItem(position);
	    }
	}

}
