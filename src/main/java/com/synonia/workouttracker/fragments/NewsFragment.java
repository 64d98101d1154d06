package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synonia.workouttracker.R;

/**
 * Coach space news page. There is no news source yet: the page shows a plain text, and a tap on
 * it calls the host's NewsListener.
 */
public class NewsFragment extends Fragment {

	private NewsListener mCallback;

	public static Fragment newInstance() {
		return new NewsFragment();
	}

	public NewsFragment() {
	}

	public interface NewsListener {
		public void onNewsClick();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that container activity implement the callback interface
		try {
			mCallback = (NewsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NewsListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_news, container, false);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onNewsClick();
			}
		});
		return layout;
	}
}
