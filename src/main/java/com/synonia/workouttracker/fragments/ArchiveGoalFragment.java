/*
 * Shows an exercise's target sets as grid tiles and passes a start-button tap to the host
 * activity. newInstance packs the set list and a first-time flag into the arguments. onViewCreated
 * reads them back, fills the GridView through the inner adapter with set number, repetitions and
 * weight, and sets the grid width to the combined width of all tiles. onAttach checks that the
 * host implements SetGoalListener, because the click goes straight to onSetGoalClick.
 */
package com.synonia.workouttracker.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.objects.Set;

import java.util.ArrayList;
import java.util.List;

public class ArchiveGoalFragment extends Fragment implements
		OnClickListener {
	private static final String KEY_SET_LIST = "set_list";
	private static final String KEY_IS_FIRST = "is_first";
	private Activity mActivity;
	
	private SetGoalListener mCallback;
	
	/**
	 * The host activity must implement this; it receives the start-button tap.
	 */
	public interface SetGoalListener {
        public void onSetGoalClick();
    }
	
	/**
	 * exerciseSets must be an ArrayList, because at runtime the cast checks only that, and any
	 * other List type throws ClassCastException. A null isFirst fails when it is unboxed for
	 * putBoolean.
	 */
	public static Fragment newInstance(List<Set> exerciseSets,
			Boolean isFirst) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(KEY_SET_LIST,
				(ArrayList<? extends Parcelable>) exerciseSets);
		bundle.putBoolean(KEY_IS_FIRST, isFirst);
		ArchiveGoalFragment fragment = new ArchiveGoalFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Rethrows with a message naming the activity, so a host without the interface fails
			// at attach time instead of on the first click.
			mCallback = (SetGoalListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SetGoalListener");
		}
		this.mActivity = activity;

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.archive_fragment_goal, container,
				false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			boolean isFirst = args.getBoolean(KEY_IS_FIRST);
			// On later visits the button label is replaced with the start_upper string; on the
			// first visit the layout's own label stays.
			if (!isFirst) {
				Button btn = (Button) view.findViewById(R.id.startBT);
				btn.setText(getString(R.string.start_upper));
			}

			List<Set> exerciseSets = args.getParcelableArrayList(KEY_SET_LIST);
			
			GridView gridview = (GridView) view.findViewById(R.id.gridview);
			gridview.setAdapter(new setAdapter(getActivity(), exerciseSets));
			
			final int SIZE_DIP = 80;
			final int SPACING_DIP = 0;
			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Tile size is converted from dip with scaledDensity and floored; at scaledDensity 2.0
			// a tile is 160 px.
			int mSizePx = (int) Math.floor(SIZE_DIP * metrics.scaledDensity);
			int mSpacingPx = (int) Math.floor(SPACING_DIP * metrics.scaledDensity);
			
			// The width is n tiles plus n−1 gaps. With spacing 0, three sets at 160 px give 480
			// px, and an empty list gives 0.
			int widthGridview = exerciseSets.size() * mSizePx
					+ (exerciseSets.size() - 1) * mSpacingPx;
			
			// The cast assumes the grid sits directly in a RelativeLayout in this layout.
			RelativeLayout.LayoutParams  paramGridview = (RelativeLayout.LayoutParams ) gridview.getLayoutParams();
			paramGridview.width = widthGridview;
			gridview.setLayoutParams(paramGridview);
		}
		// The listener is attached even when there are no arguments, so the button still reaches
		// the host.
		Button btn = (Button) view.findViewById(R.id.startBT);
		btn.setOnClickListener(this);
	}

	/**
	 * Each cell is bound straight from the list passed in by position. getItem and getItemId
	 * return null and 0, so selection logic cannot rely on them.
	 */
	public class setAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Set> exerciseSets;
	
		public setAdapter(Context c, List<Set> exerciseSets) {
			inflater = LayoutInflater.from(c);
			this.exerciseSets = exerciseSets;
		}
	
		public int getCount() {
			return exerciseSets.size();
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return 0;
		}
	
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup vg;
	
			// Recycled cells are reused as they are, and all three text views are overwritten
			// below, so no stale text remains.
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup) inflater.inflate(
						R.layout.grid_set_goal, null);
			}
	
			// Set numbers are shown 1-based, so position 0 displays "1".
			int int_num_set = position + 1;
			String num_set = String.valueOf(int_num_set);
			
			String rep = String.valueOf(exerciseSets.get(position)
					.getRepetitions());
			// Appends a fixed label, so 12 repetitions shows "12 RÉPS"; the weight gets " KG" the
			// same way.
			rep = new StringBuilder(rep).append(" RÉPS").toString();
	
			String weight = String.valueOf(exerciseSets.get(position).getWeight());
			weight = new StringBuilder(weight).append(" KG").toString();
			
			
			((TextView) vg.findViewById(R.id.rep)).setText(rep);
			((TextView) vg.findViewById(R.id.weight)).setText(weight);
			((TextView) vg.findViewById(R.id.num_set)).setText(num_set);
	
			return vg;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the start button registers this fragment as its listener, so every click here is a
		// start tap.
		mCallback.onSetGoalClick();
	}

}
