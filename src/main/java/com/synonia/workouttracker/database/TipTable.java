/*
 * Defines the tip table's schema, with an id, name, description, steps and three uri columns, and
 * creates or rebuilds it on a given database. onCreate runs the create statement. onUpgrade logs a
 * warning, drops the table and calls onCreate, so upgrading deletes every stored tip.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TipTable {
	
	public static final String TABLE_TIP = "TipTable";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TIP_ID = "tip_id";
	public static final String COLUMN_TIP_NAME = "tip_name";
	public final static String COLUMN_TIP_DESCR = "tip_descr";
	public final static String COLUMN_TIP_STEPS = "tip_steps";
	public final static String COLUMN_URI_ICON = "uri_icon";
	public final static String COLUMN_URI_PHOTO = "uri_photo";
	public final static String COLUMN_URI_VIDEO = "uri_video";

	/**
	 * Contains all eight columns in create-statement order, so cursor indices match that order
	 * when it is used as a projection.
	 */
	public static final String[] TABLE_TIP_COLUMNS = { COLUMN_ID, COLUMN_TIP_ID, COLUMN_TIP_NAME, 
														COLUMN_TIP_DESCR, COLUMN_TIP_STEPS, COLUMN_URI_ICON,
														COLUMN_URI_PHOTO, COLUMN_URI_VIDEO};
	
	/**
	 * All three uri columns are text not null. A tip without an icon, photo or video still needs
	 * some non-null string in each of them, or the insert fails.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_TIP + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_TIP_ID + " text not null, "
			+ COLUMN_TIP_NAME + " text not null," 
			+ COLUMN_TIP_DESCR + " text not null,"  
			+ COLUMN_TIP_STEPS + " text not null," 
			+ COLUMN_URI_ICON + " text not null," 
			+ COLUMN_URI_PHOTO + " text not null," 
			+ COLUMN_URI_VIDEO + " text not null);"; 

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(TipTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_TIP);
		onCreate(database);
	}
}
