/*
 * Holds one workout record, built from explicit values or from the current row of a database
 * Cursor. Its ids and priority can be changed later through setters. The name, description, photo
 * uri, summary, category and duration stay as built.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;

public class Workout {

    private long id;
    private long workout_id;
    private long workout_priority;
    private long workout_duration;

    private String uri_photo;
    private String workout_name;
    private String workout_descr;
    private String workout_summary;
    private String workout_category;

    /**
     * Takes no priority argument, so workout_priority starts at 0 until setWorkoutPriority is
     * called.
     */
    public Workout(long id, long workout_id, String uri_photo, String workout_name, String workout_descr, String workout_summary, String workout_category, long workout_duration)  {
        this.id = id;
        this.workout_id = workout_id;
        this.uri_photo = uri_photo;
        this.workout_name = workout_name;
        this.workout_descr = workout_descr;
        this.workout_summary = workout_summary;
        this.workout_category = workout_category;
        this.workout_duration = workout_duration;
    }

    /**
     * Reads nine columns of the cursor's current row without moving it. The photo uri comes from
     * the uri_photo_before_after column.
     */
    public Workout(Cursor cursor) {

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        workout_id = cursor.getLong(cursor.getColumnIndex("workout_id")); 
        workout_name = cursor.getString(cursor.getColumnIndex("workout_name"));
        workout_descr = cursor.getString(cursor.getColumnIndex("workout_descr"));
        uri_photo = cursor.getString(cursor.getColumnIndex("uri_photo_before_after"));
        workout_category = cursor.getString(cursor.getColumnIndex("workout_category"));
        workout_duration = cursor.getLong(cursor.getColumnIndex("is_proworkout"));
        workout_summary = cursor.getString(cursor.getColumnIndex("proworkout_position"));
        workout_priority = cursor.getLong(cursor.getColumnIndex("workout_priority"));

    }

    public long getId() { return id; }
    public long getWorkoutId() { return workout_id; }
    public String getUriPhoto() { return uri_photo; }
    public String getWorkoutName() { return workout_name; }
    public String getWorkoutDescr() { return workout_descr; }
    public long getWorkoutPriority() { return workout_priority; }
    public String getWorkoutSummary() { return workout_summary; }
    public String getWorkoutCategory() { return workout_category; }
    public long getWorkoutDuration() { return workout_duration; }

    /**
     * Replaces only workout_id. The row id is changed separately through setId, so the two can be
     * set independently.
     */
    public void setWorkoutId(long id) { workout_id = id; }
    public void setId(long id) { this.id = id; }
    public void setWorkoutPriority(long newPriority) { workout_priority = newPriority; }

}
