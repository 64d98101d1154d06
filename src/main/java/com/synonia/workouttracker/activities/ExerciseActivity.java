/*
 * Shows one exercise with its photo, its coach text and a list of tips, lets the user open a tip
 * to see its summary and looping video, and hands the exercise to AddExerciseActivity to add it to
 * a workout. onCreate reads the exercise from the launching intent, queries its photo, and starts
 * a loader over the exercise-tip link rows, which TipsCursorAdapter fills in by querying each tip.
 * The field id_selectedTip ("0" for none) decides which view is shown, which row is highlighted
 * and which text the coach dialog displays, and tip clicks restart the loader to redraw the
 * highlight. Photos and videos missing on the device are fetched over FTP by AsyncTasks through
 * the shared mFTPClient when online, after which the stored URIs in the exercise and tip tables
 * are rewritten to the local file path. Counts of coach-dialog openings and video taps are added
 * to totals in the default SharedPreferences when the activity finishes through back, home or a
 * completed add.
 */
package com.synonia.workouttracker.activities;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseHasTipTable;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.TipTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.dialogs.DialogCoachLoadingVideo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Acts as its own loader callback for loader id 0, which always queries the tip links of
 * id_exercise.
 */
public class ExerciseActivity extends ListActivity  implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Intent extra keys read in initExerciseData; ID_EXERCISE and NAME_EXERCISE are also passed on
	 * to AddExerciseActivity.
	 */
	public static final String ID_EXERCISE="id_exercise";
	public static final String NAME_EXERCISE="name_exercise"; 
	public static final String DESCR_EXERCISE="descr_exercise";
	public static final String MUSCLE_TARGETED="muscle_targeted";
	public static final String ANGLE_TARGETED="angle_targeted";
	public static final String LAST_UNLOCKED_PROGRAMPART = "2"; 
	/**
	 * Result code returned to the caller after the exercise has been added to a workout, distinct
	 * from the RESULT_OK sent on a plain exit.
	 */
	public static final int RESULT_CODE_ADD_EXERCISE = 2015;
	private TipsCursorAdapter adapter;
	private String id_exercise, name_exercise, descr_exercise;
	private VideoView mVideoView;
	/**
	 * Counters for this visit only: coach dialog openings and video play taps, added to the stored
	 * totals by updateLocalAnalytics.
	 */
	private long incrementationCoachTips = 0;
	private long incrementationVideoTips = 0;
	/**
	 * Id of the tip currently shown; the string "0" means the exercise itself is shown, and back,
	 * the coach dialog and row highlighting all test against it.
	 */
	private String id_selectedTip = "0";
	/**
	 * Description of the selected tip, shown by the coach dialog instead of descr_exercise while a
	 * tip is selected.
	 */
	private String details_selectedTip = "";
	/**
	 * Options menu captured in onCreateOptionsMenu; item 0 is the coach icon that turns yellow
	 * while a coach dialog is open, so showDialogCoach relies on the menu having been created
	 * first.
	 */
	private Menu menu;
	/**
	 * Stored photo URI of the exercise, kept so that leaving a tip with back can restore the
	 * exercise photo.
	 */
	private String photoExerciseUri;
	/**
	 * Video position in milliseconds used by prepareVideo's seekTo; starts at 10 and is
	 * overwritten with the current position on every onPause, so a video prepared again resumes
	 * where it stopped.
	 */
	private int videoPlayTime = 10;
	
	public static final int REQUEST_CODE_ADD_EXERCISE_TO_WORKOUT = 0;
	/**
	 * Shared FTP connection, replaced by connectToFTPServer and reused by every download task
	 * while it reports itself connected.
	 */
	public FTPClient mFTPClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Order matters: initExerciseData sets id_exercise, which setPhotoExercise and the loader
		// query use, and initVideoView must set mVideoView before setPhotoExercise's image path
		// hides it.
		initExerciseData();
		initVideoView();
		setPhotoExercise();
		initListView();
		setClickListeners();
		
	}
	@SuppressLint("DefaultLocale")
	private void initExerciseData() {
		String muscle_targeted = "";
		String angle_targeted = "";
		// Without extras the fields stay null and the path line shows only the separators.
		Bundle extras = getIntent().getExtras();		
    	if (extras != null) {
    		id_exercise = extras.getString(ID_EXERCISE);
    		// The name is shown all upper case and the muscle and angle all lower case, e.g.
    		// muscle "Chest" and angle "Upper" give the path "chest > upper >".
    		name_exercise = lowerCaseToUpperCase(extras.getString(NAME_EXERCISE));
    		descr_exercise = extras.getString(DESCR_EXERCISE);
    		muscle_targeted = upperCaseToLowerCase(extras.getString(MUSCLE_TARGETED));
    		angle_targeted = upperCaseToLowerCase(extras.getString(ANGLE_TARGETED));
    	}
	    setTitle(name_exercise);
	    ((TextView) findViewById(R.id.path_exercise)).setText(muscle_targeted+" > "+angle_targeted+" >");
	    ((TextView) findViewById(R.id.text_center)).setText(name_exercise);
    	((LinearLayout) findViewById(R.id.tips_detail)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.tips_detail_ic)).setVisibility(View.GONE);
		
	}

	private void initVideoView() {
		mVideoView = (VideoView) findViewById(R.id.tip_video);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    @Override
		    public void onPrepared(MediaPlayer mp) {
		    	// Looping is set once the player is prepared, so every tip video repeats until
		    	// paused or the view changes.
		    	mp.setLooping(true);
		    }
		});
	}
	private void setPhotoExercise() {
		String[] projection = ExerciseTable.TABLE_EXERCISE_COLUMNS;
	    String selection = "exercise_id = ? ";
	    String[] selectionArgs = { id_exercise };
	    String sortOrder = null;
		// Reads the exercise row for id_exercise and keeps only its photo URI, taken from the
		// first matching row.
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		photoExerciseUri = cursor.getString(cursor.getColumnIndex("uri_photo_exercise"));
		cursor.close();
		displayExerciseImage(photoExerciseUri);
	}
	private void initListView() {
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		fillData();
		registerForContextMenu(getListView());
	}
	
	private void fillData() {

	    // Loader 0 runs onCreateLoader's query in the background; the adapter starts with no
	    // cursor and receives the tip rows in onLoadFinished.
	    getLoaderManager().initLoader(0, null, this);
	    adapter = new TipsCursorAdapter(this, null,0);
	    setListAdapter(adapter);
	  }
	
	private void setClickListeners() {
		
		// The info icon and the coach text both open the coach dialog, and both start-workout
		// views lead to the same add flow.
		ImageView icInfoCoach = (ImageView) findViewById(R.id.ic_info_coach_word);
	    icInfoCoach.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					showDialogCoach();
				   }
		});
	    TextView coachWord = (TextView) findViewById(R.id.coach_word_text);
	    coachWord.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showDialogCoach();
		   }
	    });
	    TextView startWorkout = (TextView) findViewById(R.id.text_start_workout);
	    startWorkout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				addExerciseToWorkout();
		   }
	    });
	    LinearLayout startWorkoutLayout = (LinearLayout) findViewById(R.id.start_workout_layout);
	    startWorkoutLayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				addExerciseToWorkout();
		   }
	    });
	}
	
	private void addExerciseToWorkout(){
		Intent intentToAddExerciseActivity = new Intent(ExerciseActivity.this, AddExerciseActivity.class);
		intentToAddExerciseActivity.putExtra(ID_EXERCISE, id_exercise);
		intentToAddExerciseActivity.putExtra(NAME_EXERCISE, name_exercise);
		// The reply comes back to onActivityResult under REQUEST_CODE_ADD_EXERCISE_TO_WORKOUT.
		startActivityForResult(intentToAddExerciseActivity, REQUEST_CODE_ADD_EXERCISE_TO_WORKOUT);
	}
	
	private void displayExerciseImage(String imageUri) {
		// Two stages: a file already at the stored path is shown at once; otherwise a placeholder
		// is shown and downloadImage looks for a copy under the app files directory or fetches
		// one.
		File imageFile = new File(imageUri);
		
		if(imageFile.exists()) { // If the image is present locally > display it.

			displayLocalImage(imageUri);
		} else {
			
			getResizedExerciseImageView().setImageResource(R.drawable.photo_no_photo_downloaded);
			downloadImage(imageUri);
		}
		
	}



	private void downloadImage(String imageUri) {
		// The local path is the files directory plus the stored URI with its first seven
		// characters removed; updateDatabaseUri and AsyncDownloadImageFromServer.onPostExecute
		// derive it the same way, so the path displayed matches the path written to the database.
		String localFilename = imageUri.substring(7);
		String localUri = getApplicationContext().getFilesDir().getPath() + localFilename;
		File imageFile = new File(localUri);
		// A copy found here means an earlier download finished but the database still holds the
		// old URI, so it is rewritten in the background.
		if(imageFile.exists()) { // If the image is present on the phone just display it and update Database Uri
			displayLocalImage(localUri);
			new AsyncImageUriUpdate().execute(imageUri);
		} else if (isOnline()) { //Else start asyncDownload when online
			new AsyncDownloadImageFromServer().execute(imageUri);
		}
		
	}
	/**
	 * Besides returning the image view, switches the upper area from video to photo and sets the
	 * view height to keep the photo's 595 by 336 proportions at the full screen width.
	 */
	private ImageView getResizedExerciseImageView() {
		ImageView photoImageView = (ImageView) findViewById( R.id.image_tip);
		mVideoView.setVisibility(View.GONE);
		photoImageView.setVisibility(View.VISIBLE);
		final int ORIGINAL_PHOTO_WIDTH_PX = 595;
		final int ORIGINAL_PHOTO_HEIGHT_PX = 336;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int actual_photo_width_px = width;
		// The product and division are done in int arithmetic, so the height is already truncated
		// before Math.floor sees it; a 1080 px wide screen gives 1080*336/595 = 609.
		int new_photo_height_px = (int)Math.floor(actual_photo_width_px*ORIGINAL_PHOTO_HEIGHT_PX/ORIGINAL_PHOTO_WIDTH_PX);
		FrameLayout.LayoutParams photoParam = (FrameLayout.LayoutParams) photoImageView.getLayoutParams();
		photoParam.height=new_photo_height_px;
		photoImageView.setLayoutParams(photoParam);
		return photoImageView;
	}
	
	private void displayLocalImage(String localUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		final int ORIGINAL_PHOTO_WIDTH_PX = 595;
		final int ORIGINAL_PHOTO_HEIGHT_PX = 336;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int actual_photo_width_px = width;
		int new_photo_height_px = (int)Math.floor(actual_photo_width_px*ORIGINAL_PHOTO_HEIGHT_PX/ORIGINAL_PHOTO_WIDTH_PX);
		// The decoded file is scaled to the same width and height that getResizedExerciseImageView
		// gives the view, with filtering off.
		Bitmap imageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(localUri, options), actual_photo_width_px, new_photo_height_px, false);
		getResizedExerciseImageView().setImageBitmap(imageBitmap);
	}
	
	@SuppressWarnings("unused")
	private boolean connectToFTPServer() {
		String userName = "FTP_USER";
		String passWord = "FTP_PASSWORD";
		String ftpServer = "ftp.server.example";
		int port = 21;
		boolean status = false;
		try {
            mFTPClient = new FTPClient();
            mFTPClient.connect(ftpServer, port);         

            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                status = mFTPClient.login(userName, passWord);
                // Binary mode keeps image and video bytes unchanged in transfer, and passive mode
                // has the client open the data connection.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();  
                if(status){
                	Log.d("Connecting FTP", "Connection succeeded");
                } else {
                	Log.e("Connecting FTP", "Connection failed");
                }
                return status;
            }

        } catch (Exception e) {
           Log.e("Error Connecting FTP", "" + e);
        }
		return false;
	}
	@SuppressWarnings("unused")
	private boolean downloadImageFromServer(String uriImage) {
		// Fetches the file named by the whole stored URI into the files directory under that URI
		// minus its first eight characters; returns false without trying when not connected.
		if(mFTPClient.isConnected()){
	        boolean success = false;
	        String serverFilePath = uriImage; 
	        String localFilename = serverFilePath.substring(8);
		    File photoFile = new File(getApplicationContext().getFilesDir(), localFilename);
		    OutputStream outputStream = null;
	        try { 
	            outputStream = new BufferedOutputStream(new FileOutputStream(photoFile)); 
	            success = mFTPClient.retrieveFile(serverFilePath, outputStream);
	        } catch (Exception e) {
	            Log.e("Error: ",e.getMessage());
	        } finally{ 
	            try { 
	                if (outputStream != null) { 
	                    outputStream.close(); 
	                } 
	            } catch (Exception e) { 
	                Log.e("Error: ",e.getMessage());   
	                success = false;
	            } 
	        }
	        // A failed transfer or close deletes the partial file so a later exists() check cannot
	        // take it for a complete download.
	        if(!success){
	            photoFile.delete();
	        }
	    return success && photoFile.exists();
		}
		return false;	
	}
	@SuppressWarnings("unused")
	private void updateDatabaseUri(String uriToUpdate) {
		String localFilename = uriToUpdate.substring(7);
		String updatedUri = getApplicationContext().getFilesDir().getPath() + localFilename;
		ContentValues values_exercise = new ContentValues();
		values_exercise.put("uri_photo_exercise", updatedUri);
		String selection1 = "uri_photo_exercise = ?";	    
		String[] selectionArgs1 = { uriToUpdate };
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_EXERCISE, values_exercise,selection1,selectionArgs1);
		
		ContentValues values_tips = new ContentValues();
		values_tips.put("uri_photo", updatedUri);
		String selection2 = "uri_photo = ?";	    
		String[] selectionArgs2 = { uriToUpdate };
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_TIP, values_tips,selection2,selectionArgs2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from AddExerciseActivity closes this screen: analytics are saved and
		// the caller receives RESULT_CODE_ADD_EXERCISE with the launching intent. Any other result
		// leaves the user here.
		switch(requestCode){
			case REQUEST_CODE_ADD_EXERCISE_TO_WORKOUT:
				if(resultCode==RESULT_OK){
					updateLocalAnalytics();
					Intent intent = getIntent();
					setResult(RESULT_CODE_ADD_EXERCISE,intent);
					finish();
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back has two levels: with a tip selected it returns to the exercise view and clears the
		// selection; with none it saves analytics and finishes with RESULT_OK.
		if(id_selectedTip.contentEquals("0")){
			updateLocalAnalytics();
			Intent intent = getIntent();
			setResult(RESULT_OK,intent);
			finish();
		} else {
			id_selectedTip = "0";
			if(mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			displayExerciseImage(photoExerciseUri);
			displayExerciseDetails();
			((TextView)findViewById( R.id.text_center)).setText(name_exercise);
			// Restarting the loader rebinds every row so the old tip loses its highlight.
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	/**
	 * Restores the exercise view: text, path and coach panel visible, tip detail panels hidden;
	 * the reverse of displayTipsDetails.
	 */
	private void displayExerciseDetails() {
		((RelativeLayout)findViewById( R.id.text_exercise)).setVisibility(View.VISIBLE); 
		((FrameLayout)findViewById( R.id.cache_laout)).setVisibility(View.VISIBLE); 
		((TextView) findViewById(R.id.path_exercise)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.coach_word)).setVisibility(View.VISIBLE);
		((TextView)findViewById( R.id.text_center)).setVisibility(View.VISIBLE); 
		((LinearLayout) findViewById(R.id.tips_detail)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.tips_detail_ic)).setVisibility(View.GONE);
	}
	
	private void prepareVideo(String videoUri) {
		// Hides the text and detail panels, loads the video and seeks to videoPlayTime; a null URI
		// leaves everything unchanged, and callers start playback themselves.
		if(videoUri!=null){
			((RelativeLayout)findViewById( R.id.text_exercise)).setVisibility(View.INVISIBLE); 
			((FrameLayout)findViewById( R.id.cache_laout)).setVisibility(View.GONE); ;
			((LinearLayout) findViewById(R.id.tips_detail_ic)).setVisibility(View.GONE);
			mVideoView.setVideoURI(Uri.parse(videoUri));
			mVideoView.seekTo(videoPlayTime);
			
		}
	}
	@Override
	protected void onPause() {
		// Saving the position here is what lets prepareVideo resume at the same point next time.
		videoPlayTime = mVideoView.getCurrentPosition();
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coach_menu, menu);
		this.menu = menu;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch(item.getItemId())
		{
			// Up navigation ends the activity the same way as back with no tip selected, even
			// while a tip is shown.
			case android.R.id.home: 
				updateLocalAnalytics();
				Intent intent = getIntent();
				setResult(RESULT_OK,intent);
				finish();
				returnValue = true;
			    break;
			case R.id.menu_coach:
				showDialogCoach();
				returnValue = true;
				break;
				
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	
	/**
	 * Counts the opening, shows the coach text for the selected tip or for the exercise, and marks
	 * menu item 0 yellow until the dialog is dismissed.
	 */
	private void showDialogCoach(){
		incrementationCoachTips++;
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		String textCoach = descr_exercise;
		if(!id_selectedTip.contentEquals("0")){
			textCoach = details_selectedTip; 
		}
		final DialogCoach dialogCoach = new DialogCoach(this, textCoach);
		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener(){					
			public void onDismiss(DialogInterface dialog){
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
			}      
		});
		Window window = dialogCoach.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The dialog floats at the top right, inset by 4.5% of the width and 9% of the height,
		// without dimming the screen behind it.
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.horizontalMargin = (float) 0.045;
		wlp.verticalMargin = (float) 0.09;
		window.setAttributes(wlp);
		dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoach.show();
	}
	
	/**
	 * Builds a row click handler that captures the tip's values read in bindView, so a click needs
	 * no further query.
	 */
	private OnClickListener onClickTips(
			final String idTip, 
			final String selectedVideoUri,
			final String selectedPhotoUri,
			final String name, 
			final String details, 
			final String summary) {

		OnClickListener mOnClickListener = new OnClickListener() {
	        public void onClick(final View v) {
	        	// Clicking the already selected tip skips the redraw, but the loader is still
	        	// restarted below.
	        	if(!id_selectedTip.contentEquals(idTip)){
	        		id_selectedTip = idTip ;
	        		displayExerciseImage(selectedPhotoUri);
	        		if(mVideoView.isPlaying()) {
	    				mVideoView.pause();
	    			}
	        		displayTipsDetails();
	        		// details_selectedTip has to be set for the info icon's coach dialog to show
	        		// this tip's text.
	        		details_selectedTip=details;
	        		((TextView)findViewById( R.id.text_center)).setText(name);
	        		((TextView)findViewById( R.id.text_tips_details)).setText(summary);
	        		((ImageView)findViewById( R.id.ic_play_tip_details)).setOnClickListener(onClickLaunchVideo(idTip,selectedVideoUri,selectedPhotoUri));
	        		ImageView icInfoTipDetails = (ImageView)findViewById(R.id.ic_info_tip_details);
	        		icInfoTipDetails.setOnClickListener(new OnClickListener(){
	    				public void onClick(View v) {
	    					showDialogCoach();
	    			   }
	    			});
	        	}
	        	// Restarting the loader rebinds all rows so the newly selected tip turns yellow.
	        	getLoaderManager().restartLoader(0, null, ExerciseActivity.this);
	        }
	    };
	    return mOnClickListener;
	}
	/**
	 * Shows the tip panels and hides the exercise path and coach text.
	 */
	private void displayTipsDetails() {
		((RelativeLayout)findViewById( R.id.text_exercise)).setVisibility(View.VISIBLE); 
		((FrameLayout)findViewById( R.id.cache_laout)).setVisibility(View.VISIBLE); 
		((TextView) findViewById(R.id.path_exercise)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.coach_word)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.tips_detail)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.tips_detail_ic)).setVisibility(View.VISIBLE);
		((TextView)findViewById( R.id.text_center)).setVisibility(View.VISIBLE);  
	}

	/**
	 * Plays the tip video at once if the stored URI already names an existing file; otherwise the
	 * photo is shown, the upper frame's toggle is removed and downloadVideo finds a local copy or
	 * fetches one.
	 */
	private OnClickListener onClickLaunchVideo(final String idTip, final String selectedVideoUri, final String selectedPhotoUri){
		OnClickListener mOnClickListener = new OnClickListener(){
			public void onClick(View v) {
				// Counted on every tap, whether the video plays at once or has to be downloaded.
				incrementationVideoTips++;	
				hideAllDetails();
				if(isVideoDownloaded(selectedVideoUri)){
					startVideo(selectedVideoUri);
				} else {
					((FrameLayout)findViewById(R.id.framelayout_upper)).setOnClickListener(null);
					displayExerciseImage(selectedPhotoUri);
					downloadVideo(selectedVideoUri);
				}
        		getLoaderManager().restartLoader(0, null, ExerciseActivity.this);
			}
		};
		return mOnClickListener;
	}
	
	/**
	 * Swaps the photo for the video, prepares and starts it, and makes a tap on the upper frame
	 * toggle pause and play.
	 */
	private void startVideo(String videoUri) {
		( (ImageView) findViewById( R.id.image_tip)).setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		prepareVideo(videoUri);
		mVideoView.start();
		((FrameLayout)findViewById(R.id.framelayout_upper)).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				playOrPauseVideo();
		   }
    });
	}
	/**
	 * An empty URI means the tip has no video and only a toast is shown. Otherwise the
	 * seven-character local-path rule of downloadImage applies: a found copy plays at once while
	 * the database URI is updated in the background, and a missing one is fetched only when
	 * online.
	 */
	private void downloadVideo(String videoUri) {
		if(videoUri.contentEquals("")){
			Toast.makeText(getApplicationContext(), getString(R.string.video_not_ready), Toast.LENGTH_SHORT).show();
		} else {
			String localFilename = videoUri.substring(7);
			String localUri = getApplicationContext().getFilesDir().getPath() + localFilename;
			File videoFile = new File(localUri);
			if(videoFile.exists()) { // The video is present on the phone memory
				startVideo(localUri);
				new AsyncUpdateVideoUriDatabase().execute(videoUri);
			} else {
				if (isOnline() ) {
		    		new AsyncDownloadVideoFromServer().execute(videoUri);    
		    	}
			}
		}
	}
	/**
	 * Clears the text overlays from the upper area so the video or photo is seen alone.
	 */
	private void hideAllDetails() {
			((RelativeLayout)findViewById( R.id.text_exercise)).setVisibility(View.GONE); 
			((FrameLayout)findViewById( R.id.cache_laout)).setVisibility(View.GONE); 
			((LinearLayout) findViewById(R.id.tips_detail_ic)).setVisibility(View.GONE);	
	}
	/**
	 * Treats the stored URI as a file path; this is true once updateLocalVideoUri has rewritten it
	 * to the local copy.
	 */
	private boolean isVideoDownloaded(String videoUri) {
		 File videoFile = new File(videoUri);
		 return videoFile.exists();
	}
	/**
	 * Pausing shows the tip details, removes the frame's tap handler and moves the resume action
	 * onto the play icon; resuming hides the panels and puts the toggle back on the frame.
	 */
	private void playOrPauseVideo() {
		if(mVideoView.isPlaying()) {
			((FrameLayout)findViewById(R.id.framelayout_upper)).setOnClickListener(null);
			mVideoView.pause();
			displayTipsDetails();
			((ImageView)findViewById( R.id.ic_play_tip_details)).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					playOrPauseVideo();
			   }
			});
		} else {
			((RelativeLayout)findViewById( R.id.text_exercise)).setVisibility(View.GONE); 
			((FrameLayout)findViewById( R.id.cache_laout)).setVisibility(View.GONE); 
			((LinearLayout) findViewById(R.id.tips_detail_ic)).setVisibility(View.GONE);
			mVideoView.start();
			((FrameLayout)findViewById(R.id.framelayout_upper)).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					playOrPauseVideo();
			   }
			});
		}
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = ExerciseHasTipTable.TABLE_EXERCISE_HAS_TIP_COLUMNS;
	    String selection = "exercise_id = ? ";
	    String[] selectionArgs = { id_exercise };
	    String sortOrder = null;

	    CursorLoader cursorLoader = new CursorLoader(this, WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, projection, selection, selectionArgs, sortOrder);
	    return cursorLoader;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor leaves the old cursor open, so the loader stays the one that closes it.
		adapter.swapCursor(data);
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor when the loader is reset so the adapter holds no closed cursor.
		adapter.swapCursor(null);		
	}
	
	/**
	 * Writes the server file named by the full URI into the files directory under the URI minus
	 * its first eight characters. The passed stream is replaced by a new file stream and closed in
	 * finally; on failure the partial file is deleted, and the result is true only when the
	 * transfer succeeded and the file exists.
	 */
	private boolean downloadVideoFromServer(String videoUri, OutputStream outputStream) { 
	    boolean success = false;
	    String serverFilePath = videoUri; 
	    String localFilename = serverFilePath.substring(8);
	    File videoFile = new File(getApplicationContext().getFilesDir(), localFilename);
	    try { 
	        outputStream = new BufferedOutputStream(new FileOutputStream(videoFile)); 
	        success = mFTPClient.retrieveFile(serverFilePath, outputStream);
	    } catch (Exception e) {
            Log.e("Error: ",e.getMessage()); 
	    } finally{ 
	        try { 
	            if (outputStream != null) { 
	                outputStream.close(); 
	            }  
	        } catch (Exception e ) { 
	        	Log.e("Error: ",e.getMessage()); 
	        	success = false;
	        } 
	    }
	    if(!success){
	        videoFile.delete();
	    }
	    return success && videoFile.exists(); 
	} 
	/**
	 * Rewrites uri_video from the old value to the local path in both the tip and exercise tables,
	 * so isVideoDownloaded is true for that tip next time.
	 */
	private void updateLocalVideoUri(String uriToUpdate) {
		String localFilename = uriToUpdate.substring(7);
		String updatedUri = getApplicationContext().getFilesDir().getPath() + localFilename;
		
		ContentValues values_tip = new ContentValues();
		values_tip.put("uri_video", updatedUri);
		String selection1 = "uri_video = ?";	    
		String[] selectionArgs1 = { uriToUpdate };
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_TIP, values_tip,selection1,selectionArgs1);
		
		ContentValues values_exercise = new ContentValues();
		values_exercise.put("uri_video", updatedUri);
		String selection2 = "uri_video = ?";	    
		String[] selectionArgs2 = { uriToUpdate };
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_EXERCISE, values_exercise,selection2,selectionArgs2);
	}
	
	/**
	 * True when an active network is connected or connecting; it does not test whether the FTP
	 * server is reachable.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	@SuppressLint("DefaultLocale")
	private String getFirstLetterAsUpperCase(String stringResource){
		String[] words = stringResource.split(" ");
		int numberOfInitial = words.length;
		if(numberOfInitial > 3){
			numberOfInitial = 3;
		}
		char[] lettersStringArray = new char[numberOfInitial];
		for(int i = 0 ; i < numberOfInitial ; i++){
			String word = words[i];
			char[] stringArray = word.trim().toCharArray();
			if(stringArray.length == 0){
				//do nothing
			} else {
				lettersStringArray[i] = Character.toUpperCase(stringArray[0]);
			}
		}
		String firstLetters = new String(lettersStringArray);
		return firstLetters;
	}
	/**
	 * Upper-cases each lower-case char one at a time and keeps every other char as it is.
	 */
	private String lowerCaseToUpperCase(String inputString) {
		StringBuilder sb = new StringBuilder(inputString);
		for(int index = 0; index < sb.length(); index++) {
		    char c = sb.charAt(index);
		    if(Character.isLowerCase(c)){
		    	sb.setCharAt(index, Character.toUpperCase(c));
		    }
		}
		return sb.toString();
	}
	
	/**
	 * Lower-cases each upper-case char one at a time and keeps every other char as it is.
	 */
	private String upperCaseToLowerCase(String inputString) {
		StringBuilder sb = new StringBuilder(inputString);
		for(int index = 0; index < sb.length(); index++) {
		    char c = sb.charAt(index);
		    if(Character.isUpperCase(c)){
		    	sb.setCharAt(index, Character.toLowerCase(c));
		    }
		}
		return sb.toString();
	}
	
/**
 * Adds this visit's counters to the stored totals; called on each of the three ways out of the
 * activity.
 */
private void updateLocalAnalytics() {
	
	incrementAnalyticsCoachTips();
	incrementAnalyticsVideoTips();
}

	private void incrementAnalyticsCoachTips() {

		// Reads, adds and writes back with commit, which stores synchronously, so the new total is
		// saved before finish() runs.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
		SharedPreferences.Editor mEditor = sp.edit();
		long currentIncrementation = sp.getLong("coachtips_exercisepage", 0);
		currentIncrementation+=incrementationCoachTips;
		mEditor.putLong("coachtips_exercisepage", currentIncrementation).commit();

	}
	
	private void incrementAnalyticsVideoTips() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
		SharedPreferences.Editor mEditor = sp.edit();
		long currentIncrementation = sp.getLong("videotips_exercisepage", 0);
		currentIncrementation+=incrementationVideoTips;
		mEditor.putLong("videotips_exercisepage", currentIncrementation).commit();
	}
/**
 * Binds one row per exercise-tip link; newView inflates the row layout and bindView fills it.
 */
private class TipsCursorAdapter extends CursorAdapter {
	    
		private LayoutInflater mInflater;
	   
		public TipsCursorAdapter(Context context, Cursor c,int flags) {
	      super(context, c,flags);
	      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	    	// Each bind runs a separate query on the tip table for this tip_id on the UI thread
	    	// and reads the first matching row.
	    	String idTip = cursor.getString(cursor.getColumnIndex("tip_id"));
			String name,iconUri,videoUri,photoUri,details,summary;
			String[] projection1 = TipTable.TABLE_TIP_COLUMNS;
		    String selection1 = "tip_id = ? ";
		    String[] selectionArgs1 = { idTip };
		    String sortOrder1 = null;
			Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_TIP, projection1, selection1, selectionArgs1, sortOrder1);
			cursor1.moveToFirst();
			name = cursor1.getString(cursor1.getColumnIndex("tip_name"));
			iconUri = cursor1.getString(cursor1.getColumnIndex("uri_icon"));
			videoUri = cursor1.getString(cursor1.getColumnIndex("uri_video"));
			photoUri = cursor1.getString(cursor1.getColumnIndex("uri_photo"));
			details = cursor1.getString(cursor1.getColumnIndex("tip_descr"));
			summary = cursor1.getString(cursor1.getColumnIndex("tip_steps"));
			cursor1.close();
	    	
	    	TextView tipName = (TextView)view.findViewById(R.id.tip_name);
	    	ImageView tipIcon = (ImageView)view.findViewById(R.id.ic_tip);
	    	TextView tipNoIcon = (TextView)view.findViewById(R.id.ic_tip_perso);
	
			tipName.setText(name);
			// Tips without an icon show the initials of the name instead.
			if(iconUri.contentEquals("")){
				tipIcon.setVisibility(View.GONE);
				tipNoIcon.setVisibility(View.VISIBLE);
				tipNoIcon.setText(getFirstLetterAsUpperCase(name));
			} else {
				tipIcon.setVisibility(View.VISIBLE);
				tipNoIcon.setVisibility(View.GONE);
				tipIcon.setImageURI(Uri.parse(iconUri));
			}
			// The click handler is set on every bind, so reused row views always act on the tip
			// they currently show.
			view.setOnClickListener(onClickTips(idTip,videoUri,photoUri,name,details,summary));
			
			// The selected tip is yellow and every other row white; both branches are needed
			// because row views are reused.
			if(idTip.contentEquals(id_selectedTip)){
				tipName.setTextColor(getResources().getColor(R.color.yellow_lion));
			} else {
				tipName.setTextColor(getResources().getColor(R.color.white));
			}
	    }
	
	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    	return mInflater.inflate(R.layout.row_tip_list, parent, false);
	    }
	      
	    
  }
/**
 * Downloads a tip video over FTP while a non-cancelable coach loading dialog is shown, then plays
 * it and records its local path in the database.
 */
class AsyncDownloadVideoFromServer extends AsyncTask<String,Void,Boolean> {
	    
	OutputStream outputStream = null;
	String localUri;
	String videoUri;
	boolean isConnectedToServer;
	DialogCoachLoadingVideo dialogCoachLoading;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Menu item 0 stays yellow for the dialog's lifetime.
        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
        dialogCoachLoading = new DialogCoachLoadingVideo(ExerciseActivity.this);
		dialogCoachLoading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoachLoading.setOnDismissListener(new DialogInterface.OnDismissListener(){					
			public void onDismiss(DialogInterface dialog){
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
				// If the dialog reports it was cancelled, the task is cancelled, the partial file
				// removed and the screen reset to the exercise with no tip selected.
				if(dialogCoachLoading.isCancelled()){
					cancel(true);
					deleteLocalVideoFile();
					displayExerciseDetails();
					id_selectedTip = "0"; 
					((TextView)findViewById( R.id.text_center)).setText(name_exercise);
	        		getLoaderManager().restartLoader(0, null, ExerciseActivity.this);
				}
			}      

		});
		Window window = dialogCoachLoading.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.horizontalMargin = (float) 0.045;
		wlp.verticalMargin = (float) 0.09;
		window.setAttributes(wlp);
		dialogCoachLoading.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back does not close the dialog; it ends through its own cancel, which the dismiss
		// listener checks, or through onPostExecute.
		dialogCoachLoading.setCancelable(false);
		dialogCoachLoading.show();
    }

    @Override
    protected Boolean doInBackground(final String... arg) {
    	videoUri = arg[0];
    	boolean connectedToServer = false;
        boolean isDownloaded = false;
        String localFilename = videoUri.substring(7);
	    // localUri is set here so deleteLocalVideoFile and onPostExecute use the same path.
	    localUri = getApplicationContext().getFilesDir().getPath() + localFilename;
        if(isCancelled()) {
        	try {
        		outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	return null;
        } else {
        	// Reuses the shared connection while it reports connected, otherwise opens a new one;
        	// isConnectedToServer records whether a connection was made so onPostExecute can tell
        	// a connection failure from a failed transfer.
        	if(mFTPClient != null){
    			connectedToServer = mFTPClient.isConnected();
    		} 
    		if(!connectedToServer){
    			connectedToServer = connectToFTPServer();
    		}
    		if(connectedToServer){
            	isDownloaded = downloadVideoFromServer(videoUri, outputStream);
            }
    		isConnectedToServer = connectedToServer;
        	return isDownloaded;
        }
    }
   
    @Override
    protected void onPostExecute(Boolean result) {
    	// Dismissing also returns menu item 0 to the normal coach icon through the dismiss
    	// listener.
    	dialogCoachLoading.dismiss();
    	if(result){
    		Log.d("Download Video", "Donwload succeeded");
    		( (ImageView) findViewById( R.id.image_tip)).setVisibility(View.GONE);
    		mVideoView.setVisibility(View.VISIBLE);
    		mVideoView.setVideoURI(Uri.parse(localUri));
    		// Playback starts from 100 ms rather than videoPlayTime, and the database update
    		// afterwards lets the next tap find the file directly.
    		mVideoView.seekTo(100);
			mVideoView.start();
			( (FrameLayout) findViewById( R.id.framelayout_upper)).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					playOrPauseVideo();
			   }
       		});
			getLoaderManager().restartLoader(0, null, ExerciseActivity.this);
			new AsyncUpdateVideoUriDatabase().execute(videoUri);
    	} else if (!isConnectedToServer){
    		Toast.makeText(getApplicationContext(), getString(R.string.server_connection_failed), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Removes whatever part of the video was written before cancellation.
     */
    public void deleteLocalVideoFile(){
    	File videoFile = new File (localUri);
		if(videoFile.exists()){
			videoFile.delete();
		}
    }
}
/**
 * Fetches a missing exercise or tip photo over FTP without any dialog, reusing or opening the
 * shared connection, then shows it and rewrites the stored URI.
 */
class AsyncDownloadImageFromServer extends AsyncTask<String,Void,Boolean> {
	    
	String imageUri;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(final String... arg) {
    	
    	imageUri = arg[0];
    	boolean connectedToServer = false;		
        boolean isDownloaded = false;
    	if(mFTPClient != null){
			connectedToServer = mFTPClient.isConnected();
		} 
		if(!connectedToServer){
			connectedToServer = connectToFTPServer();
		}
		if(connectedToServer){
        	isDownloaded = downloadImageFromServer(imageUri);
        }
		return isDownloaded;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    	
    	if(result){
    		// The displayed path follows the seven-character rule of downloadImage.
    		String localFilename = imageUri.substring(7);
			String localUri = getApplicationContext().getFilesDir().getPath() + localFilename;
    		displayLocalImage(localUri);
    		new AsyncImageUriUpdate().execute(imageUri);
    	} 
    }
}
/**
 * Runs updateLocalVideoUri off the UI thread; the result is always true and nothing reads it.
 */
class AsyncUpdateVideoUriDatabase extends AsyncTask<String,Void,Boolean> {
    
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(final String... arg) {
    	
    	String videoUri = arg[0];
    	updateLocalVideoUri(videoUri);
        return true; 
		
    }

    @Override
    protected void onPostExecute(Boolean isUpdated) {
    }
}
/**
 * Runs updateDatabaseUri off the UI thread; the result is always true and nothing reads it.
 */
class AsyncImageUriUpdate extends AsyncTask<String,Void,Boolean> {
    
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(final String... arg) {
    	
    	String imageUri = arg[0];
    	updateDatabaseUri(imageUri);
        return true; 
		
    }

    @Override
    protected void onPostExecute(Boolean isUpdated) {
    }
}
}
