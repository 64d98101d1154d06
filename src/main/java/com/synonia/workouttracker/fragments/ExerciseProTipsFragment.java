/*
 * Shows the tips linked to one exercise and lets each row drive the host activity's video player.
 * A CursorLoader fetches the exercise-to-tip links for the current exercise id. The cursor adapter
 * then looks up each tip's name, description and media URIs row by row. Row clicks update the
 * selected tip id and play flag, and the rows read these back when they are rebound. The host
 * activity must implement ExerciseProTipsClickListener and is also cast to ExerciseTrackerActivity
 * for its video view, current video URI and coach dialog.
 */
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.ExerciseTrackerActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseHasTipTable;
import com.synonia.workouttracker.database.TipTable;

public class ExerciseProTipsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Static, so it is shared by every instance of this fragment. newInstance or updateExerciseId
	 * must set it before onCreateLoader reads it to build the query.
	 */
	private static String id_exercise = "";
	/**
	 * Tip id of the row last clicked; bindView compares each row's tip id with it to choose the
	 * highlighted colors and icon.
	 */
	private String id_selected_tip = "";
	/**
	 * True while the selected tip's video is taken to be playing; bindView uses it to pick the
	 * pause or play icon for the selected row. Row clicks and setVideoPlayed set it.
	 */
	private boolean isVideoPlayed = false;  
	/**
	 * Video URI of the last clicked tip, recorded on every click even when playback does not
	 * change, and read back through getSelectedTipUri.
	 */
	private String selectedTipUri = "";
	private ExerciseTipsCursorAdapter adapter;
	
	private ExerciseProTipsClickListener mCallback;
	
    private Activity mActivity;
	
	/**
	 * Implemented by the host activity, which receives a newly chosen tip's video and photo URIs.
	 */
	public interface ExerciseProTipsClickListener {
	    void onExerciseProTipsClick(String videoUri, String photoUri);
	}
	
	/**
	 * Sets the shared static exercise id before returning, so it takes effect for whichever
	 * instance next creates its loader; the id is not put in the fragment's arguments.
	 */
	public static Fragment newInstance(String idExercise) {
		ExerciseProTipsFragment mExerciseProTipsFragment = new ExerciseProTipsFragment();
		id_exercise = idExercise;
		return mExerciseProTipsFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_protips, container, false);
		return v;
	}
	
	/**
	 * Throws a ClassCastException naming the activity if it does not implement the listener. The
	 * activity is kept in mActivity for fillData, the adapter and the click handlers, and the
	 * lifecycle runs this before onViewCreated.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        mCallback = (ExerciseProTipsClickListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement ExerciseProTipsClickListener");
	    }
	    mActivity = activity;
	}
	
	/**
	 * getListView needs the view returned by onCreateView, so dividers are removed and loading
	 * starts here.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	             super.onViewCreated(view, savedInstanceState);
                 this.getListView().setDivider(null);
                 this.getListView().setDividerHeight(0);                
	             fillData();
	             registerForContextMenu(getListView());
	      }

	      @Override
	      public void onActivityCreated(Bundle savedInstanceState) {
	            super.onActivityCreated(savedInstanceState);
	      }
	      
	      private void fillData() { 	      
	      	  
	          // Create an empty adapter we will use to display the loaded data. It comes first,
	          // because initLoader delivers a loader that already holds data right away.
	          adapter = new ExerciseTipsCursorAdapter(mActivity, null, 0);

	          setListAdapter(adapter);
	      	
	      	  // Uses the activity's framework LoaderManager with loader id 0. updateExerciseId and
	      	  // setVideoPlayed restart that same id, which makes onCreateLoader run again.
	      	  mActivity.getLoaderManager().initLoader(0, null, this);
	      }
	      
	    /**
	     * Each cursor row is a link from the exercise to one tip; the tip's own fields are fetched
	     * separately while binding.
	     */
	    private class ExerciseTipsCursorAdapter extends CursorAdapter  {
	              
	              private LayoutInflater mInflater;
	          	
	          	  public ExerciseTipsCursorAdapter(Context context, Cursor c, int flags) {
	          		  super(context, c, flags);
	          		  mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              }
	              
	          	@Override
	          	  public View newView(Context context, Cursor cursor, ViewGroup parent) {
	                  return mInflater.inflate(R.layout.row_tips_exercisetracker, parent, false);
	              }

	              
	              /**
	               * Runs for every row each time it is bound, so it issues one tip query per row
	               * whenever the list is redrawn or the data set changes.
	               */
	              @Override
	              public void bindView(View view, Context context, final Cursor cursor) {
	                           String idTip = cursor.getString(cursor.getColumnIndex("tip_id"));
	                           
	                           String[] tipProjection = TipTable.TABLE_TIP_COLUMNS;
	                           String tipSelection = "tip_id = ? ";	                           
	                           String[] tipSelectionArgs = new String[]{
	                        		   								idTip
	                           									  };
	                           String tipSortOrder = null;

	                           Cursor tipCursor = mActivity.getContentResolver().query( WorkoutContentProvider.CONTENT_URI_TIP, 
	      	                       tipProjection, 
	      	                       tipSelection, 
	      	                       tipSelectionArgs, 
	      	                       tipSortOrder
	      	                    );
	          	              // Expects the tip query to return at least one row; values are read
	          	              // from the first row and the cursor is closed before any view is
	          	              // touched.
	          	              tipCursor.moveToFirst();
	                          String name = tipCursor.getString(tipCursor.getColumnIndex("tip_name"));
	                          final String details = tipCursor.getString(tipCursor.getColumnIndex("tip_descr"));
	                          final String uriVideo = tipCursor.getString(tipCursor.getColumnIndex("uri_video"));
	                          final String uriPhoto = tipCursor.getString(tipCursor.getColumnIndex("uri_photo"));
	                          final String uriIcon = tipCursor.getString(tipCursor.getColumnIndex("uri_icon"));
	                          
	                          tipCursor.close();
	                          
	                          TextView tipName = (TextView) view.findViewById(R.id.tip_name);
	                          ImageView tipPlayer = (ImageView) view.findViewById(R.id.ic_player);
	                          final ImageView tipIcon = (ImageView) view.findViewById(R.id.ic_tip);
	                          TextView tipNoIcon = (TextView) view.findViewById(R.id.ic_tip_perso);

	                          tipName.setText(name);
	                          
	                          // An empty icon URI shows the tip's initials instead of an image,
	                          // e.g. a tip named "grip the bar" shows "GTB".
	                          if (uriIcon.contentEquals("")) {
	                        	  tipIcon.setVisibility(View.GONE);
	                        	  tipNoIcon.setVisibility(View.VISIBLE);
	                        	  tipNoIcon.setText(getFirstLetterAsUpperCase(name));
	                          }
	                          else {
	                        	  tipIcon.setVisibility(View.VISIBLE);
	                        	  tipNoIcon.setVisibility(View.GONE);
	                        	  tipIcon.setImageURI(Uri.parse(uriIcon));
	                          }
	                          
	                          // The listener captures this row's id and URIs, so a recycled row
	                          // view gets a fresh listener on every bind.
	                          view.setOnClickListener(onClickLaunchVideo(idTip, uriVideo, uriPhoto));
	                          
	                          ImageView tipInfo = (ImageView) view.findViewById(R.id.ic_info);

	                          // The info icon and its surrounding frame both open the coach dialog
	                          // with the tip description, so a tap on either shows the same text.
	                          tipInfo.setOnClickListener(
									  new View.OnClickListener() {
										@Override
										public void onClick(View v) {
						    				((ExerciseTrackerActivity)mActivity).showDialogCoach(details);
										}
									  }	                          
	                          );
	                          
	                          FrameLayout ic_info_layout = (FrameLayout) view.findViewById(R.id.ic_info_layout);
	                          
	                          ic_info_layout.setOnClickListener(
										  new View.OnClickListener() {
											@Override
											public void onClick(View v) {
							    				((ExerciseTrackerActivity)mActivity).showDialogCoach(details);
											}
										  }	                          
	                          );
	                          
	                          // Highlighting depends on state held in this fragment rather than in
	                          // the cursor, so a change to id_selected_tip or isVideoPlayed shows
	                          // only after the rows are rebound.
	                          if (idTip.contentEquals(id_selected_tip)) { 
	                        	  tipName.setTextColor(getResources().getColor(R.color.yellow_lion));
	                        	  
	                        	  // Pause appears only for the selected tip while isVideoPlayed is
	                        	  // true and its video URI contains the app's package name; any
	                        	  // other selected tip shows the yellow play icon. The selected
	                        	  // row also pushes its description to the activity.
	                        	  if (isVideoPlayed && uriVideo.contains("com.synonia.workouttracker")) tipPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_jaune));
	                        	  else tipPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_jaune));
	                        	  ((ExerciseTrackerActivity)mActivity).setTipDetails(details);
	                          }
	                          else {
		                          tipName.setTextColor(getResources().getColor(R.color.white));
	                        	  tipPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
	                          }

	                  }
	             }
	        
	        /**
	         * Builds up to three uppercase initials from space-separated words. For example, "keep
	         * your back straight" splits into four words, is capped at three and gives "KYB".
	         */
	        private String getFirstLetterAsUpperCase(String stringResource) {
	        	
	      	   	String[] stringTabToUpperCase = stringResource.split( " " );

	      	   	int numberOfInitial = stringTabToUpperCase.length;
	      	   	
	      		if (numberOfInitial > 3) numberOfInitial = 3; 
	      		
	     		char[] lettersStringArray = new char[numberOfInitial];

	      		for (int counter= 0; counter < numberOfInitial; counter ++){
	      			String str = stringTabToUpperCase[counter];
	      			char[] stringArray = str.trim().toCharArray();
	      			// A word that is empty after trimming, as from two spaces in a row, is
	      			// skipped, and its slot in the array keeps the default char value.
	      			if (stringArray.length == 0) continue; 
	      			lettersStringArray[counter] = Character.toUpperCase(stringArray[0]);
	      		}
	      		String firstLetters = new String(lettersStringArray);
	     		
	      	  return firstLetters;
	      	}
	        
	        /**
	         * Clicking the selected tip whose video the activity already holds toggles play and
	         * pause, then redraws the rows. Clicking the selected tip while the activity holds
	         * another video loads this one and notifies the activity. Clicking a different tip
	         * selects it and notifies the activity without touching the video view here.
	         */
	        private View.OnClickListener onClickLaunchVideo(final String idTip, final String uriVideo, final String uriPhoto){
	      	  View.OnClickListener mOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					selectedTipUri = uriVideo;
					
					ExerciseTrackerActivity mExerciseTrackerActivity = (ExerciseTrackerActivity)mActivity;
					VideoView mVideoView = mExerciseTrackerActivity.getVideo();
					
					if (idTip.contentEquals(id_selected_tip)) {

						if (uriVideo.contentEquals(((ExerciseTrackerActivity)mActivity).getVideoUri())) {
						
							// isVideoPlayed is set to the state after the toggle, so the redraw in
							// reloadTipList shows pause while playing and play while paused.
							if (mVideoView.isPlaying()) { 
								isVideoPlayed = false;
								mVideoView.pause();
							}
							else {
								isVideoPlayed = true;
								mVideoView.start();
							}
						
							reloadTipList();
						}
						else {
							
							mVideoView.setVideoURI(Uri.parse(uriVideo));
							id_selected_tip = idTip;
							isVideoPlayed = true;
							
							mCallback.onExerciseProTipsClick(uriVideo, uriPhoto);
				        }
					}
					else {
						
						// Marks the new tip as playing before notifying the activity; the rows
						// keep their old look until they are next rebound.
						isVideoPlayed = true; 
						id_selected_tip = idTip;
						
						mCallback.onExerciseProTipsClick(uriVideo, uriPhoto);
					}
				}
	      	};
	  	return mOnClickListener;
	  }
	        
	    /**
	     * Row clicks are handled by the listener set on each row in bindView; this override only
	     * passes the call through.
	     */
	    @Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	             super.onListItemClick(l, v, position, id); 
	    }
	        
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The one argument is the current static exercise id.
			String[] projection = ExerciseHasTipTable.TABLE_EXERCISE_HAS_TIP_COLUMNS;
			String selection = "exercise_id = ? ";
			String[] selectionArgs = new String[]{ id_exercise
					                             };
			String sortOrder = null;
			
			CursorLoader cursorLoader = new CursorLoader(
					mActivity, 
					WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, 
					projection, 
					selection, 
					selectionArgs, 
					sortOrder
				);
	      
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
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed.  We need to make sure we are no
            // longer using it.
			adapter.swapCursor(null);
		}
		
		/**
		 * Replaces the shared exercise id and restarts loader 0, so onCreateLoader queries the new
		 * exercise's links and onLoadFinished swaps the result into the adapter.
		 */
		public void updateExerciseId(String idExercise) {
			id_exercise = idExercise;
			mActivity.getLoaderManager().restartLoader(0, null, this);
		}
		
		public String getIdSelectedTip() { return id_selected_tip; }

		/**
		 * Unlike reloadTipList, this refreshes by restarting the loader, which reruns the link
		 * query and then rebinds every row with the new play state.
		 */
		public void setVideoPlayed(boolean isPlayed) {
			isVideoPlayed = isPlayed;
			mActivity.getLoaderManager().restartLoader(0, null, this);
		}
		
		/**
		 * Returns the video URI of the last clicked tip, or the initial empty string if no row has
		 * been clicked.
		 */
		public String getSelectedTipUri() {
			return selectedTipUri;
		}
		
		/**
		 * Rebinds the rows from the current cursor without querying the links again, so the
		 * highlight and play icons follow the current selection state.
		 */
		public void reloadTipList() {
			((BaseAdapter)this.getListView().getAdapter()).notifyDataSetChanged();
		}
	  
}
