/*
 * Shows the first author row from the content provider in four text views and passes a tap on the
 * subscribe button to the host. onAttach stores the host as the listener before any view exists.
 * onViewCreated wires the button and starts loader 0. onLoadFinished fills the views once the
 * query returns.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.AuthorTable;

/**
 * Coach space page showing the author (name, speciality, description, website) with a subscribe
 * button. The host must implement SubscribeListener.
 */
public class AuthorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private SubscribeListener mCallback;

	public static Fragment newInstance() {
		return new AuthorFragment();
	}

	public AuthorFragment() {
	}

	public interface SubscribeListener {
		public void onSubscribtion();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that container activity implement the callback interface
		try {
			// A host without the interface fails here with a message naming the activity, so the
			// error shows at attach rather than at the first tap.
			mCallback = (SubscribeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SubscribeListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_author, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.author_subscribe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onSubscribtion();
			}
		});

		// Id 0 reuses an existing loader when the view is rebuilt, so the last cursor can be
		// delivered again without a new query.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Loads the authors, first position first; the page shows the first one.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The position is cast to an integer so that 10 sorts after 2; as text, "10" would come
		// before "2".
		return new CursorLoader(getActivity(), WorkoutContentProvider.CONTENT_URI_AUTHOR,
				AuthorTable.TABLE_AUTHOR_COLUMNS, null, null, "CAST(author_position AS INTEGER) ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		View view = getView();
		// The view is null when a load finishes after the view is destroyed. An empty cursor makes
		// moveToFirst false, and the views then keep the layout's own text.
		if (view == null || !data.moveToFirst()) {
			return;
		}
		((TextView) view.findViewById(R.id.author_name)).setText(data.getString(data.getColumnIndex("author_name")));
		((TextView) view.findViewById(R.id.author_spe)).setText(data.getString(data.getColumnIndex("author_spe")));
		((TextView) view.findViewById(R.id.author_descr)).setText(data.getString(data.getColumnIndex("author_descr")));
		((TextView) view.findViewById(R.id.author_website)).setText(data.getString(data.getColumnIndex("author_website")));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
