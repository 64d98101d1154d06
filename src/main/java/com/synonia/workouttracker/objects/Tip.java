/*
 * Holds one tip record with ids, a name, a description and photo and video uris. It is built from
 * explicit values or from the current row of a database Cursor and is fixed after construction
 * because there are no setters.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;

public class Tip {

    private long id;
    private long tip_id;

    private String uri_photo;
    private String uri_video;
    private String tip_name;
    private String tip_descr;

    public Tip(long id, long tip_id, String uri_photo, String uri_video, String tip_name, String tip_descr)  {
        this.id = id;
        this.tip_id = tip_id;
        this.uri_photo = uri_photo;
        this.uri_video = uri_video;
        this.tip_name = tip_name;
        this.tip_descr = tip_descr;
    }

    /**
     * Reads the row the cursor points at without moving it. Apart from id, which comes from _id,
     * each column has the same name as its field.
     */
    public Tip(Cursor cursor) {

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        tip_id = cursor.getLong(cursor.getColumnIndex("tip_id")); 
        tip_name = cursor.getString(cursor.getColumnIndex("tip_name"));
        tip_descr = cursor.getString(cursor.getColumnIndex("tip_descr"));
        uri_photo = cursor.getString(cursor.getColumnIndex("uri_photo"));
        uri_video = cursor.getString(cursor.getColumnIndex("uri_video"));

    }

    public long getId() { return id; }
    public long getTipId() { return tip_id; }
    public String getUriPhoto() { return uri_photo; }
    public String getUriVideo() { return uri_video; }
    public String getTipName() { return tip_name; }
    public String getTipDescr() { return tip_descr; }

}
