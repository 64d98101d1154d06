package com.synonia.workouttracker.activities;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.database.WorkoutTable;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.parse.DeleteCallback;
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

/**
 * Pushes local workout and set changes to Parse and keeps a local queue of changes made while
 * offline. It also holds helpers that insert catalog rows into the content provider.
 */
public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {

    /**
     * Runs the workout sync off the main thread; the Parse queries inside still report back
     * through their own callbacks.
     */
    class AsyncUpdatePreciseWorkoutOnPARSE extends AsyncTask<String, Void, Boolean> {

        String workoutId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // params[0] is the local workout id.
            workoutId = params[0];

            // Offline, nothing is sent; the workout is queued in the updated-data table so a later
            // upload pass can pick it up.
            if (isOnline()) {
                connectToParse();
                updateWorkoutOnServer(workoutId);
            }
            // offline: remember the workout so it gets uploaded later
            else {
                notifyWorkoutUpdated(workoutId);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {

        }
    }

    private void createCourse(int courseId, int authorId, int purchasableId, String courseName, int coursePosition,
            String isBought, String courseQuickDescr, String courseDescr, String photoPresentationUri,
            String videoPresentationUri) {

        ContentValues author = new ContentValues();
        author.put("course_id", courseId);
        author.put("author_id", authorId);
        author.put("course_name", courseName);
        author.put("course_position", coursePosition);
        author.put("course_quick_descr", courseQuickDescr);
        author.put("purchasable_id", purchasableId);
        author.put("is_bought", isBought);
        author.put("course_descr", courseDescr);
        author.put("uri_photo_presentation", photoPresentationUri);
        author.put("uri_video_presentation", videoPresentationUri);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_COURSE, author);


    }

    private void createCourseResource(int resourceId, int courseId, String resourceType, int resourcePosition,
            int resourceTypePosition, String resourceName, String downloadUri) {

        ContentValues author = new ContentValues();
        author.put("resource_id", resourceId);
        author.put("course_id", courseId);
        author.put("resource_position", resourcePosition);
        author.put("resource_type_position", resourceTypePosition);
        author.put("uri_download", downloadUri);
        author.put("resource_type", resourceType);
        author.put("resource_name", resourceName);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_RESOURCE, author);


    }

    private void createPurchasableCourse(int programPurchasableId, float purchasablePrice, String purchasableSKU) {

        ContentValues purchasable = new ContentValues();
        purchasable.put("purchasable_id", programPurchasableId);
        purchasable.put("purchasable_price", purchasablePrice);
        purchasable.put("purchasable_sku", purchasableSKU);
        purchasable.put("purchasable_date", "2015-06-08");

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_PURCHASABLE, purchasable);


    }

    private void createShelf(int programPartId, String programPartName) {

        ContentValues newShelf = new ContentValues();
        newShelf.put("programpart_id", programPartId);
        newShelf.put("programpart_name", programPartName);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SHELF, newShelf);

    }

    /**
     * The shelf id and author id are stored under the shelf_id and program_id columns.
     */
    private void assignAuthorToShelf(int programPartId, int authorId, int shelfPosition) {

        ContentValues shelfProgram = new ContentValues();
        shelfProgram.put("shelf_id", programPartId);
        shelfProgram.put("program_id", authorId);
        shelfProgram.put("program_position", shelfPosition);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM, shelfProgram);


    }

    private void createProWorkout(int programID, int modelId, int proWorkoutPosition, int proWorkoutPriority, String proWorkoutName, String proWorkoutCategory, String proWorkoutDescr, String proWorkoutDuration, String photoBeforeAfter) {

        ContentValues proworkout = new ContentValues();
        proworkout.put("proworkout_program_id", programID);
        proworkout.put("workout_id", modelId);
        proworkout.put("proworkout_position", proWorkoutPosition);
        proworkout.put("workout_priority", proWorkoutPriority);
        // Rows made here are flagged as pro workouts, unlike the user workouts the sync code
        // reads.
        proworkout.put("is_proworkout", getString(R.string.is_proworkout_true));
        proworkout.put("workout_name", proWorkoutName);
        proworkout.put("workout_descr", proWorkoutDescr);
        // The category column gets the same pro-workout flag string; proWorkoutCategory is not
        // stored.
        proworkout.put("workout_category", getString(R.string.is_proworkout_true));
        proworkout.put("uri_photo_before_after", photoBeforeAfter);


        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, proworkout);


    }

    /**
     * Each call starts a new task, so two quick edits of one workout can sync concurrently.
     */
    public void updateWorkoutOnPARSE(String workoutId) {

        new AsyncUpdatePreciseWorkoutOnPARSE().execute(workoutId);
    }

    private void updateWorkoutOnServer(final String workoutId) {

        ParseUser currentUser = ParseUser.getCurrentUser();


        if (currentUser != null) {

            String userId = currentUser.getObjectId();

            // A deletion is decided from local state alone. The server is asked nothing before the
            // delete.
            if (isWorkoutDeleted(workoutId)) {

                deleteOneWorkoutOnPARSE(workoutId);

            } else {

                createOrUpdateWorkoutRow(userId, workoutId);
                clearAndCreateWorkoutExoRows(userId, workoutId);

            }

        } else {

            // Without a session, the stored credentials are used to log in, and on success the
            // whole method runs again. If either preference is missing, the default name string is
            // sent instead. A failed login ends the call silently.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));

            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {

                        updateWorkoutOnServer(workoutId);

                    }
                }
            });
        }
    }

    /**
     * A workout counts as deleted when no local row exists with this id and the user (not pro)
     * flag. An id that never existed locally is therefore treated as deleted too.
     */
    private boolean isWorkoutDeleted(String workoutId) {

        boolean isDeleted = true;

        String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {

            isDeleted = false;
        }

        cursor.close();

        return isDeleted;

    }

    /**
     * Matches on userId and workoutId. If several server rows match, only the first one returned
     * is updated.
     */
    private void createOrUpdateWorkoutRow(final String userId, final String workoutId) {

        ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("Workout");
        checkIfWorkoutExist.whereEqualTo("userId", userId);
        checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
        checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {

                    if (scoreList.size() == 0) {

                        createWorkoutRow(userId, workoutId);

                    } else {

                        String objectId = scoreList.get(0).getObjectId();
                        updateWorkoutRow(objectId, workoutId);
                    }
                }
            }
        });
    }

    /**
     * A new server row always gets the user category as its state. Later updates copy the local
     * workout_category instead.
     */
    private void createWorkoutRow(String userId, String workoutId) {

        String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, null);

        cursor.moveToFirst();
        // Assumes the local row exists; isWorkoutDeleted was checked just before this was
        // scheduled.
        String workoutName = cursor.getString(cursor.getColumnIndex("workout_name"));

        cursor.close();

        String workoutCategory = getString(R.string.workout_category_user);

        ParseObject userWorkout = new ParseObject("Workout");

        userWorkout.put("userId", userId);
        userWorkout.put("workoutId", workoutId);
        userWorkout.put("workoutName", workoutName);
        userWorkout.put("workoutState", workoutCategory);

        saveInBackgroundAndShowError(userWorkout, "Create Workout");
    }


    private void updateWorkoutRow(String objectId, String workoutId) {

        String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();

        final String workoutName = cursor.getString(cursor.getColumnIndex("workout_name"));
        final String workoutState = cursor.getString(cursor.getColumnIndex("workout_category"));

        cursor.close();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject exoToUpdate, ParseException e) {
                if (e == null) {

                    exoToUpdate.put("workoutName", workoutName);
                    exoToUpdate.put("workoutState", workoutState);

                    saveInBackgroundAndShowError(exoToUpdate, "update Workout");
                }
            }
        });
    }

    /**
     * Server exercise rows are replaced, not merged. New rows are created only after every old row
     * was deleted. If the delete fails, the old rows stay and no new ones are written.
     */
    private void clearAndCreateWorkoutExoRows(final String userId, final String workoutId) {

        ParseQuery<ParseObject> findWorkoutExoRows = ParseQuery.getQuery("WorkoutExo");
        findWorkoutExoRows.whereEqualTo("userId", userId);
        findWorkoutExoRows.whereEqualTo("workoutId", workoutId);
        findWorkoutExoRows.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {

                    if (scoreList.size() == 0) {

                        createWorkoutExoRows(userId, workoutId);

                    } else {

                        ParseObject.deleteAllInBackground(scoreList, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {

                                    Log.d("Deleting on Parse", "Delete all workoutExo Success");

                                    createWorkoutExoRows(userId, workoutId);
                                } else {

                                    String error = e.toString();
                                    Log.d("Deleting on Parse", "Delete all workoutExo " + error);
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * One WorkoutExo object is built per local exercise row and all are saved in one batch. A
     * workout with no exercises saves an empty list.
     */
    private void createWorkoutExoRows(String userId, String workoutId) {

        List<ParseObject> objectsToSave = new ArrayList<>();

        String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String exerciseId = cursor.getString(cursor.getColumnIndex("exercise_id"));
            String positionExercise = cursor.getString(cursor.getColumnIndex("exercise_position"));

            // positionExercise is sent as the text read from the column.
            createWorkoutExoRows(objectsToSave, new String(userId), new String(workoutId), new String(exerciseId), new String(positionExercise));
            cursor.moveToNext();
        }

        cursor.close();

        saveAllInBackgroundAndShowError(objectsToSave, "Save all workoutExo");
    }


    private void createWorkoutExoRows(List<ParseObject> objectsToSave, String userId, String workoutId, String exerciseId, String positionExercise) {

        ParseObject workoutExoItem = new ParseObject("WorkoutExo");

        workoutExoItem.put("userId", userId);
        workoutExoItem.put("workoutId", workoutId);
        workoutExoItem.put("exerciseId", exerciseId);
        workoutExoItem.put("positionExercise", positionExercise);

        objectsToSave.add(workoutExoItem);
    }


    /**
     * Keeps at most one pending update entry per workout. Repeated offline edits of the same
     * workout add nothing new, and the entry keeps its first action date.
     */
    private void notifyWorkoutUpdated(String idWorkout) {

        boolean isAlreadyInTable = false;

        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "object_id = ? AND action_type = ? ";
        String[] selectionArgs = {idWorkout, getString(R.string.PARSE_update_workout)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {
            isAlreadyInTable = true;
        }

        cursor.close();

        if (!isAlreadyInTable) {

            ContentValues updatedWorkout = new ContentValues();
            updatedWorkout.put("object_id", idWorkout);
            updatedWorkout.put("action_date", getTodaysDate());
            updatedWorkout.put("action_type", getString(R.string.PARSE_update_workout));

            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, updatedWorkout);

        }
    }

    /**
     * Each queued workout goes through the same path as a live update. A queued id whose local row
     * is gone is deleted on the server.
     */
    private void checkWorkoutToUploadOnPARSE() {

        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_update_workout)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String workoutId = cursor.getString(cursor.getColumnIndex("object_id"));

            updateWorkoutOnServer(workoutId);

            cursor.moveToNext();

        }

        cursor.close();

        // This clears every queued workout update as soon as all uploads have been started. The
        // uploads run in background callbacks, so the entries are gone before the server has
        // confirmed any of them.
        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection, selectionArgs);

    }

    /**
     * The cursor is left open here. uploadSetOnServer and the callbacks close it once the last row
     * is passed. With no queued sets, it is closed on the first call.
     */
    private void checkSetsToUploadOnPARSE() {

        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? OR action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_update_userset), getString(R.string.PARSE_update_proset)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();

        uploadSetOnServer(cursor);

    }

    // uploads one row at a time; the save/delete callbacks move the cursor on to the next row
    private void uploadSetOnServer(Cursor cursor) {

        if (cursor.isAfterLast()) {

            cursor.close();

        } else {

            String setId = cursor.getString(cursor.getColumnIndex("object_id"));
            String isProWorkout = cursor.getString(cursor.getColumnIndex("action_type"));
            String executionDate = cursor.getString(cursor.getColumnIndex("action_date"));

            // From here on isProWorkout holds an is_proworkout flag value, not an action type. A
            // user-set entry maps to the false flag; any other action type, which is a pro-set one
            // given the query, maps to true.
            if (isProWorkout.contentEquals(getString(R.string.PARSE_update_userset))) {
                isProWorkout = getString(R.string.is_proworkout_false);
            } else {
                isProWorkout = getString(R.string.is_proworkout_true);
            }

            updateSetOnServer(cursor, setId, isProWorkout, executionDate);

        }
    }

    /**
     * Only a successful save removes the queue entry and advances the cursor. An error ends the
     * chain with the cursor still open, and the entry stays queued for the next run.
     */
    private SaveCallback saveCallBackMoveToNext(final Cursor cursor) {

        SaveCallback returnedCallback = new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {

                    if (cursor.isAfterLast()) {

                        cursor.close();

                    } else {

                        String setId = cursor.getString(cursor.getColumnIndex("object_id"));

                        // The entry is removed before moveToNext, while the cursor still points at
                        // the row just uploaded. This delete matches on object_id alone, so every
                        // queued entry for that id goes, whatever its action_type.
                        deleteFromUpdatedData(setId);
                        cursor.moveToNext();
                        uploadSetOnServer(cursor);

                    }
                }
            }
        };

        return returnedCallback;
    }

    /**
     * Same rule as the save callback: the queue advances only when the delete succeeded.
     */
    private DeleteCallback deleteCallBackMoveToNext(final Cursor cursor) {

        DeleteCallback returnedCallback = new DeleteCallback() {
            public void done(ParseException e) {
                if (e == null) {

                    if (cursor.isAfterLast()) {

                        cursor.close();

                    } else {

                        String setId = cursor.getString(cursor.getColumnIndex("object_id"));

                        deleteFromUpdatedData(setId);
                        cursor.moveToNext();
                        uploadSetOnServer(cursor);

                    }
                }
            }
        };

        return returnedCallback;
    }

    private void deleteFromUpdatedData(String setId) {

        String selection = "object_id = ? ";
        String[] selectionArgs = {setId};

        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection, selectionArgs);
    }

    /**
     * userSetDate is the action date the set was queued with, and is passed on as the done
     * record's date.
     */
    private void updateSetOnServer(final Cursor cursor, final String setId, final String isProWorkout, final String userSetDate) {

        ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {

            String userId = currentUser.getObjectId();

            if (isSetDeleted(setId, isProWorkout)) {

                // Only user sets have a WorkoutSet row to remove. For pro sets only the done
                // record is deleted.
                if (isProWorkout.contentEquals(getString(R.string.is_proworkout_false))) {
                    deleteRowInWorkoutSet(cursor, userId, setId, isProWorkout);
                }

                deleteRowInWorkoutSetDone(cursor, userId, setId, isProWorkout);
            } else {

                createOrUpdateSetRow(cursor, userId, setId, isProWorkout);

                // A done record is sent only when the set has at least one local user_do_set row.
                if (hasPerformance(setId, isProWorkout)) {
                    createOrUpdateSetDoneRow(cursor, userId, setId, isProWorkout, userSetDate);
                }
            }

        } else {

            // Same login-and-retry as for workouts. The cursor is carried along so the upload
            // chain goes on after login.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));

            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {

                        updateSetOnServer(cursor, setId, isProWorkout, userSetDate);

                    }
                }
            });
        }
    }

    /**
     * As with workouts, a set absent locally under this flag counts as deleted.
     */
    private boolean isSetDeleted(String setId, String isProWorkout) {

        boolean isDeleted = true;

        String[] projection = SetTable.TABLE_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {setId, isProWorkout};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {

            isDeleted = false;
        }

        cursor.close();

        return isDeleted;

    }

    /**
     * The lookup is scoped by set id and flag, since user and pro sets are checked separately.
     */
    private boolean hasPerformance(String setId, String isProWorkout) {

        boolean hasPerformance = false;

        String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {setId, isProWorkout};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {

            hasPerformance = true;
        }

        cursor.close();

        return hasPerformance;

    }

}
