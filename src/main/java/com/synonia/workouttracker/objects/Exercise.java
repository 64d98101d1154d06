/*
 * Holds one exercise row as a value object that can be built from explicit values or from the
 * current row of a database Cursor, and can be passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the eleven fields in exactly the
 * same order and with the same types, or every later value is read from the wrong bytes. After
 * construction, only the video uri, the photo uri and the position can change.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Exercise implements Parcelable {

    /**
     * id holds the row's _id and id_exercise holds the separate exercise_id column, so the two are
     * distinct keys.
     */
    private long id;
    private long id_exercise;
    private long position_exercise;

    private String uri_icon;
    private String uri_photo;
    private String uri_video;

    private int isolation_level;
    private int execution_complexity;

    private String name_exercise;
    private String descr_exercise;
    private String angle_exercise;

    /**
     * The value constructor leaves angle_exercise null and position_exercise 0, so those getters
     * return null and 0 until setPositionExercise is called.
     */
    public Exercise(long id, long exercise_id, String uri_ic_exercise, String uri_photo_exercise, String uri_video, int isolation_level, 
    	int execution_complexity, String exercise_name, String exercise_descr)  {
        this.id = id;
        id_exercise = exercise_id;
        uri_icon = uri_ic_exercise;
        uri_photo = uri_photo_exercise;
        this.uri_video = uri_video;
        this.isolation_level = isolation_level;
        this.execution_complexity = execution_complexity;
        name_exercise = exercise_name;
        descr_exercise = exercise_descr;
    }

    /**
     * Reads the row the cursor currently points at without moving it, so the caller must position
     * the cursor first. isolation_level and execution_complexity are not read here and stay 0.
     */
    public Exercise(Cursor cursor) {  

    	id = cursor.getLong(cursor.getColumnIndex("_id"));  
    	id_exercise = cursor.getLong(cursor.getColumnIndex("exercise_id")); 

    	name_exercise = cursor.getString(cursor.getColumnIndex("exercise_name"));
 		angle_exercise = cursor.getString(cursor.getColumnIndex("exercise_angle")); 
 		descr_exercise = cursor.getString(cursor.getColumnIndex("exercise_descr"));  
        uri_icon = cursor.getString(cursor.getColumnIndex("uri_icon_exercise"));  
        uri_photo = cursor.getString(cursor.getColumnIndex("uri_photo_exercise"));
        uri_video = cursor.getString(cursor.getColumnIndex("uri_video")); 

        // Setting 0 here matches the field default; the two-argument constructor is the way to
        // build an instance with another position.
        position_exercise = 0;

    }

    /**
     * Performs the same column reads as the single-argument constructor and also stores the
     * caller's position. For example, passing loop index 3 gives getPositionExercise() == 3.
     */
    public Exercise(Cursor cursor, long position) { 

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        id_exercise = cursor.getLong(cursor.getColumnIndex("exercise_id")); 

        name_exercise = cursor.getString(cursor.getColumnIndex("exercise_name"));
        angle_exercise = cursor.getString(cursor.getColumnIndex("exercise_angle")); 
        descr_exercise = cursor.getString(cursor.getColumnIndex("exercise_descr"));  
        uri_icon = cursor.getString(cursor.getColumnIndex("uri_icon_exercise"));  
        uri_photo = cursor.getString(cursor.getColumnIndex("uri_photo_exercise"));
        uri_video = cursor.getString(cursor.getColumnIndex("uri_video")); 

        position_exercise = position;

    }

    public long getId() { return id; }
    public long getIdExercise() { return id_exercise; }
    public long getPositionExercise() { return position_exercise; }

    public String getUriIconExercise() { return uri_icon; }
    public String getUriPhotoExercise() { return uri_photo; }
    public String getUriVideo() { return uri_video; }

    public int getIsolationLevel() { return isolation_level; }
    public int getExecutionComplexity() { return execution_complexity; }

    public String getExerciseName() { return name_exercise; }
    public String getExerciseDescr() { return descr_exercise; }
    public String getExerciseAngle() { return angle_exercise; }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is three longs, then three uri strings, then two ints, then name,
     * description and angle. A null string passes through writeString and comes back as null from
     * readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(id_exercise);
        dest.writeLong(position_exercise);

        dest.writeString(uri_icon);
        dest.writeString(uri_photo);
        dest.writeString(uri_video);

        dest.writeInt(isolation_level);
        dest.writeInt(execution_complexity);

        dest.writeString(name_exercise);
        dest.writeString(descr_exercise);
        dest.writeString(angle_exercise);
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR; the system uses it to
     * rebuild Exercise objects and arrays.
     */
    public static final Parcelable.Creator<Exercise> CREATOR
            = new Parcelable.Creator<Exercise>() {
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };

    /**
     * This constructor is private, so only CREATOR rebuilds an Exercise from a parcel. Each read
     * mirrors one write in writeToParcel.
     */
    private Exercise(Parcel in)  {
        id = in.readLong();
        id_exercise = in.readLong();
        position_exercise = in.readLong();

        uri_icon = in.readString();
        uri_photo = in.readString();
        uri_video = in.readString();

        isolation_level = in.readInt();
        execution_complexity = in.readInt();

        name_exercise = in.readString();
        descr_exercise = in.readString();
        angle_exercise = in.readString();
    }  

    public void setVideoUri(String newVideoUri)
    {
        uri_video = newVideoUri;
    }

    public void setPhotoUri(String newPhotoUri)
    {
        uri_photo = newPhotoUri;
    }

    /**
     * Overrides the position set at construction; nothing else in the class depends on this value.
     */
    public void setPositionExercise(long newPosition)
    {
        position_exercise = newPosition;
    }

}
