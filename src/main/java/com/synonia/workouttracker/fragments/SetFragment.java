/*
 * Shows one set's name, format and completion text on a page built from the arguments that
 * newInstance packs, and keeps the set's position for its owner to read back. Everything is read
 * from the arguments Bundle in onViewCreated, not from fields set at construction.
 */
package com.synonia.workouttracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synonia.workouttracker.R;

public class SetFragment extends Fragment {

	private static final String KEY_SET = "set";
	private static final String KEY_FORMAT = "format";
	private static final String KEY_SET_COMPLETION = "set_completion";
	private static final String KEY_SET_POSITION = "set_position";

	/**
	 * Stays 0 until onViewCreated reads the arguments, so getSetPosition is only meaningful once
	 * the view exists.
	 */
	private int setPosition = 0;

	public static Fragment newInstance(String selectedSet, String selectedFormat, int setPosition, String selectedSetCompletion) {

		Bundle bundle = new Bundle();
		bundle.putString(KEY_SET, selectedSet);
		bundle.putString(KEY_FORMAT, selectedFormat);
		bundle.putString(KEY_SET_COMPLETION, selectedSetCompletion);
		bundle.putInt(KEY_SET_POSITION, setPosition);

		SetFragment fragment = new SetFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_set_viewpager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {

			setPosition = args.getInt(KEY_SET_POSITION);

			String selectedSet = args.getString(KEY_SET);

			TextView selectedSetTV = (TextView) view.findViewById(R.id.selected_set);
			selectedSetTV.setText(selectedSet);

			String selectedFormat = args.getString(KEY_FORMAT);
			TextView selectedFormatTV = (TextView) view.findViewById(R.id.selected_format);
			selectedFormatTV.setText(selectedFormat);

			String selectedSetCompletion = args.getString(KEY_SET_COMPLETION);
			TextView selectedSetCompletionTV = (TextView) view.findViewById(R.id.set_completion);
			// An empty completion string keeps whatever text the layout gives set_completion; the
			// string must not be null, since contentEquals is called on it.
			if (!selectedSetCompletion.contentEquals("")) {
				selectedSetCompletionTV.setText(selectedSetCompletion);
			}

		}
	}

	public int getSetPosition() {
		return setPosition;
	}

}
