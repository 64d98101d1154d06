/*
 * Holds one program-part record with a name, description, summary, position, duration and price.
 * It is built from explicit values or from the current row of a database Cursor and is read
 * through getters only.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;

public class Shelf {

    private long id;
    private long programpart_id;

    private String programpart_name;
    private String programpart_descr;
    private String programpart_summary;

    private int programpart_position;
    private int programpart_duration;
    private float programpart_price;

    /**
     * Sets all eight fields, which makes it the only way to give description, summary, position,
     * duration and price a value.
     */
    public Shelf(long id, long programpart_id, String programpart_name, String programpart_descr, String programpart_summary, int programpart_position, int programpart_duration, float programpart_price)  {
        this.id = id;
        this.programpart_id = programpart_id;
        this.programpart_name = programpart_name;
        this.programpart_descr = programpart_descr;
        this.programpart_summary = programpart_summary;
        this.programpart_position = programpart_position;
        this.programpart_duration = programpart_duration;
        this.programpart_price = programpart_price;
    }

    /**
     * Reads only _id, programpart_id and programpart_name from the current row. Description and
     * summary stay null, and position, duration and price stay 0, so their getters return those
     * defaults for instances built from a cursor.
     */
    public Shelf(Cursor cursor) {

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        programpart_id = cursor.getLong(cursor.getColumnIndex("programpart_id")); 

        programpart_name = cursor.getString(cursor.getColumnIndex("programpart_name"));

    }

    public long getId() { return id; }
    public long getProgramPartId() { return programpart_id; }
    public String getProgramPartName() { return programpart_name; }
    public String getProgramPartDescr() { return programpart_descr; }
    public String getProgramPartSummary() { return programpart_summary; }

    public int getProgramPartPosition() { return programpart_position; }
    public int getProgramPartDuration() { return programpart_duration; }
    public float getProgramPartPrice() {return programpart_price; } 

}
