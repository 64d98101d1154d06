/*
 * Holds one key-of-progression record, built either from explicit values or from the current row
 * of a database Cursor, and exposes it through read-only getters.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;

public class KeyOfProgression {

    private long id;
    private long key_id;
    private int is_unlocked;

    private String uri_photo;
    private String key_name;
    private String key_descr;

    public KeyOfProgression(long id, long key_id, String key_name, String key_descr, int is_unlocked, String uri_photo)  {
        this.id = id;
        this.key_id = key_id;
        this.key_name = key_name;
        this.key_descr = key_descr;
        this.is_unlocked = is_unlocked;
        this.uri_photo = uri_photo;
    }

    /**
     * Reads the row the cursor currently points at. The key id, name and description come from the
     * course_id, course_name and course_descr columns.
     */
    public KeyOfProgression(Cursor cursor) {

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        key_id = cursor.getLong(cursor.getColumnIndex("course_id")); 

        key_name = cursor.getString(cursor.getColumnIndex("course_name"));
        key_descr = cursor.getString(cursor.getColumnIndex("course_descr"));

        is_unlocked = cursor.getInt(cursor.getColumnIndex("author_id"));
        uri_photo = cursor.getString(cursor.getColumnIndex("course_position"));

    }

    public long getId() { return id; }
    public long getKeyId() { return key_id; }
    /**
     * The unlocked state is stored and returned as an int, not a boolean, so callers must compare
     * it numerically.
     */
    public int getBooleanIsUnlocked() { return is_unlocked; }
    public String getUriPhoto() { return uri_photo; }
    public String getName() { return key_name; }
    public String getDescr() { return key_descr; }

}
