package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.WorkoutTrackerActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseHasTipTable;
import com.synonia.workouttracker.database.TipTable;

public class ProTipsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String KEY_ID_EXERCISE = "id_exercise";
	private static final String KEY_ID_PROGRAMPART = "id_programpart";		
	private String id_exercise = "";
	private String id_programpart = "";
	/**
	 * An empty string means no tip is selected; it is compared with contentEquals, so it is never
	 * set to null here.
	 */
	private String id_selected_tip = "";
	private Activity mActivity;
	private TipsCursorAdapter adapter;
	
	private ProTipsClickListener mCallback;

	/**
	 * The ids travel as fragment arguments, so they are read again in onViewCreated when the
	 * fragment is recreated.
	 */
	public static Fragment newInstance(String id_exercise, String id_programpart) {
	    Bundle bundle = new Bundle();
	    bundle.putString(KEY_ID_EXERCISE, id_exercise);
	    bundle.putString(KEY_ID_PROGRAMPART, id_programpart);
	    ProTipsFragment fragment = new ProTipsFragment();
	    fragment.setArguments(bundle);
	    return fragment;
	}
	
	// The container activity must implement this interface to receive
	// callback events from this fragment.
    public interface ProTipsClickListener {
        public void onProTipsClick(String videoUri, String photoUri);
    }	 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_protips,
				container, false);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	        mCallback = (ProTipsClickListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement ProTipsClickListener");
	    }

	    // The host is also cast to WorkoutTrackerActivity in bindView and in the click handlers,
	    // so it must be that class as well as a ProTipsClickListener, or those casts throw
	    // ClassCastException.
	    mActivity = activity;
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		// Without arguments, both ids stay as empty strings.
		if (args != null) {
			id_exercise = args.getString(KEY_ID_EXERCISE);
			id_programpart = args.getString(KEY_ID_PROGRAMPART);
		}

		// Rows are drawn with no separator between them.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	
		fillData();
		
		registerForContextMenu(getListView());
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}	
	
	private void fillData() {
		
		// Create an empty adapter we will use to display the loaded data. It comes first, because
		// initLoader delivers a loader that already holds data right away.
		adapter = new TipsCursorAdapter(mActivity, null, 0);
		setListAdapter(adapter);
		// Loader id 0 on the activity's LoaderManager; this fragment receives its callbacks, and
		// restartLoader elsewhere uses the same id.
		mActivity.getLoaderManager().initLoader(0, null, this);

	}	

	private class TipsCursorAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public TipsCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Each row of the join cursor only carries tip_id; the name, steps, description and
			// media URIs are read from the tip table with a separate query per bound row.
			String idTip = cursor.getString(
					cursor.getColumnIndex("tip_id"));

			String[] projection = TipTable.TABLE_TIP_COLUMNS;

			String selection = "tip_id = ? ";
			String[] selectionArgs = { idTip };
			String sortOrder = null;

			Cursor cursor1 = mActivity.getContentResolver().query(
					WorkoutContentProvider.CONTENT_URI_TIP,
					projection, selection, selectionArgs,
					sortOrder);

			cursor1.moveToFirst();

			String name = cursor1.getString(cursor1.getColumnIndex("tip_name"));
			String summary = cursor1.getString(cursor1.getColumnIndex("tip_steps"));
			String details = cursor1.getString(cursor1.getColumnIndex("tip_descr"));
			String uriVideo = cursor1.getString(cursor1.getColumnIndex("uri_video"));
			String uriPhoto = cursor1.getString(cursor1.getColumnIndex("uri_photo"));

			// The lookup cursor is closed once the five values are copied out, so nothing below
			// may read from it.
			cursor1.close();

			TextView tipName = (TextView) view.findViewById(R.id.tip_name);
			TextView tipSummary = (TextView) view
					.findViewById(R.id.tip_summary);
			FrameLayout tipPlayerBackGround = (FrameLayout) view.findViewById(R.id.player_tip);
			ImageView tipDetails = (ImageView) view
					.findViewById(R.id.tip_details);
			ImageView tipPlayer = (ImageView) view
					.findViewById(R.id.ic_player_tip);
			
			tipName.setText(name);
			tipSummary.setText(summary);
			tipDetails.setOnClickListener(onClickShowTipsDetails(details));
			// launch the tip video on a row click
			view.setOnClickListener(onClickLaunchVideo(idTip,uriVideo, uriPhoto));

			// Set color of the TextViews depending on the selected row
			if (idTip.contentEquals(id_selected_tip)) {
				// If the selected tip is being displayed
				tipPlayerBackGround.setBackground(getResources().getDrawable(R.drawable.shape_set_circle_transparent_border));
				tipName.setTextColor(getResources().getColor(
						R.color.yellow_lion));
				tipSummary.setTextColor(getResources().getColor(
						R.color.yellow_lion));		
				
				// The play or pause icon of the selected row mirrors the host's VideoView state at
				// bind time; it only changes when the rows are bound again, as after restartLoader
				// in the click handler.
				WorkoutTrackerActivity mWorkoutTrackerActivity = (WorkoutTrackerActivity) mActivity;
				VideoView mVideoView = mWorkoutTrackerActivity.getVideo();
				if ( mVideoView.isPlaying() ) {
					tipPlayer.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_pause_jaune));						
				}
				else {
					tipPlayer.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_play_jaune));						
				}
			} else {
				// If the selected tip is not being displayed
				tipPlayer.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_play));						
				tipPlayerBackGround.setBackground(getResources().getDrawable(R.drawable.shape_set_circle_transparent));
				tipName.setTextColor(getResources().getColor(R.color.white));
				tipSummary
						.setTextColor(getResources().getColor(R.color.white));
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.tip_row, parent, false);
		}


	}

	private OnClickListener onClickShowTipsDetails(final String tipsDetails) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				((WorkoutTrackerActivity)mActivity).showDialogCoach(tipsDetails);
			}
		};
		return mOnClickListener;
	}

	/**
	 * For the selected tip: a different video URI reloads the VideoView, and the same URI toggles
	 * pause and play. For any other tip: the tip is selected and the host is notified.
	 */
	private OnClickListener onClickLaunchVideo(final String idTip, final String videoUri, final String photoUri) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				WorkoutTrackerActivity mWorkoutTrackerActivity = (WorkoutTrackerActivity) mActivity;
				VideoView mVideoView = mWorkoutTrackerActivity.getVideo();
				// Check if the tip is already selected
				if (idTip.contentEquals(id_selected_tip)) {
					// check if we selected the same video file
					if (!videoUri.contentEquals(((WorkoutTrackerActivity) mActivity).getVideoUri())) {
						// If it is a different video file

						// load new video file
						mVideoView.setVideoURI(Uri.parse(videoUri));
						// save the selected tip
						id_selected_tip = idTip;
						mCallback.onProTipsClick(videoUri, photoUri);
					} else {
						// if it is the current video file
						// Then check if the video is playing
						if (mVideoView.isPlaying()) {
							// Then pause it
							mVideoView.pause();
						} else {
							// A finished video reports a position equal to its duration; seeking
							// back to 100 ms lets start() replay it instead of staying at the end.
							if ( mVideoView.getCurrentPosition() == mVideoView.getDuration() ) {
								mVideoView.seekTo(100);								
							}
							mVideoView.start();
						}
					}
				} else {
					// An empty id_selected_tip means no row has been clicked yet in this fragment
					// instance.
					if ( id_selected_tip.contentEquals("")) { 
						// This is the first video played, so the VideoView has never been started
						// Call only once to avoid that the video is paused when played first time
						mVideoView.seekTo(0);
					}
					// If it is a different tip, save it and notify the activity
					id_selected_tip = idTip;
					// Unlike the same-tip branch, no URI is set on the VideoView here; the tip's
					// video and photo URIs go to the host activity.
					mCallback.onProTipsClick(videoUri, photoUri);
				}
				
				// Restart loader to update the tab content
				mActivity.getLoaderManager().restartLoader(0, null, ProTipsFragment.this);
				
			}
		};
		return mOnClickListener;
	}	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		
	}

	/**
	 * id_exercise is read when the loader is created, so it has to be assigned before
	 * restartLoader, as updateExerciseId does.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The required columns we want returned
		String[] projection = ExerciseHasTipTable.TABLE_EXERCISE_HAS_TIP_COLUMNS;

		// Construct the query selection
		String selection = "exercise_id = ? ";
		String[] selectionArgs = { id_exercise };

		// No sort order
		String sortOrder = null;

		CursorLoader cursorLoader = new CursorLoader(mActivity,
				WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP,
				projection, selection, selectionArgs, sortOrder);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		adapter.swapCursor(data);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Re-Query when the data set in ContentProvider change,
		// here set the cursor to null, this take into account that the Provider
		// reset the data
		// before notifying of the change
		adapter.swapCursor(null);

	}

	/**
	 * The list reloads for the new exercise, but id_selected_tip is kept, so a tip with the same
	 * id stays highlighted.
	 */
	public void updateExerciseId(String idExercise) {
		
		id_exercise = idExercise;
		mActivity.getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Returns an empty string until a row has been clicked.
	 */
	public String getIdSelectedTip() {
		return id_selected_tip;
	}
	
}
