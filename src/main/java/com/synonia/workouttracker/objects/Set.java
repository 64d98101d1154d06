/*
 * Holds one set of an exercise in a workout: its ids, position, repetitions, weight, rest period
 * and duration. Instances come from explicit values, from the current row of a database Cursor,
 * from a copy of another Set, or from a Parcel through CREATOR. writeToParcel and the private
 * Parcel constructor must handle the nine fields in the same order and with the same types. The
 * class name matches java.util.Set, so code that uses both must fully qualify one of them.
 */
package com.synonia.workouttracker.objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Set implements Parcelable {

    private long id;
    private long set_id;
    private long id_workout;
    private long id_exercise;

    private int set_position;
    private long set_duration;
    private int repetitions;
    private long rest_period;

    private float weight;

    /**
     * In the argument order, id_exercise comes before id_workout, and repetitions, weight, rest
     * period and duration come after the position.
     */
    public Set(long id, long set_id, long id_exercise, long id_workout, int set_position, int repetitions, float weight, long rest_period, long set_duration)  {
        this.id = id;
        this.set_id = set_id;
        this.id_exercise = id_exercise;
        this.id_workout = id_workout;
        this.set_position = set_position;
        this.repetitions = repetitions;
        this.weight = weight;
        this.rest_period = rest_period;
        this.set_duration = set_duration;
    }

    /**
     * Reads the cursor's current row. Weight is read with getFloat, so the column's value is held
     * at float precision.
     */
    public Set(Cursor cursor) {  

        id = cursor.getLong(cursor.getColumnIndex("_id"));  
        set_id = cursor.getLong(cursor.getColumnIndex("set_id")); 
        id_exercise = cursor.getLong(cursor.getColumnIndex("exercise_id")); 
        id_workout = cursor.getLong(cursor.getColumnIndex("workout_id")); 

        set_position = cursor.getInt(cursor.getColumnIndex("set_position"));  
        repetitions = cursor.getInt(cursor.getColumnIndex("repetitions")); 
        weight = cursor.getFloat(cursor.getColumnIndex("weight"));  
        rest_period = cursor.getLong(cursor.getColumnIndex("rest_period")); 
        set_duration = cursor.getLong(cursor.getColumnIndex("set_duration"));

    }

    /**
     * Copies every field one by one. All fields are primitives, so calling a setter on the copy,
     * such as setRepetitions(12), leaves the source's repetitions unchanged.
     */
    public Set(Set set) {  

        id = set.id;  
        set_id = set.set_id;
        id_exercise = set.id_exercise;
        id_workout = set.id_workout;

        set_position = set.set_position;  
        repetitions = set.repetitions;
        weight = set.weight;  
        rest_period = set.rest_period; 
        set_duration = set.set_duration;

    }

    public long getId() { return id; }
    public long getSetId() { return set_id; }
    public long getIdExercise() { return id_exercise; }
    public long getIdWorkout() { return id_workout; }

    public int getSetPosition() { return set_position; }
    public int getRepetitions() { return repetitions; }
    public float getWeight() { return weight; }
    public long getRestPeriod() { return rest_period; }
    public long getSetDuration() { return set_duration; }

    /**
     * Only repetitions, weight, position, rest period and set id can change. The id, exercise id,
     * workout id and duration stay fixed after construction.
     */
    public void setRepetitions(int repetitions) { this.repetitions = repetitions; }
    public void setWeight(float weight) { this.weight = weight; }
    public void setPosition(int set_position) { this.set_position = set_position; }
    public void setRestPeriod(long rest_period) { this.rest_period = rest_period; }
    public void setSetId(long set_id) { this.set_id = set_id; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is four longs for the ids, then position and repetitions as ints, weight as
     * a float, and rest period and duration as longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);  
        dest.writeLong(set_id);
        dest.writeLong(id_exercise);
        dest.writeLong(id_workout);
        
        dest.writeInt(set_position);
        dest.writeInt(repetitions);
        dest.writeFloat(weight);
        dest.writeLong(rest_period);
        dest.writeLong(set_duration);
    }

    public static final Parcelable.Creator<Set> CREATOR
            = new Parcelable.Creator<Set>() {
        public Set createFromParcel(Parcel in) {
            return new Set(in);
        }

        public Set[] newArray(int size) {
            return new Set[size];
        }
    };

    /**
     * Each read matches one write in writeToParcel, so changing one side without the other shifts
     * every later value.
     */
    private Set(Parcel in)  {
        id = in.readLong();  
        set_id = in.readLong();
        id_exercise = in.readLong();
        id_workout = in.readLong();

        set_position = in.readInt();  
        repetitions = in.readInt(); 
        weight = in.readFloat();  
        rest_period = in.readLong(); 
        set_duration = in.readLong();
    }   

}
