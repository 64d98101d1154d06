/*
 * Holds one muscle record, built either from explicit values or from the current row of a database
 * Cursor. It has only getters, so an instance does not change once made.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;

public class Muscle {

    private long id;
    private long muscle_id;
    private long id_tip_muscle;
    private String uri_photo;
    private String muscle_name;
    private String muscle_descr;

    /**
     * The parameter order differs from the cursor's read order: name and description come before
     * id_tip_muscle and the photo uri.
     */
    public Muscle(long id, long muscle_id, String muscle_name, String muscle_descr, long id_tip_muscle, String uri_photo)  {
        this.id = id;
        this.muscle_id = muscle_id;
        this.muscle_name = muscle_name;
        this.muscle_descr = muscle_descr;
        this.id_tip_muscle = id_tip_muscle;
        this.uri_photo = uri_photo;
    }

    /**
     * Reads the current cursor row. Each field's column has the same name as the field, except id,
     * which comes from _id.
     */
    public Muscle(Cursor cursor) {

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        muscle_id = cursor.getLong(cursor.getColumnIndex("muscle_id")); 
        muscle_name = cursor.getString(cursor.getColumnIndex("muscle_name"));
        muscle_descr = cursor.getString(cursor.getColumnIndex("muscle_descr"));
        id_tip_muscle = cursor.getLong(cursor.getColumnIndex("id_tip_muscle"));
        uri_photo = cursor.getString(cursor.getColumnIndex("uri_photo"));

    }

    public long getId() { return id; }
    public long getMuscleId() { return muscle_id; }
    public long getIdTipMuscle() { return id_tip_muscle; }
    public String getUriPhoto() { return uri_photo; }
    public String getMuscleName() { return muscle_name; }
    public String getMuscleDescr() { return muscle_descr; }

}
