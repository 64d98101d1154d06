package com.synonia.workouttracker.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.AuthorTable;
import com.synonia.workouttracker.database.CourseTable;
import com.synonia.workouttracker.database.ShelfTable;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;

/**
 * Seeds the workout database through WorkoutContentProvider. The int fields are running counters
 * that supply row ids and positions, so the order of insert calls decides the ids and positions
 * each row receives.
 */
@SuppressWarnings("ALL")
public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {
    private int idExercise; // Unique id for exercises table in DB
    private int idSet; // Unique id for sets table in DB
    private int tipId; // Unique id for tips table in DB
    private int positionTip; // Position given to the next tip

    /**
     * Indexed by duration slot, the same i used for workoutId + i. Each entry is the last
     * exercise_position used in that workout. It is incremented before use, so positions start at
     * 1 when the entry starts at 0. It must be allocated with at least as many entries as the
     * largest inWhichDuration before any insert method runs.
     */
    private int[] positionExerciseByDuration;
    /**
     * Per duration slot, the last set_position used. It is shared by all exercises of that
     * workout, so set positions keep counting across exercises instead of restarting at each one.
     */
    private int[] positionSetByDuration;
    /**
     * Create exercise and its specific fields in database tables (Exercise and Exercise_target_muscle)
     */
    private void createExercise(
            int idMuscle,
            String name,
            String descr,
            String angle,
            String uriIcon,
            String uriVideo,
            String uriPhoto) {

        // Pre-increment, so with idExercise starting at 0 the first exercise gets id 1. The same
        // id is used for both rows below.
        idExercise++;

        ContentValues exercise = new ContentValues();
        exercise.put("exercise_id", idExercise);
        exercise.put("exercise_name", name);
        exercise.put("exercise_descr", descr);
        exercise.put("isolation_level", 1);
        exercise.put("execution_complexity", 1);
        exercise.put("uri_photo_exercise", uriPhoto);
        exercise.put("uri_icon_exercise", uriIcon);
        exercise.put("uri_video", uriVideo);
        exercise.put("exercise_angle", angle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);

        ContentValues exerciseTargetMuscle = new ContentValues();
        exerciseTargetMuscle.put("exercise_id", idExercise);
        exerciseTargetMuscle.put("muscle_id", idMuscle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, exerciseTargetMuscle);

    }

    /**
     * Create the 9 muscles in database table (Muscle)
     */
    private void createMuscle() {

        // Fixed muscle ids 1 to 9. Exercise and target-muscle rows refer to these numbers, so
        // renumbering them changes which muscle every exercise targets. All muscles start with
        // id_tip_muscle 0 and an empty description.
        ContentValues muscle1 = new ContentValues();
        muscle1.put("muscle_id", 1);
        muscle1.put("muscle_name", getResources().getString(R.string.chest_upper));
        muscle1.put("muscle_descr", "");
        muscle1.put("id_tip_muscle", 0);
        muscle1.put("uri_photo", getResourceUri(R.drawable.ic_pectoraux));
        ContentValues muscle2 = new ContentValues();
        muscle2.put("muscle_id", 2);
        muscle2.put("muscle_name", getResources().getString(R.string.back_upper));
        muscle2.put("muscle_descr", "");
        muscle2.put("id_tip_muscle", 0);
        muscle2.put("uri_photo", getResourceUri(R.drawable.ic_dos));
        ContentValues muscle3 = new ContentValues();
        muscle3.put("muscle_id", 3);
        muscle3.put("muscle_name", getResources().getString(R.string.legs_upper));
        muscle3.put("muscle_descr", "");
        muscle3.put("id_tip_muscle", 0);
        muscle3.put("uri_photo", getResourceUri(R.drawable.ic_jambes));
        ContentValues muscle4 = new ContentValues();
        muscle4.put("muscle_id", 4);
        muscle4.put("muscle_name", getResources().getString(R.string.abs_upper));
        muscle4.put("muscle_descr", "");
        muscle4.put("id_tip_muscle", 0);
        muscle4.put("uri_photo", getResourceUri(R.drawable.ic_abs));
        ContentValues muscle5 = new ContentValues();
        muscle5.put("muscle_id", 5);
        muscle5.put("muscle_name", getResources().getString(R.string.biceps_upper));
        muscle5.put("muscle_descr", "");
        muscle5.put("id_tip_muscle", 0);
        muscle5.put("uri_photo", getResourceUri(R.drawable.ic_biceps));
        ContentValues muscle6 = new ContentValues();
        muscle6.put("muscle_id", 6);
        muscle6.put("muscle_name", getResources().getString(R.string.triceps_upper));
        muscle6.put("muscle_descr", "");
        muscle6.put("id_tip_muscle", 0);
        muscle6.put("uri_photo", getResourceUri(R.drawable.ic_triceps));
        ContentValues muscle7 = new ContentValues();
        muscle7.put("muscle_id", 7);
        muscle7.put("muscle_name", getResources().getString(R.string.shoulder_upper));
        muscle7.put("muscle_descr", "");
        muscle7.put("id_tip_muscle", 0);
        muscle7.put("uri_photo", getResourceUri(R.drawable.ic_epaules));
        ContentValues muscle8 = new ContentValues();
        muscle8.put("muscle_id", 8);
        muscle8.put("muscle_name", getResources().getString(R.string.crossfit_upper));
        muscle8.put("muscle_descr", "");
        muscle8.put("id_tip_muscle", 0);
        muscle8.put("uri_photo", getResourceUri(R.drawable.ic_crossfit));
        ContentValues muscle9 = new ContentValues();
        muscle9.put("muscle_id", 9);
        muscle9.put("muscle_name", getResources().getString(R.string.cardio_upper));
        muscle9.put("muscle_descr", "");
        muscle9.put("id_tip_muscle", 0);
        muscle9.put("uri_photo", getResourceUri(R.drawable.ic_cardio));

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle1);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle2);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle3);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle4);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle5);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle6);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle7);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle8);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle9);
    }

    /**
     * Creates workout in database table (Workout)
     */
    private void insertSynoniaWorkout(
            int workoutId,
            String name,
            String category,
            String descr,
            String summary,
            String durationMinutes,
            String photo_uri,
            int workoutPriority) {

        ContentValues pro_workout = new ContentValues();
        pro_workout.put("workout_id", workoutId);
        pro_workout.put("is_proworkout", getString(R.string.is_proworkout_false));
        pro_workout.put("workout_name", name);
        pro_workout.put("proworkout_position", summary);
        pro_workout.put("workout_descr", descr);
        pro_workout.put("workout_priority", workoutPriority);
        pro_workout.put("workout_category", category);
        pro_workout.put("uri_photo_before_after", photo_uri);
        pro_workout.put("proworkout_program_id", 0);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, pro_workout);

    }

    /**
     * Creates workout in database table (Workout)
     */
    private void insertFreeWorkout(
            int workoutId,
            String name,
            String category,
            String descr,
            String summary,
            String durationMinutes,
            String photo_uri,
            int workoutPriority) {

        ContentValues pro_workout = new ContentValues();
        pro_workout.put("workout_id", workoutId);
        pro_workout.put("is_proworkout", getString(R.string.is_proworkout_false));
        pro_workout.put("workout_name", name);
        pro_workout.put("proworkout_position", summary);
        pro_workout.put("workout_descr", descr);
        pro_workout.put("workout_priority", workoutPriority);
        pro_workout.put("workout_category", category);
        pro_workout.put("uri_photo_before_after", photo_uri);
        pro_workout.put("proworkout_program_id", 0);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, pro_workout);

    }

    /**
     * Inserts a new exercise row with the caller's exerciseId and its target muscle, then links it
     * to the workouts. It does not touch idExercise, so the caller must keep exerciseId clear of
     * ids that createExercise hands out. roleInWorkout and category are not written anywhere.
     */
    private void createAndInsertLastExerciseInWorkout(int exerciseId, int workoutId, int nbSets,int repetitions, int weight, int rest, String roleInWorkout, String name, String descr, String uriIcon, String uriVideo,String angle, String uriPhoto, int idMuscle, String category, int inWhichDuration) {
        ContentValues exercise = new ContentValues();
        exercise.put("exercise_id", exerciseId);
        exercise.put("exercise_name", name);
        exercise.put("exercise_descr", descr);
        exercise.put("isolation_level", 1);
        exercise.put("execution_complexity", 1);
        exercise.put("uri_photo_exercise", uriPhoto);
        exercise.put("uri_icon_exercise", uriIcon);
        exercise.put("uri_video", uriVideo);
        exercise.put("exercise_angle", angle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);

        ContentValues exerciseTargetMuscle = new ContentValues();
        exerciseTargetMuscle.put("exercise_id", exerciseId);
        exerciseTargetMuscle.put("muscle_id", idMuscle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, exerciseTargetMuscle);

        // Links the exercise to the first inWhichDuration workouts, whose ids are taken as
        // consecutive from workoutId. For example, workoutId 10 with inWhichDuration 3 links to
        // workouts 10, 11 and 12 and uses counters 0 to 2. Zero or a negative value links nothing.
        // A value larger than the position arrays throws ArrayIndexOutOfBoundsException.
        for(int i=0; i<inWhichDuration; i++) {

            // Link this exercise to the workout of each duration, then add its sets
            positionExerciseByDuration[i]++;
            ContentValues workout_has_exercise = new ContentValues();
            workout_has_exercise.put("workout_id", workoutId + i);
            workout_has_exercise.put("exercise_id", exerciseId);
            workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
            workout_has_exercise.put("exercise_position", positionExerciseByDuration[i]);
            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, workout_has_exercise);

            insertSetsOfLastExercise(workoutId+i, exerciseId, nbSets, repetitions, weight, rest, i);
        }
    }

    /**
     * Same linking as createAndInsertLastExerciseInWorkout, but for an exercise whose rows already
     * exist. Only the workout link and the sets are inserted.
     */
    private void insertLastExerciseInWorkout(int exerciseId, int workoutId, int nbSets,int repetitions, int weight, int rest, String roleInWorkout, String category, int inWhichDuration) {

        for(int i=0; i<inWhichDuration; i++) {

            // Link this exercise to the workout of each duration, then add its sets
            positionExerciseByDuration[i]++;
            ContentValues workout_has_exercise = new ContentValues();
            workout_has_exercise.put("workout_id", workoutId + i);
            workout_has_exercise.put("exercise_id", exerciseId);
            workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
            workout_has_exercise.put("exercise_position", positionExerciseByDuration[i]);
            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, workout_has_exercise);

            insertSetsOfLastExercise(workoutId+i, exerciseId, nbSets, repetitions, weight, rest, i);
        }
    }

    /**
     * Creates a tip and links it to a specific exercise
     */
    private void insertTip(int exerciseId, int name, int descr, int summary, String uriVideo, String uriPhoto, int idIcon) {

        tipId++;
        // Nothing in this class resets positionTip, so tip_position keeps rising across all tips
        // rather than starting again for each exercise.
        positionTip++;
        ContentValues tip = new ContentValues();
        tip.put("tip_id", tipId);
        tip.put("tip_name", getString(name));
        tip.put("tip_descr", getString(descr));
        tip.put("tip_steps", getString(summary));
        tip.put("uri_icon", getResourceUri(idIcon));
        tip.put("uri_photo", uriPhoto);
        tip.put("uri_video", uriVideo);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_TIP, tip);

        ContentValues exerciseHasTip  = new ContentValues();
        exerciseHasTip.put("tip_id", tipId);
        exerciseHasTip.put("exercise_id", exerciseId);
        exerciseHasTip.put("tip_position", positionTip);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, exerciseHasTip);

    }

    /**
     * Creates the sets in each workouts depending on duration
     */
    private void insertSetsOfLastExercise(int workoutId, int exerciseId, int nbSet, int repetitions, int weight, int rest, int selectedWorkoutDuration) {

        int i;
        for(i=0; i<nbSet; i++) {
            idSet++;
            positionSetByDuration[selectedWorkoutDuration]++;
            ContentValues set = new ContentValues();
            set.put("set_id", idSet);
            set.put("exercise_id", exerciseId);
            set.put("workout_id", workoutId);
            set.put("is_proworkout", getString(R.string.is_proworkout_false));
            set.put("repetitions", repetitions);
            // Every set except the last gets the requested rest. The last set of the exercise
            // always gets a rest of 5, whatever rest was passed.
            if(i != nbSet - 1) {
                set.put("rest_period", rest);
            } else {
                set.put("rest_period", 5);
            }

            set.put("set_duration", 0);
            set.put("set_position", positionSetByDuration[selectedWorkoutDuration]);
            set.put("weight", weight);
            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, set);
        }
    }

    /**
     * Returns resource uri for an icon
     */
    private String getResourceUri(int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                getPackageName() + "/" + resourceId;
    }


    // **********   CREATE TEST
    private void createTestShelf() {
        boolean alreadyExists;
        String[] projection = ShelfTable.TABLE_PROGRAMPART_COLUMNS;
        String selection = "programpart_id = ? ";
        String[] selectionArgs = {"1"};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SHELF, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            alreadyExists = false;
        } else {
            alreadyExists = false;
        }
        // The cursor is closed before any insert, so no query stays open while rows are written.
        cursor.close();

        if (!alreadyExists) {
            int shelfId = 1;
            String shelfName = "PERTE DE POIDS";

            createShelf(shelfId, shelfName);
        }
    }
    private void createTestAuthor() {
        boolean alreadyExists;
        String[] projection = AuthorTable.TABLE_AUTHOR_COLUMNS;
        String selection = "author_id = ? ";
        String[] selectionArgs = {"1"};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_AUTHOR, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            alreadyExists = false;
        } else {
            alreadyExists = false;
        }
        cursor.close();

        if (!alreadyExists) {
            int authorId = 1;
            String authorName = getString(R.string.chris_name);
            int authorPosition = 1;
            String authorSpe = getString(R.string.chris_spe);
            String authorQuickDescr = getString(R.string.chris_quick_descr);
            String authorWebsite = getString(R.string.chris_website);
            String authorDescr = getString(R.string.chris_descr);
            int photoResourceId = R.drawable.photo_no_photo_downloaded;
            createAuthor(authorId, authorName, authorPosition, authorSpe, authorQuickDescr, authorWebsite, authorDescr, photoResourceId);

            int positionProgramInShelf = 1;
            int shelfId = 1;
            assignAuthorToShelf(shelfId, authorId, positionProgramInShelf);

        }
    }
    private void createAuthor (int authorId, String authorName, int authorPosition, String authorSpe, String authorQuickDescr, String authorWebsite, String authorDescr, int photoResourceId) {
        ContentValues author = new ContentValues();
        author.put("author_id", authorId);
        author.put("author_name", authorName);
        author.put("author_position", authorPosition);
        author.put("author_quick_descr", authorQuickDescr);
        author.put("author_website", authorWebsite);
        author.put("author_spe", authorSpe);
        author.put("author_descr", authorDescr);
        author.put("author_photo_uri", photoResourceId);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_AUTHOR, author);
    }


    private void createTestCourse() {
        boolean alreadyExists;
        String[] projection = CourseTable.TABLE_COURSE_COLUMNS;
        String selection = "course_id = ? ";
        String[] selectionArgs = {"1"};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_COURSE, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            alreadyExists = false;
        } else {
            alreadyExists = false;
        }
        cursor.close();

        if (!alreadyExists) {
            int courseId = 1;
            int authorId = 1;
            int purchasableId = 1;
            String courseName = "MÉTHODE PERTE DE GRAISSE ULTIME";
            int coursePosition = 1;
            // Stored as the text "true", not as a boolean.
            String isBought = "true";
            String courseQuickDescr = "Une stratégie qui marche vraiment (votre silhouette se transformera dès les premières semaines) et un mode de vie qui vous permettra de garder votre nouveau corps à vie.  Bref, l'autonomie...";
            String courseDescr = "Une stratégie qui marche vraiment (votre silhouette se transformera dès les premières semaines) et un mode de vie qui vous permettra de garder votre nouveau corps à vie.  Bref, l'autonomie...";
            String photoPresentationUri = "https://courses.example/resources/photocoursecoach.jpg";
            String videoPresentationUri = "https://courses.example/resources/vid%C3%A9o+introduction.mp4";
            createCourse(courseId, authorId, purchasableId, courseName, coursePosition, isBought, courseQuickDescr, courseDescr, photoPresentationUri, videoPresentationUri);

            // The first argument, 1, is the same value as purchasableId passed to createCourse
            // above.
            createPurchasableCourse(1, 77.0f, "sku_cours_coach_1");

            int resourceId = 1;
            String resourceType = "mp4";
            int resourcePosition = 1;
            int resourceTypePosition = 1;
            String resourceName = "COMMENT MAIGRIR ET PERDRE DU VENTRE ?";
            String downloadUri = "https://courses.example/resources/mobile-maigrir-test.mp4";
            createCourseResource(resourceId, courseId, resourceType, resourcePosition, resourceTypePosition, resourceName, downloadUri);
            
            // resourcePosition orders all resources of the course (1, 2, 4, 5).
            // resourceTypePosition orders resources within their type: the mp4 files are 1 and 2,
            // and the pdf files are also 1 and 2.
            int resourceId4 = 2;
            String resourceType4 = "mp4";
            int resourcePosition4 = 2;
            int resourceTypePosition4 = 2;
            String resourceName4 = "VOTRE GÉNÉTIQUE EST-ELLE MAUVAISE ?";
            String downloadUri4 = "https://courses.example/resources/mobile-votre-ge%CC%81ne%CC%81tique-est-elle-mauvaise.mp4";
            createCourseResource(resourceId4, courseId, resourceType4, resourcePosition4, resourceTypePosition4, resourceName4, downloadUri4);

            int resourceId1 = 4;
            String resourceType1 = "pdf";
            int resourcePosition1 = 4;
            int resourceTypePosition1 = 1;
            String resourceName1 = "GUIDE: UN CORPS MUSCÉ ET SANS GRAISSE";
            String downloadUri1 = "https://courses.example/resources/Un+corps+muscl%C3%A9+et+sans+graisse.pdf";
            createCourseResource(resourceId1, courseId, resourceType1, resourcePosition1, resourceTypePosition1, resourceName1, downloadUri1);

            int resourceId6 = 5;
            String resourceType6 = "pdf";
            int resourcePosition6 = 5;
            int resourceTypePosition6 = 2;
            String resourceName6 = "PROGRAMME: INTERVAL TRAINING";
            String downloadUri6 = "https://courses.example/resources/Programme+remise+en+forme+interval+training.pdf";
            createCourseResource(resourceId6, courseId, resourceType6, resourcePosition6, resourceTypePosition6, resourceName6, downloadUri6);
        }
    }

    /**
     * Order matters. The author step links author 1 to shelf 1, and the course refers to author 1.
     */
    private void createTestCourseItems() {
        createTestShelf();
        createTestAuthor();
        createTestCourse();
    }

    // ****** END OF CREATE TEST
}
