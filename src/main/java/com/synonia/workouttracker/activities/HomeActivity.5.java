package com.synonia.workouttracker.activities;
import android.support.v4.app.FragmentActivity;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;

/**
 * Activity that hosts StartWorkoutFragment and receives its listener callbacks. It also builds the
 * fixed program and the weekly workouts through the insert helpers below.
 */
public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {

    /**
     * Exercise position counters, one slot per duration variant. createProgramPart2 writes indices
     * 0 to 2, so this array must be allocated with at least three entries before that call.
     */
    private int[] positionExerciseByDuration;
    /**
     * Set position counters, with the same three-slot layout and the same allocation rule as
     * positionExerciseByDuration.
     */
    private int[] positionSetByDuration;
    /**
     * Tip position counter, set back to 0 before each exercise's series of insertTip calls.
     */
    private int positionTip;

    //------------------------------------------------------------------------------------------
    // ------------- Création des données relatives au programme du Synonia -------------
    //------------------------------------------------------------------------------------------

    private void createProgramPart2() {

        //initialisation des 3 workouts - Workout3

        //---- Workout 90 ----

        insertSynoniaWorkout(7, getString(R.string.programpart2_nicolas_workout3_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout3_descr), getString(R.string.programpart2_nicolas_workout3_summary)
                , "90", getResourceUri(R.drawable.photo_exercise_bench_press), 0);

        //---- Workout 60 ----

        insertSynoniaWorkout(8, getString(R.string.programpart2_nicolas_workout3_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout3_descr), getString(R.string.programpart2_nicolas_workout3_summary)
                , "60", getResourceUri(R.drawable.photo_exercise_bench_press), 0);

        //---- Workout 30 ----

        insertSynoniaWorkout(9, getString(R.string.programpart2_nicolas_workout3_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout3_descr), getString(R.string.programpart2_nicolas_workout3_summary)
                , "30", getResourceUri(R.drawable.photo_exercise_bench_press), 0);

        //mise à 0 des compteurs des positions exercice et set selon durée
        positionExerciseByDuration[0] = 0;
        // Both arrays are zeroed before workout3's first exercise is inserted. A null array throws
        // NullPointerException here, and one shorter than three throws
        // ArrayIndexOutOfBoundsException.
        positionExerciseByDuration[1] = 0;
        positionExerciseByDuration[2] = 0;
        positionSetByDuration[0] = 0;
        positionSetByDuration[1] = 0;
        positionSetByDuration[2] = 0;

        // ---- Insertion du 1er exercice de workout3 ----

        createAndInsertLastExerciseInWorkout(9, 7, 4, 10, 30, 60, getString(R.string.exercise_role_chest), getString(R.string.exercise_name_bench_press)
                , getString(R.string.exercise_descr_bench_press), getResourceUri(R.drawable.photo_exercise_bench_press)
                , "/videos/video_bench_press.mp4", getString(R.string.exercise_angle_bench_press)
                , "/photos/photo_bench_press.jpg", 1, getString(R.string.exercise_bench_press_category_workout3), 3);

        //---------------------
        // Insertion des tips pour développé couché : 5 tips
        //---------------------

        positionTip = 0;

        // The first argument is 9, the id given to the bench press exercise just above, so these
        // tips go with that exercise. The first tip reuses the exercise's own video, photo and
        // drawable.
        insertTip(9, R.string.tip1_name_bench_press, R.string.tip1_descr_bench_press, R.string.tip1_steps_bench_press
                , "/videos/video_bench_press.mp4", "/photos/photo_bench_press.jpg", R.drawable.photo_exercise_bench_press);

        // The media suffixes here do not follow the tip number: tip2 uses the tip3 files, tip3 the
        // tip2 files, tip4 the tip1 files and tip5 the tip4 files. Keep each path with its tip
        // when reordering.
        insertTip(9, R.string.tip2_name_bench_press, R.string.tip2_descr_bench_press, R.string.tip2_steps_bench_press
                , "/videos/video_bench_press_tip3.mp4", "/photos/photo_tip3_bench_press.jpg", R.drawable.icon_tip_bench_press2);

        insertTip(9, R.string.tip3_name_bench_press, R.string.tip3_descr_bench_press, R.string.tip3_steps_bench_press
                , "/videos/video_bench_press_tip2.mp4", "/photos/photo_tip2_bench_press.jpg", R.drawable.icon_tip_bench_press3);

        insertTip(9, R.string.tip4_name_bench_press, R.string.tip4_descr_bench_press, R.string.tip4_steps_bench_press
                , "/videos/video_bench_press_tip1.mp4", "/photos/photo_tip1_bench_press.jpg", R.drawable.icon_tip_bench_press1);

        insertTip(9, R.string.tip5_name_bench_press, R.string.tip5_descr_bench_press, R.string.tip5_steps_bench_press
                , "/videos/video_bench_press_tip4.mp4", "/photos/photo_tip4_bench_press.jpg", R.drawable.icon_tip_bench_press4);

        //---------------------
        // EXO2 = Pulley Extension

        insertLastExerciseInWorkout(5, 7, 3, 10, 20, 60, getString(R.string.exercise_role_triceps_external)
                , getString(R.string.exercise_pulley_extension_category_workout3), 3);

        //---------------------
        // EXO3 = Lat Pull Down

        insertLastExerciseInWorkout(2, 7, 3, 12, 25, 60, getString(R.string.exercise_role_back_width)
                , getString(R.string.exercise_lat_pull_down_category_workout3), 3);

        //---- Insertion du 4eme exercice du workout3 ----

        createAndInsertLastExerciseInWorkout(10, 7, 3, 12, 5, 60, getString(R.string.exercise_role_biceps)
                , getString(R.string.exercise_name_concentration_curl), getString(R.string.exercise_descr_concentration_curl)
                , getResourceUri(R.drawable.photo_exercise_concentration_curl), "/videos/video_concentration_curl.mp4"
                , getString(R.string.exercise_angle_concentration_curl), "/photos/photo_concentration_curl.jpg", 5
                , getString(R.string.exercise_concentration_curl_category_workout3), 2);

        //---------------------
        // Insertion des tips pour Concentration Curl : 3 tips
        //---------------------

        positionTip = 0;

        // These tips are for exercise 10, the concentration curl created above. Tip2 and tip3 take
        // the tip1 and tip2 media files.
        insertTip(10, R.string.tip1_name_concentration_curl, R.string.tip1_descr_concentration_curl, R.string.tip1_steps_concentration_curl
                , "/videos/video_concentration_curl.mp4", "/photos/photo_concentration_curl.jpg", R.drawable.photo_exercise_concentration_curl);

        insertTip(10, R.string.tip2_name_concentration_curl, R.string.tip2_descr_concentration_curl, R.string.tip2_steps_concentration_curl
                , "/videos/video_concentration_curl_tip1.mp4", "/photos/photo_tip1_concentration_curl.jpg", R.drawable.icon_tip_concentration_curl1);

        insertTip(10, R.string.tip3_name_concentration_curl, R.string.tip3_descr_concentration_curl, R.string.tip3_steps_concentration_curl
                , "/videos/video_concentration_curl_tip2.mp4", "/photos/photo_tip2_concentration_curl.jpg", R.drawable.icon_tip_concentration_curl2);

        //---------------------
        // EXO5 = Leg Extension

        insertLastExerciseInWorkout(3, 7, 3, 10, 25, 60, getString(R.string.exercise_role_leg_extension)
                , getString(R.string.exercise_leg_extension_category_workout3), 2);

        //---------------------
        // EXO6 = Abdominals Crunch

        insertLastExerciseInWorkout(6, 7, 3, 12, 0, 30, getString(R.string.exercise_role_abdominals)
                , getString(R.string.exercise_crunch_category_workout1), 1);

        //*******************************************************************************************
        //                         INITIALISATION DES 3 WORKOUTS 4
        //*******************************************************************************************


        //---- Workout 90 ----

        insertSynoniaWorkout(10, getString(R.string.programpart2_nicolas_workout4_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout4_descr), getString(R.string.programpart2_nicolas_workout4_summary)
                , "90", getResourceUri(R.drawable.photo_exercise_pullups), 0);

        //---- Workout 60 ----

        insertSynoniaWorkout(11, getString(R.string.programpart2_nicolas_workout4_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout4_descr), getString(R.string.programpart2_nicolas_workout4_summary)
                , "60", getResourceUri(R.drawable.photo_exercise_pullups), 0);

        //---- Workout 30 ----

        insertSynoniaWorkout(12, getString(R.string.programpart2_nicolas_workout4_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout4_descr), getString(R.string.programpart2_nicolas_workout4_summary)
                , "30", getResourceUri(R.drawable.photo_exercise_pullups), 0);

        //mise à 0 des compteurs des positions exercice et set selon durée
        positionExerciseByDuration[0] = 0;
        // The counters are zeroed again so the workout4 exercises, in workouts 10 to 12, start
        // from 0 instead of from the counts left by workout3.
        positionExerciseByDuration[1] = 0;
        positionExerciseByDuration[2] = 0;
        positionSetByDuration[0] = 0;
        positionSetByDuration[1] = 0;
        positionSetByDuration[2] = 0;

        // ---- Insertion du 1er exercice du workout4 ----

        createAndInsertLastExerciseInWorkout(11, 10, 4, 6, 0, 60, getString(R.string.exercise_role_back_width)
                , getString(R.string.exercise_name_pullups), getString(R.string.exercise_descr_pullups)
                , getResourceUri(R.drawable.photo_exercise_pullups), "/videos/video_pullups.mp4", getString(R.string.exercise_angle_pullups)
                , "/photos/photo_pullups.jpg", 2, getString(R.string.exercise_lat_pull_down_category_workout3), 3);

        //---------------------
        // Insertion des tips pour Tractions : 3 tips
        //---------------------

        positionTip = 0;

        // These tips are for exercise 11, pullups. As with the other series, the first tip reuses
        // the exercise's own media. Tip2 uses the tip2 files, but tip3 uses the tip1 files.
        insertTip(11, R.string.tip1_name_pullups, R.string.tip1_descr_pullups, R.string.tip1_steps_pullups
                , "/videos/video_pullups.mp4", "/photos/photo_pullups.jpg", R.drawable.photo_exercise_pullups);

        insertTip(11, R.string.tip2_name_pullups, R.string.tip2_descr_pullups, R.string.tip2_steps_pullups
                , "/videos/video_pullups_tip2.mp4", "/photos/photo_tip2_pullups.jpg", R.drawable.icon_tip_pullups2);

        insertTip(11, R.string.tip3_name_pullups, R.string.tip3_descr_pullups, R.string.tip3_steps_pullups
                , "/videos/video_pullups_tip1.mp4", "/photos/photo_tip1_pullups.jpg", R.drawable.icon_tip_pullups1);

        //---------------------
        // EXO2 = Biceps

        insertLastExerciseInWorkout(4, 10, 3, 12, 10, 60, getString(R.string.exercise_role_biceps)
                , getString(R.string.exercise_lat_pull_down_category_workout3), 3);

        //---------------------
        // EXO3 = Bench Press

        insertLastExerciseInWorkout(9, 10, 3, 12, 30, 60, getString(R.string.exercise_role_chest)
                , getString(R.string.exercise_bench_press_category_workout3), 3);

        //---------------------
        // EXO4 = Pulley extension

        insertLastExerciseInWorkout(5, 10, 3, 10, 20, 60, getString(R.string.exercise_role_triceps_external)
                , getString(R.string.exercise_pulley_extension_category_workout3), 2);

        //---------------------
        // EXO5 = Abdominals

        insertLastExerciseInWorkout(6, 10, 3, 15, 0, 30, getString(R.string.exercise_role_abdominals)
                , getString(R.string.exercise_abdominals_category_workout3), 2);

        //---------------------
        // EXO6 = Leg Press

        insertLastExerciseInWorkout(8, 10, 4, 12, 35, 60, getString(R.string.exercise_role_leg_press)
                , getString(R.string.exercise_leg_press_category_workout4), 1);

    }

    //------------------------------------------------------------------------------------------
    // ------------- Création des workouts hebdomadaires -------------
    //------------------------------------------------------------------------------------------

    private void createWeeklyWorkouts() {

        // Priority starts at 7 and drops by one per day, so Monday gets 7 and Sunday 1. Adding or
        // removing a day means changing this start value if Sunday should stay at 1. Ids 13 to 19
        // come after the program workouts 7 to 12, so the two sets do not overlap.
        int priority = 7;

        //***************************** 7 workouts *************************************
        insertFreeWorkout(13, getString(R.string.workout_name_weekly_monday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--; //plus grande priorité pour monday

        // Every weekly workout gets an empty description and summary, the duration "30" and the
        // same drawable. Only the name, the id and the priority differ.
        insertFreeWorkout(14, getString(R.string.workout_name_weekly_tuesday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(15, getString(R.string.workout_name_weekly_wensday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(16, getString(R.string.workout_name_weekly_thursday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(17, getString(R.string.workout_name_weekly_friday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(18, getString(R.string.workout_name_weekly_saturday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        // Sunday is inserted last, with priority 1, the lowest of the seven.
        insertFreeWorkout(19, getString(R.string.workout_name_weekly_sunday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

    }
}
