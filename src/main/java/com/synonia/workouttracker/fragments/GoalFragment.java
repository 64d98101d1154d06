/*
 * Shows the goal for an exercise's sets as one row of grid cells, each holding the set number,
 * repetitions and weight. The host activity learns through `SetGoalListener` whether the user
 * chose to start (true) or skip (false). `newInstance` packs the set list and a first flag into
 * arguments; when the flag is false, the start button gets a different label. The grid is widened
 * to exactly the number of cells so they sit side by side.
 */
package com.synonia.workouttracker.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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

public class GoalFragment extends Fragment implements View.OnClickListener {

	private static final String KEY_SET_LIST = "set_list";
	private static final String KEY_IS_FIRST = "is_first";

	private Activity mActivity;
	private SetGoalListener mCallback;

	public static Fragment newInstance(List<Set> exerciseSets, Boolean isFirst) {
		Bundle bundle = new Bundle();
		// `putParcelableArrayList` needs an `ArrayList`, so a list of another type makes this cast
		// throw `ClassCastException`.
		bundle.putParcelableArrayList(KEY_SET_LIST, (ArrayList) exerciseSets);
		bundle.putBoolean(KEY_IS_FIRST, isFirst);
		GoalFragment fragment = new GoalFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	public GoalFragment() {
	}

	public interface SetGoalListener {
		/**
		 * `start` is true for the start button and false for the skip button.
		 */
		public void onSetGoalClick(boolean start);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that container activity implement the callback interface
		try {
			// A host that does not implement the listener fails when the fragment attaches.
			mCallback = (SetGoalListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity. toString()
					+ " must implement SetGoalListener");
		}

		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goal, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			boolean isFirst = args.getBoolean(KEY_IS_FIRST);
			// Only a non-first screen swaps the start label; the first one keeps the layout's
			// text.
			if (!isFirst) {
				Button btStart = (Button) view.findViewById(R.id.startBT);
				btStart.setText(getString(R.string.start_upper));
			}

			List<Set> exerciseSets = args.getParcelableArrayList(KEY_SET_LIST);

			GridView gridview = (GridView) view.findViewById(R.id.gridview);      
			gridview.setAdapter(new setAdapter(getActivity(), exerciseSets));  

			int SIZE_DIP = 80;
			int SPACING_DIP = 0;
			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The cell size is scaled by `scaledDensity`, which follows the user's font scale, so
			// with a value of 2.0 an 80 dip cell becomes 160 px.
			int mSizePx = (int)Math.floor(SIZE_DIP * metrics.scaledDensity);
			int mSpacingPx =   (int)Math.floor(SPACING_DIP * metrics.scaledDensity);

			// Example: 4 sets at 160 px with 0 spacing give 4 × 160 + 3 × 0 = 640 px; an empty
			// list gives a width of 0.
			int widthGridview = exerciseSets.size()*mSizePx + (exerciseSets.size()-1)*mSpacingPx;

			RelativeLayout.LayoutParams paramGridview = (RelativeLayout.LayoutParams) gridview.getLayoutParams();
			paramGridview.width = widthGridview;
			gridview.setLayoutParams(paramGridview);
		}

		// Bound outside the arguments check, so both buttons respond even when no arguments were
		// set.
		Button btStart = (Button) view.findViewById(R.id.startBT);
		btStart.setOnClickListener(this);

		Button btSkip = (Button) view.findViewById(R.id.skipBT);
		btSkip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both buttons, told apart by view id.
		if (v.getId()== R.id.startBT) {
			mCallback.onSetGoalClick(true);
		} else if (v.getId()== R.id.skipBT) {
			mCallback.onSetGoalClick(false);
		}
	}

	public class setAdapter extends BaseAdapter {
		private LayoutInflater inflater; 

		private List<Set> exerciseSets;

		public setAdapter(Context context, List<Set> exerciseSet) {  
			inflater = LayoutInflater.from(context);  
			this.exerciseSets = exerciseSet;
		}

		public int getCount() {  
			return exerciseSets.size();
		}  

		/**
		 * Exposes no item objects or ids; each cell is built from its position alone.
		 */
		public Object getItem(int position) {  
			return null;  
		}  

		public long getItemId(int position) {  
			return 0;  
		}  

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {  

			final ViewGroup vg;  
			// Reuses a recycled cell when the grid offers one and only rewrites its three texts.
			if (convertView != null) {  
				vg = (ViewGroup) convertView;  
			} else {  

				vg = (ViewGroup) inflater.inflate(R.layout.grid_set_goal, null);  
			}

			// Set numbers are one-based: position 0 is shown as set "1".
			int int_num_set = position+1;
			String num_set = String.valueOf(int_num_set) + "";
			String rep = String.valueOf(exerciseSets.get(position).getRepetitions()) + " RÉPS";
			String weight = String.valueOf(exerciseSets.get(position).getWeight()) + " KG";

			TextView repTextView = (TextView)vg.findViewById(R.id.rep);
			repTextView.setText(rep);
			TextView weightTextView = (TextView)vg.findViewById(R.id.weight);
			weightTextView.setText(weight);
			TextView numSetTextView = (TextView)vg.findViewById(R.id.num_set);
			numSetTextView.setText(num_set);

			return vg;  
		}  
	}
}
