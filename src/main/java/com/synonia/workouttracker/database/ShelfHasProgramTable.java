/*
 * Declares a link table whose rows pair a shelf id with a program id and a position, and creates
 * or rebuilds it on a given database. onUpgrade drops the table and calls onCreate, so an upgrade
 * discards every stored link.
 */
package com.synonia.workouttracker.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ShelfHasProgramTable {

	public static final String TABLE_SHELF_HAS_PROGRAM = "Shelf_Has_Program";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SHELF_ID = "shelf_id";
	public static final String COLUMN_PROGRAM_ID = "program_id";
	public static final String COLUMN_PROGRAM_POSITION = "program_position";

	public static final String[] TABLE_PROGRAMPART_HAS_WORKOUT_COLUMNS = { COLUMN_ID, COLUMN_SHELF_ID, COLUMN_PROGRAM_ID, COLUMN_PROGRAM_POSITION};
	
	/**
	 * The columns carry no foreign key or unique constraint. The same shelf and program pair can
	 * be stored more than once, and ids are not checked against other tables.
	 */
	public static final String DATABASE_CREATE = "create table "
			+ TABLE_SHELF_HAS_PROGRAM + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_SHELF_ID + " text not null, "
			+ COLUMN_PROGRAM_ID + " text not null, " 
			+ COLUMN_PROGRAM_POSITION + " text not null);";
	

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(ShelfHasProgramTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_SHELF_HAS_PROGRAM);
		onCreate(database);
	}
}
