/*
 * Holds one program record with ids, texts, a duration and a photo uri, filled either from
 * explicit values or from the current row of a database Cursor. There are no setters, so the
 * values are fixed after construction.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;

public class Program {

    private long id;
    private long program_id;
    private int program_duration;

    private String program_uri_photo;
    private String program_name;
    private String program_descr;
    private String program_summary;
    private String program_firstname;

    /**
     * The last parameter is stored as the photo uri that getPhotoUri returns. program_firstname is
     * the third argument, ahead of the name.
     */
    public Program(long id, long program_id, String program_firstname, String program_name, String program_descr, String program_summary, int program_duration, String program_local_path_photo)  {
        this.id = id;
        this.program_id = program_id;
        this.program_name = program_name;
        this.program_descr = program_descr;
        this.program_summary = program_summary;
        this.program_firstname = program_firstname;
        this.program_duration = program_duration;
        this.program_uri_photo = program_local_path_photo;
    }

    /**
     * Every column read here uses the author_ prefix; for example, the program id comes from
     * author_id and the name from author_name. The query behind the cursor must therefore return
     * those columns and _id. The cursor is read at its current row and is not moved.
     */
    public Program(Cursor cursor) {  

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        program_id = cursor.getLong(cursor.getColumnIndex("author_id")); 

        program_name = cursor.getString(cursor.getColumnIndex("author_name"));
        program_descr = cursor.getString(cursor.getColumnIndex("author_descr"));
        program_firstname = cursor.getString(cursor.getColumnIndex("author_quick_descr"));
        program_summary = cursor.getString(cursor.getColumnIndex("author_spe"));
        program_duration = cursor.getInt(cursor.getColumnIndex("author_website"));
        program_uri_photo = cursor.getString(cursor.getColumnIndex("author_photo_uri"));

    }

    public long getId() { return id; }
    public long getProgramId() { return program_id; }
    public String getProgramName() { return program_name; }
    public String getProgramDescr() { return program_descr; }
    public String getProgramSummary() { return program_summary; }
    public String getProgramFirstName() { return program_firstname; }
    public int getProgramDuration() { return program_duration; }
    public String getPhotoUri() {return program_uri_photo; } 

}
