package com.synonia.workouttracker.activities;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.synonia.workouttracker.objects.Workout;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {

    /**
     * Deletes only the first server WorkoutSet matching user, set and type; any duplicates stay.
     * On an error or no match nothing is deleted and the callback from deleteCallBackMoveToNext is
     * never handed to Parse.
     */
    private void deleteRowInWorkoutSet(final Cursor cursor, final String userId, final String setId,
                                       final String isProWorkout){
        ParseQuery<ParseObject> checkIfSetExist = ParseQuery.getQuery("WorkoutSet");
        checkIfSetExist.whereEqualTo("userId", userId);
        checkIfSetExist.whereEqualTo("setId", setId);
        checkIfSetExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() != 0){
                        // ParseObject already exists
                        ParseObject workoutSet = scoreList.get(0);
                        workoutSet.deleteInBackground(deleteCallBackMoveToNext(cursor));
                    }
                }
            }
        });
    }

    /**
     * Same as deleteRowInWorkoutSet, but for WorkoutSetDone. The key leaves out executionDate, so
     * it removes one row from any date.
     */
    private void deleteRowInWorkoutSetDone(final Cursor cursor, final String userId, final String setId,
                                           final String isProWorkout){
        ParseQuery<ParseObject> checkIfSetDoneExist = ParseQuery.getQuery("WorkoutSetDone");
        checkIfSetDoneExist.whereEqualTo("userId", userId);
        checkIfSetDoneExist.whereEqualTo("setId", setId);
        checkIfSetDoneExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetDoneExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() != 0){
                        // ParseObject already exists
                        ParseObject workoutSetDone = scoreList.get(0);
                        workoutSetDone.deleteInBackground(deleteCallBackMoveToNext(cursor));
                    }
                }
            }
        });
    }

    /**
     * Looks up the server row first, so a set keeps a single WorkoutSet per user, set and type; a
     * failed lookup neither creates nor updates.
     */
    private void createOrUpdateSetRow(final Cursor cursor, final String userId, final String setId,
                                       final String isProWorkout){
        ParseQuery<ParseObject> checkIfSetExist = ParseQuery.getQuery("WorkoutSet");
        checkIfSetExist.whereEqualTo("userId", userId);
        checkIfSetExist.whereEqualTo("setId", setId);
        checkIfSetExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() == 0){
                        // no ParseObject yet
                        createSetRow(cursor, userId, setId, isProWorkout);
                    } else {
                        // ParseObject already exists
                        String ObjectId = scoreList.get(0).getObjectId();
                        updateSetRow(cursor, ObjectId, setId, isProWorkout);
                    }
                }
            }
        });
    }

    private void createSetRow(final Cursor cursor, final String userId, final String setId,
                              final String isProWorkout){
        String[] projection = SetTable.TABLE_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {setId,
                isProWorkout};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
                selectionArgs, sortOrder);

        // Expects a local set row for this id and type; only the first match is read and all
        // values stay strings as stored.
        cursor1.moveToFirst();
        String workoutId = cursor1.getString(cursor1.getColumnIndex("workout_id"));
        String exerciseId = cursor1.getString(cursor1.getColumnIndex("exercise_id"));
        String position = cursor1.getString(cursor1.getColumnIndex("set_position"));
        String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        final ParseObject userSet = new ParseObject("WorkoutSet");
        userSet.put("setId", setId);
        userSet.put("userId", userId);
        userSet.put("workoutId", workoutId);
        userSet.put("isProWorkout", isProWorkout);
        userSet.put("exerciseId", exerciseId);
        userSet.put("position", position);
        userSet.put("repetitions", repetitions);
        userSet.put("weight", weight);
        userSet.put("restTime", restTime);

        userSet.saveInBackground(saveCallBackMoveToNext(cursor));
    }

    /**
     * Local values are read here, before the async fetch, and made final so the callback can use
     * them. Only position, repetitions, weight and rest time change; workoutId and exerciseId on
     * the server stay as first written.
     */
    private void updateSetRow(final Cursor cursor, final String objectId, final String setId, final String isProWorkout){
        String[] projection = SetTable.TABLE_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {setId,
                isProWorkout};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
                selectionArgs, sortOrder);

        cursor1.moveToFirst();
        final String position = cursor1.getString(cursor1.getColumnIndex("set_position"));
        final String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        final String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        final String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("WorkoutSet");
        // Retrieve the object by id
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            // The object is fetched again by objectId before the update; if the fetch fails,
            // nothing is saved and the cursor callback is not used.
            public void done(ParseObject userSet, ParseException e) {
                if (e == null) {
                    userSet.put("position", position);
                    userSet.put("repetitions", repetitions);
                    userSet.put("weight", weight);
                    userSet.put("restTime", restTime);
                    userSet.saveInBackground(saveCallBackMoveToNext(cursor));
                }
            }
        });
    }

    /**
     * executionDate is part of the key, so the same set gets one WorkoutSetDone per date.
     */
    private void createOrUpdateSetDoneRow(final Cursor cursor, final String userId, final String setId,
                                          final String isProWorkout, final String executionDate){
        final ParseQuery<ParseObject> checkIfSetExist = ParseQuery.getQuery("WorkoutSetDone");
        checkIfSetExist.whereEqualTo("userId", userId);
        checkIfSetExist.whereEqualTo("setId", setId);
        checkIfSetExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetExist.whereEqualTo("executionDate", executionDate);
        checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() == 0){
                        // no ParseObject yet
                        createSetDoneRow(cursor, userId, setId, isProWorkout, executionDate);
                    } else {
                        // ParseObject already exists
                        String ObjectId = scoreList.get(0).getObjectId();
                        updateSetDoneRow(cursor, ObjectId, setId, isProWorkout, executionDate);
                    }
                }
            }
        });
    }

    private void createSetDoneRow(final Cursor cursor, final String userId, final String setId,
                                  final String isProWorkout, final String executionDate){
        String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
        String selection = "set_id = ?  AND is_proworkout = ?  AND execution_date = ? ";
        String[] selectionArgs = {setId,
                isProWorkout, executionDate};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, selection,
                selectionArgs, sortOrder);

        // Expects a local done-set row for this set, type and date; only the first match is read.
        cursor1.moveToFirst();
        String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        final ParseObject userSet = new ParseObject("WorkoutSetDone");
        userSet.put("setId", setId);
        userSet.put("isProWorkout", isProWorkout);
        userSet.put("userId", userId);
        userSet.put("executionDate", executionDate);
        userSet.put("repetitions", repetitions);
        userSet.put("weight", weight);
        userSet.put("restTime", restTime);

        userSet.saveInBackground(saveCallBackMoveToNext(cursor));
    }

    /**
     * Updates only repetitions, weight and rest time; the key fields set on creation are not
     * rewritten.
     */
    private void updateSetDoneRow(final Cursor cursor, final String objectId, final String setId,
                                  final String isProWorkout, final String executionDate){
        String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
        String selection = "set_id = ?  AND is_proworkout = ?  AND execution_date = ? ";
        String[] selectionArgs = {setId,
                isProWorkout, executionDate};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, selection,
                selectionArgs, sortOrder);

        cursor1.moveToFirst();
        final String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        final String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        final String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("WorkoutSetDone");
        // Retrieve the object by id
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject userSet, ParseException e) {
                if (e == null) {
                    userSet.put("repetitions", repetitions);
                    userSet.put("weight", weight);
                    userSet.put("restTime", restTime);

                    userSet.saveInBackground(saveCallBackMoveToNext(cursor));
                }
            }
        });
    }

    private void checkUserDoWorkoutToUploadOnPARSE(){
        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_update_user_do_userworkout)};
        String sortOrder = null;
        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection,
                selectionArgs, sortOrder);

        // On an empty cursor moveToFirst returns false and isAfterLast is true, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String workoutId = cursor.getString(cursor.getColumnIndex("object_id"));
            String actionTypeIsProWorkout = cursor.getString(cursor.getColumnIndex("action_type"));
            String isProWorkout = getString(R.string.is_proworkout_false);
            if (actionTypeIsProWorkout.contentEquals(getString(R.string.PARSE_update_user_do_proworkout))){
                isProWorkout = getString(R.string.is_proworkout_true);
            }
            setWorkoutDoneOnServer(workoutId, isProWorkout);

            cursor.moveToNext();
        }
        // The queued rows are deleted right after the uploads are started, not when they finish,
        // so an upload that fails is not picked up again from this table.
        cursor.close();
        // and delete the selected data
        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection,
                selectionArgs);
    }

    private void setWorkoutDoneOnServer(final String workoutId, final String isProWorkout){
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null){
            String userId = currentUser.getObjectId();
            String[] projection = UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS;
            String selection = "workout_id = ? AND is_proworkout = ? ";
            String[] selectionArgs = {
                    workoutId, isProWorkout};
            // Sorted newest first, so the first row holds the latest execution_date; only that one
            // execution is sent for this workout.
            String sortOrder = "execution_date DESC";
            Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, projection, selection,
                    selectionArgs, sortOrder);
            // Expects at least one local UserDoWorkout row for this workout and type; on an empty
            // cursor getString would throw.
            cursor.moveToFirst();
            String executionDate = cursor.getString(cursor.getColumnIndex("execution_date"));
            cursor.close();

            final ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("UserDoWorkout");
            checkIfWorkoutExist.whereEqualTo("userId", userId);
            checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
            checkIfWorkoutExist.whereEqualTo("isProWorkout", isProWorkout);
            checkIfWorkoutExist.whereEqualTo("executionDate", executionDate);
            checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> scoreList, ParseException e) {
                    if (e == null) {
                        // Only creates: a server row with the same user, workout, type and date is
                        // left untouched, so a repeated upload does not add a duplicate.
                        if (scoreList.size() == 0){
                            // no ParseObject yet
                            createWorkoutDoneRow(userId, workoutId, isProWorkout, executionDate);
                        }
                    }
                }
            });

        } else {
            // log in with the stored credentials, then retry
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(this);
            // Both fallbacks are the default user name string, used when no credentials were
            // stored.
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
            // Retries once the login succeeds and a current user exists; if it fails, user is null
            // and this upload is dropped.
            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        setWorkoutDoneOnServer(workoutId, isProWorkout);
                    }
                }
            });
        }
    }

    /**
     * The save result is only logged; a failure leaves no queued entry to retry.
     */
    private void createWorkoutDoneRow(String userId, String workoutId, String isProWorkout, String executionDate){
        final ParseObject userWorkout = new ParseObject("UserDoWorkout");
        userWorkout.put("userId", userId);
        userWorkout.put("workoutId", workoutId);
        userWorkout.put("isProWorkout", isProWorkout);
        userWorkout.put("executionDate", executionDate);

        saveInBackgroundAndShowError(userWorkout, "createWorkoutDone");
    }

    private void checkSkypeSubscriptionToUploadOnPARSE(){
        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_Skype_subscription)};
        String sortOrder = null;
        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection,
                selectionArgs, sortOrder);
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            String subscriptionDate = cursor.getString(cursor.getColumnIndex("action_date"));
            uploadSkypeSubscriptionOnServer(subscriptionDate);
        }
        // Only the first queued subscription is uploaded, but every row with this action type is
        // deleted below; an empty queue uploads nothing and the delete removes nothing.
        cursor.close();
        // and delete the selected data
        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection,
                selectionArgs);
    }

    private void uploadSkypeSubscriptionOnServer(final String subscriptionDate){
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null){
            String userId = currentUser.getObjectId();

            setSkypeSubscription(userId, subscriptionDate);
        } else {
            // log in with the stored credentials, then retry
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        uploadSkypeSubscriptionOnServer(subscriptionDate);
                    }
                }
            });
        }
    }

    /**
     * Name and mail come from preferences, not from the Parse user; missing values fall back to
     * the default user name string.
     */
    private void setSkypeSubscription(String idUser, String subscriptionDate){
        // Create an object for skype Subscription
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(HomeActivity.this);
        String userName = sp.getString("user_name", getString(R.string.user_default_name));
        String userMail = sp.getString("user_mail", getString(R.string.user_default_name));

        ParseObject userCommentParse = new ParseObject("SkypeSubscription");
        userCommentParse.put("userId", idUser);
        userCommentParse.put("userName", userName);
        userCommentParse.put("userMail", userMail);
        userCommentParse.put("subscriptionDate", subscriptionDate);

        // No callback: a failed save is neither logged nor retried.
        userCommentParse.saveInBackground();
    }

    private void saveInBackgroundAndShowError(final ParseObject object, final String message){
        object.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("Saving on Parse", message + " Success");
                } else {
                    String error = e.toString();
                    Log.d("Saving on Parse", message + " " + error);
                }
            }
        });
    }

    /**
     * One callback covers the whole batch, so the log line cannot tell which object failed.
     */
    private void saveAllInBackgroundAndShowError(final List<ParseObject> objectList, final String message){
        ParseObject.saveAllInBackground(objectList, new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("Saving on Parse", message + " Success");
                } else {
                    String error = e.toString();
                    Log.d("Saving on Parse", message + " " + error);
                }
            }
        });
    }

    private void deleteOneWorkoutOnPARSE(String workoutId){
        // Throws NumberFormatException if workoutId is not a decimal long.
        long longWorkoutId = Long.valueOf(workoutId);
        // Carries only the parsed id; the other fields are empty strings or zero, since the delete
        // chain reads just getWorkoutId().
        Workout workoutToDelete = new Workout(0, longWorkoutId, "", "", "", "", "", 0);
        List<Workout> workoutList = new ArrayList<Workout>();
        workoutList.add(workoutToDelete);
        // Runs directly on the calling thread instead of through AsyncDeleteManyWorkoutsOnPARSE.
        deleteManyWorkoutsOnServer(workoutList);
    }

    public void deleteManyWorkoutOnPARSE(List<Workout> workoutList) {
        // An empty list starts no task.
        if (workoutList.size() >= 1){
            // Copied into an array because execute takes the workouts as an array.
            Workout[] workoutArray = new Workout[workoutList.size()];
            for (int i = 0; i < workoutList.size(); i++){
                workoutArray[i] = workoutList.get(i);
            }
            new AsyncDeleteManyWorkoutsOnPARSE().execute(workoutArray);
        }
    }

    private void deleteManyWorkoutsOnServer(final List<Workout> workoutList){
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null){
            String userId = currentUser.getObjectId();
            if (workoutList.size() >= 1){
                // Starts the per-workout chain at index 0; an empty list does nothing even after a
                // successful login.
                clearAllWorkoutData(workoutList, 0, userId);
            }
        } else {
            // log in with the stored credentials, then retry
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        deleteManyWorkoutsOnServer(workoutList);
                    }
                }
            });
        }
    }

    /**
     * Handles only the workout at position, which must be a valid index; the branches it calls
     * take the list and position along. A failed query ends the run silently.
     */
    private void clearAllWorkoutData(final List<Workout> workoutLists, final int position, final String userId){
        // The id is turned into a String because the server rows store workoutId as text; a long
        // would not match whereEqualTo.
        final String workoutId = ""+ workoutLists.get(position).getWorkoutId();
        ParseQuery<ParseObject> findUserDoWorkoutRows = ParseQuery.getQuery("UserDoWorkout");
        findUserDoWorkoutRows.whereEqualTo("userId", userId);
        findUserDoWorkoutRows.whereEqualTo("workoutId", workoutId);
        // Only non-pro history counts here: any remaining UserDoWorkout row with
        // is_proworkout_false keeps the workout marked as performed instead of clearing it.
        findUserDoWorkoutRows.whereEqualTo("isProWorkout", getString(R.string.is_proworkout_false));
        findUserDoWorkoutRows.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() != 0){
                        // still workout has performance
                        updateWorkoutHasPerfOnPARSE(workoutLists, position, userId, workoutId);
                    } else {
                        // workout has no performance left
                        clearExoRowOnPARSE(workoutLists, position, userId, workoutId);
                    }
                }
            }
        });
    }

}
