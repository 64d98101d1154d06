/*
 * Holds the schema of the shelf table, which has an autoincrement key, an id and a name. It
 * creates or rebuilds that table on a given database, and onUpgrade drops the table before
 * recreating it, losing all its rows.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ShelfTable {
	
    public static final String TABLE_SHELF = "Shelf";
	public static final String COLUMN_ID = "_id";
	/**
	 * The stored column names are programpart_id and programpart_name, so raw SQL must use these
	 * constants' string values rather than shelf-style names.
	 */
	public static final String COLUMN_SHELF_ID = "programpart_id";
	public static final String COLUMN_SHELF_NAME = "programpart_name";
	
	public static final String[] TABLE_PROGRAMPART_COLUMNS = { COLUMN_ID, COLUMN_SHELF_ID, COLUMN_SHELF_NAME};
	

	public static final String DATABASE_CREATE = "create table "
			+ TABLE_SHELF + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_SHELF_ID + " text not null, "
			+ COLUMN_SHELF_NAME + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(ShelfTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_SHELF);
		onCreate(database);
	}
}
