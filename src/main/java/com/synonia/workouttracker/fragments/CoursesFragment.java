/*
 * Lists the courses from the content provider in a ListView through a SimpleCursorAdapter, ordered
 * by position, and tells the host about any row tap. The adapter starts with no cursor, so the
 * list stays empty until the loader's cursor is swapped in. It is swapped out again on reset.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.CourseTable;

/**
 * Coach space page listing the courses (name and quick description). A tap on a course calls the
 * host's StartCourseListener.
 */
public class CoursesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private StartCourseListener mCallback;
	private SimpleCursorAdapter mCoursesAdapter;

	public static Fragment newInstance() {
		return new CoursesFragment();
	}

	public CoursesFragment() {
	}

	public interface StartCourseListener {
		public void onStartCourse();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that container activity implement the callback interface
		try {
			// A host without the interface fails here at attach rather than at the first tap.
			mCallback = (StartCourseListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement StartCourseListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_courses, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Flag 0 means the adapter neither requeries nor watches the data itself; the loader does
		// the refreshing. CursorAdapter requires an _id column in the loaded cursor.
		mCoursesAdapter = new SimpleCursorAdapter(getActivity(), R.layout.row_course, null,
				new String[] { "course_name", "course_quick_descr" },
				new int[] { R.id.course_name, R.id.course_quick_descr }, 0);
		ListView coursesList = (ListView) view.findViewById(R.id.courses_list);
		coursesList.setAdapter(mCoursesAdapter);
		coursesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped position and id are not passed on, so the host learns only that some
				// course was tapped.
				mCallback.onStartCourse();
			}
		});

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The integer cast sorts position 10 after 2 instead of in text order.
		return new CursorLoader(getActivity(), WorkoutContentProvider.CONTENT_URI_COURSE,
				CourseTable.TABLE_COURSE_COLUMNS, null, null, "CAST(course_position AS INTEGER) ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the previous cursor; the loader owns and closes it.
		mCoursesAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close its cursor, so the adapter must let go of it first.
		mCoursesAdapter.swapCursor(null);
	}
}
