package com.synonia.workouttracker;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Writes and counts rows through the app's own provider. */
public final class Rows {

	private Rows() {
	}

	/** Registers the provider (idempotent for the test's application). */
	public static void setUp() {
		Robolectric.setupContentProvider(WorkoutContentProvider.class, "com.synonia.workouttracker.contentproviders");
	}

	/** Inserts one row given as column, value pairs. */
	public static void insert(Uri uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	/** Number of rows matching the selection. */
	public static int count(Uri uri, String selection, String... args) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
