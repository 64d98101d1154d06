/*
 * Holds one downloadable resource row read from a database Cursor: its owning course id, its
 * position and type position, a type string, a name and a download uri. The download uri is the
 * only value that can be replaced after construction.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;

public class Resource {

    private long id;
    private long resourseId;
    private long courseId;

    private int resourcePosition;
    private int resourceTypePosition;

    private String resourceDownloadUri;
    private String resourceName;
    private String resourceType;

    /**
     * This is the only constructor, so every Resource comes from a cursor row, and the cursor must
     * already sit on that row.
     */
    public Resource(Cursor cursor) {  

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        resourseId = cursor.getLong(cursor.getColumnIndex("resource_id")); 
        courseId = cursor.getLong(cursor.getColumnIndex("course_id"));

        resourcePosition = cursor.getInt(cursor.getColumnIndex("resource_position"));
        resourceTypePosition = cursor.getInt(cursor.getColumnIndex("resource_type_position"));

        resourceType = cursor.getString(cursor.getColumnIndex("resource_type"));
        resourceName = cursor.getString(cursor.getColumnIndex("resource_name"));
        resourceDownloadUri = cursor.getString(cursor.getColumnIndex("uri_download"));  

    }

    public long getId() { return id; }
    public long getResourceId() { return resourseId; }
    public long getCourseId() { return courseId; }
    public String getResourceType() { return resourceType; }
    public String getResourceName() { return resourceName; }
    public String getDownloadUri() { return resourceDownloadUri; }
    public int getResourcePosition() { return resourcePosition; }
    public int getResourceTypePosition() { return resourceTypePosition; }

    /**
     * Replaces the value that getDownloadUri returns; the ids and positions stay as read.
     */
    public void setResourceUri(String newResourceUri)
    {
        resourceDownloadUri = newResourceUri;
    }
}
