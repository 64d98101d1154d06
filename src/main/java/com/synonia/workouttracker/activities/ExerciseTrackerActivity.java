package com.synonia.workouttracker.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.dialogs.DialogCoachLoadingVideo;
import com.synonia.workouttracker.dialogs.DialogCoachRepetitions;
import com.synonia.workouttracker.dialogs.DialogCoachWeight;
import com.synonia.workouttracker.fragments.ExerciseProTipsFragment;
import com.synonia.workouttracker.fragments.ExerciseTrackingFragment;
import com.synonia.workouttracker.util.WrapContentViewPager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class ExerciseTrackerActivity extends FragmentActivity implements ExerciseProTipsFragment.ExerciseProTipsClickListener, ExerciseTrackingFragment.ExerciseTrackingListener{

	// Tutorial
	private final String DISPLAY_TUTO_EXERCISE_TRACKER = "display_tuto_exercise_tracker";
	private CountDownTimer countDownTimerOnSwitch;
	private Animation makeAppear,makeDisappear;

	// Exercise Video
	private String uriVideo;
	// Exercise Video Progress Video
	private VideoView mVideoView;

	// Tips Fragment
	private static Fragment mProTipsFragment;
	private static final int POSITION_TIPS = 1;
	private long incrementationVideoTips = 0;
	private long incrementationCoachTips = 0;

	// Tracking Fragment 
	private static Fragment mTrackingFragment;
	private static final int POSITION_TRACKING = 0;

	// Switch Boolean
	private boolean isSwitchable = true;

	// Rest time Boolean
	private boolean isRestTime = false;
	// Whether the rest chrono is displayed in the switch
	private boolean displayChronoInSwitch = false;

	// boolean allowing to know if the video is on play or not
	private boolean isVideoPlayed = false;

	// boolean allowing to know when the exercise tracker is closed
	private boolean isTrackingClosed = false;
	
	// Value of the current set
	private int set_count = 1;
	// Key for SetCount intent
	public static final String SET_COUNT = "set_count";
	// Position of the current set for the current exercise
	private int set_position = 1;

	// rest period of the current set for the current exercise in seconds
	private long set_rest_period = 60;
	// repetitions of the current set for the current exercise
	private int set_repetitions = 12;
	// weight of the current for the current exercise
	private float set_weight = 30;

	// Down Pager adapter
	private WrapContentViewPager downViewPager;

	// String Display ID for Workouts/Exercices/Tips
	private static String id_exercise;
	private String id_workout,name_exercise,descr_exercise,uri_video_exercise,uri_photo_exercise,tipDetails;
	private String perfLastSet = "", uri_photo_tracking;
	
	// Action bar menu
	private Menu menu;
	
	// FTP Client
	public FTPClient mFTPClient = null;
	// Server URI to the tracking video
	private String uriServerTrackingVideo = "download not running";
	// Whether the tracking video download is running
	private boolean isTrackingVidDllRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercisetracker);

		mVideoView = ((VideoView) findViewById(R.id.exercise_video));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// start looping the video
				mp.setLooping(true);
			}
		});
		
		// Change Action Bar background
		getActionBar().setBackgroundDrawable(getResources().getDrawable( R.drawable.shape_actionbar_background));


		// Display Home as Up in the ActionBar
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Retrieve IDs
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_workout = extras.getString("id_workout");
			id_exercise = extras.getString("id_exercise");
			name_exercise = extras.getString("name_exercise");
			descr_exercise = extras.getString("descr_exercise");
			uri_video_exercise = extras.getString("uri_video_exercise");
			uri_photo_exercise = uri_photo_tracking = extras.getString("uri_photo_exercise");
			set_count = set_position = extras.getInt("position_first_set");
		}

		// Load animations
		makeAppear = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.appear);
		makeDisappear = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.disappear);

		// Display Title
		setTitle(name_exercise);

		// SetPerfLastSet
		new UpdatePerfLastSet().execute();


		// Update and Display Set Data
		updateAndDisplaySetData();



		// Pager Down
		DownPagerAdapter downpagerAdapter = new DownPagerAdapter(getSupportFragmentManager());
		downViewPager = (WrapContentViewPager)findViewById(R.id.down_viewpager);
		downViewPager.setAdapter(downpagerAdapter);
		downViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case POSITION_TRACKING:
					switchToTracking();
					break;
				case POSITION_TIPS:
					switchToTips();
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});


		// Set the switch listeners
		((LinearLayout)findViewById(R.id.switch_tracking)).setOnClickListener(listenerSwitchTracking);
		((LinearLayout)findViewById(R.id.switch_tips)).setOnClickListener(listenerSwitchTips);
	}

	@Override
	public void onBackPressed() {
		closeTracker();
	}

	// A call to this method will close the exercise tracker and give you back to the result activity 
	public void closeTracker(){
		isTrackingClosed = true;
	
		// Updating local analytics 
		updateLocalAnalytics();
		
		// Send Result to the Workout Result Activity
		Intent i = getIntent();
		i.putExtra(SET_COUNT, set_count);
		i.putExtra("id_exercise", id_exercise);
		setResult(Activity.RESULT_OK,i);
		finish();
	}

	// Set Perf Last Set
	private void setPerfLastSet(){
		List<String> idSets = new ArrayList<String>();
		// ------------------------------------------
		// Fetch set entries in the local database with the right position
		// ------------------------------------------
		String[] projection = SetTable.TABLE_SET_COLUMNS; 
		String selection = "exercise_id = ? AND set_position = ? ";
		String[] selectionArgs = { id_exercise,""+set_count};
		String sortOrder = null; 
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String idSet = cursor.getString(cursor.getColumnIndex("set_id")); 
			idSets.add(idSet);
			cursor.moveToNext();
		}
		// --- Closing the Cursor ----
		cursor.close();

		// ------------------------------------------
		// Fetch UserDoSet entries in the local database with the same set_ID
		// ------------------------------------------
		projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS; 
		selection = "set_id = ? ";
		for(int i=0;i<idSets.size()-1;i++){selection += " OR set_id = ? ";}
		selectionArgs = new String[idSets.size()];
		for(int i=0;i<idSets.size();i++){selectionArgs[i] = idSets.get(i);}
		sortOrder = "execution_date DESC"; 
		cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		// ------------------------------------------
		// Add the last perf in the result view
		// ------------------------------------------
		if(cursor.getCount()!=0){
			set_rest_period = cursor.getLong(cursor.getColumnIndex("rest_period")); 
			set_repetitions = cursor.getInt(cursor.getColumnIndex("repetitions"));
			set_weight = cursor.getFloat(cursor.getColumnIndex("weight"));
			perfLastSet = (""+set_repetitions)+ " "+getString(R.string.reptitions) +" X "+formatedFloat(set_weight)+getString(R.string.weight_units_upper);
		} else {
			perfLastSet = getString(R.string.no_exercise_perf);
		}
		// --- Closing the Cursor ----
		cursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.coach_menu, menu);
		this.menu = menu;

		setExerciseVideoOrPhoto();

		return true;
	}
	
	private void setExerciseVideoOrPhoto(){
		// ---- Set the uri in the global variable ----
		uriVideo = uri_video_exercise;
		// --- If the video is downloaded, launch it---
		if(isVideoDownloaded()){
			hideExoPersoNoImage();
			mVideoView.setVideoURI(Uri.parse(uriVideo));
			mVideoView.seekTo(50);
		} else {// --- If the video is not downloaded, display photo
			displayExerciseOrTipImage(uri_photo_exercise);
			if(isOnline() && !uri_video_exercise.contentEquals("")){
				isTrackingVidDllRunning = true;
				uriServerTrackingVideo = uri_video_exercise;
				new DownloadTrackingVideo().execute();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeTracker();
			break;
		case R.id.menu_coach://menu coach
			if(tipDetails!=null && downViewPager.getCurrentItem()==POSITION_TIPS){// If we are displaying the Tips Page
				showDialogCoach(tipDetails);
			} else {// If we are displaying the Tracking Page.
				showDialogCoach(descr_exercise);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Stores the details of the selected tip
	public void setTipDetails(String details) {
		tipDetails = details;
	}

	// ------------------------------------------
	// -------------- Coach Dialog --------------
	// ------------------------------------------

	// Shows a coach dialog with the given text
	public void showDialogCoach(String dialogText){
		incrementationCoachTips++;
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		final DialogCoach dialogCoach = new DialogCoach(this,dialogText);		
		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ExerciseTrackerActivity.this.menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
			}
		});
		Window window = dialogCoach.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.RIGHT|Gravity.TOP;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;

		window.setAttributes(wlp);

		dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogCoach.show();
	}

	// Shows a dialog stating the exercise description
	public void showExerciseDescr(){
		showDialogCoach(descr_exercise);
	}

	// Load the video and seek to its beginning
	private void launchVideo(){
		if((uriVideo) != null){
			mVideoView.setVideoURI(Uri.parse(uriVideo));
			mVideoView.seekTo(50);
		}
	}

	// Getter for the current video uri
	public String getVideoUri(){
		return uriVideo;
	}

	// Getter for the video view
	public VideoView getVideo(){
		return mVideoView;
	}


	@Override
	protected void onResume(){
		launchVideo();
		if(isVideoPlayed){mVideoView.start();}
		super.onResume();
	}

	@Override
	protected void onPause(){
		if(!mVideoView.isPlaying()){isVideoPlayed=false;}
		super.onPause();
	}


	// Update and Display Set Data
	private void updateAndDisplaySetData(){

		// Show Set Data
		((FrameLayout)findViewById(R.id.framelayout_set_data)).setVisibility(View.VISIBLE);
		((FrameLayout)findViewById(R.id.framelayout_set_data)).startAnimation(makeAppear);


		// Set Value
		String set_title = getString(R.string.set)+" "+set_count;

		((TextView)findViewById(R.id.set_title)).setText(set_title);
	}

	public void setRestTime(long newRestime){
		this.set_rest_period = newRestime;
	}

	public long getRestTime(){
		return this.set_rest_period;
	}

	public void setRestMode(boolean restMode){
		this.isRestTime = (restMode);
		if(!restMode && countDownTimerOnSwitch!=null){
			countDownTimerOnSwitch.cancel();
			countDownTimerOnSwitch = null;
		}
	}

	// Switch to the Tracking Page
	private void switchToTracking(){
		displayChronoInSwitch=false;
		if(countDownTimerOnSwitch!=null){
			countDownTimerOnSwitch.cancel();
			countDownTimerOnSwitch = null;
			((TextView)findViewById(R.id.text_tracking)).setText(getString(R.string.tracking));
		}
		
		// --- Show the Set data layout and animation ----
		showSetData();
		uriVideo = uri_video_exercise;
		if(isVideoDownloaded() && !isTrackingVidDllRunning){
			((ImageView) findViewById(R.id.exercise_or_tip_photo)).setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.setVideoURI(Uri.parse(uriVideo));
			mVideoView.seekTo(50);
			mVideoView.pause();
			isVideoPlayed=false;
		} else {// --- If the video is not downloaded, display photo
			displayExerciseOrTipImage(uri_photo_tracking);
		}
		
		
		
		
		((LinearLayout)findViewById(R.id.switch_tracking)).setBackground(getResources().getDrawable(R.drawable.shape_yellow_with_border));
		((LinearLayout)findViewById(R.id.switch_tips)).setBackground(getResources().getDrawable(R.drawable.shape_yellow_only_border));
		((ImageView)findViewById(R.id.ic_tracking)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chrono));
		((ImageView)findViewById(R.id.ic_tips)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fangs_jaune));
		((TextView)findViewById(R.id.text_tracking)).setTextColor(getResources().getColor(R.color.black));
		((TextView)findViewById(R.id.text_tips)).setTextColor(getResources().getColor(R.color.yellow_lion));
		downViewPager.setCurrentItem(POSITION_TRACKING);
		((ExerciseProTipsFragment)mProTipsFragment).setVideoPlayed(false);
	}

	// Switch to the Tips Page
	private void switchToTips(){
		hideSetData();

		((LinearLayout)findViewById(R.id.switch_tracking)).setBackground(getResources().getDrawable(R.drawable.shape_yellow_only_border));
		((LinearLayout)findViewById(R.id.switch_tips)).setBackground(getResources().getDrawable(R.drawable.shape_yellow_with_border));
		((ImageView)findViewById(R.id.ic_tracking)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chrono_jaune));
		((ImageView)findViewById(R.id.ic_tips)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fangs));
		((TextView)findViewById(R.id.text_tracking)).setTextColor(getResources().getColor(R.color.yellow_lion));
		((TextView)findViewById(R.id.text_tips)).setTextColor(getResources().getColor(R.color.black));
		downViewPager.setCurrentItem(POSITION_TIPS);

		// If it is rest time
		displayChronoInSwitch = true;
		if(isRestTime){
			long restLeft = ((ExerciseTrackingFragment)mTrackingFragment).getRestTime();

			// Launch a chrono to retrieve the rest time
			countDownTimerOnSwitch = new CountDownTimer(restLeft, 100) { 

				// Prepare time maintains the rest time
				public void onTick(long millisUntilFinished) {

					// If the display chronometer is activated
					if(displayChronoInSwitch && isRestTime){

						// --- Setting values for minutes and seconds for the chronometer ---
						int seconds = (int)(millisUntilFinished / 1000);
						int minutes = seconds / 60;
						seconds = seconds % 60;

						((TextView)findViewById(R.id.text_tracking)).setText(String.format("%d:%02d", minutes, seconds));
					}
				}

				// When the rest time has ended 
				public void onFinish() {
					if(!isTrackingClosed){
						((TextView)findViewById(R.id.text_tracking)).setText(getString(R.string.tracking));
					}
				}

			};
			// Start the rest timer
			countDownTimerOnSwitch.start();
		}
	}

	// Hide the Set Data, 
	private void hideSetData(){
		FrameLayout setData = ((FrameLayout)findViewById(R.id.framelayout_set_data));
		if(setData.isShown()){
			setData.startAnimation(makeDisappear);
			setData.setVisibility(View.INVISIBLE);
		}		
	}

	// Show the Set Data
	private void showSetData(){
		FrameLayout setData = ((FrameLayout)findViewById(R.id.framelayout_set_data));
		if(!setData.isShown()){
			setData.startAnimation(makeAppear);
			setData.setVisibility(View.VISIBLE);
		}
	}
	
	// Display the exercise or tip photo, downloading it if needed
	private void displayExerciseOrTipImage(String strUri){
		// --- Assign the photo Uri as a global uri
		uri_photo_exercise = strUri;
		// --- Hide the video ---
		mVideoView.setVisibility(View.GONE);
		// --- Creating a bitmap for the exercise ---
		int ORIGINAL_PHOTO_WIDTH_PX = 595;
		int ORIGINAL_PHOTO_HEIGHT_PX = 336;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int actual_photo_width_px = size.x;
		// Maintain the photo proportion
		int new_photo_height_px = (int) Math.floor(actual_photo_width_px*ORIGINAL_PHOTO_HEIGHT_PX/ORIGINAL_PHOTO_WIDTH_PX); 

		Bitmap imageBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		if(!updatedUri(strUri).contentEquals("")){
			imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_no_photo_downloaded);
			hideExoPersoNoImage();
			// update the uri and download the photo
			new UpdateImageUri().execute(strUri);
		} else if (strUri.contentEquals("")){// If the uri is empty means that we are on an exercise personalized
			// Setting Photo Black if the exercise is personalized
			imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_black);


			// Display the exercise personalized layout
			displayForExoPerso();
		} else{
			if(strUri.contains("/newexophotos/") || strUri.contains("/photos/")){
				if(isOnline()){					
					new DownloadImageNewExercise().execute();
				}
				imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_no_photo_downloaded);
				hideExoPersoNoImage();
			} else  {
				File imageFile = new File(strUri);

				// if the image is downloaded
				if(imageFile.exists() && imageFile.length()!=0){// if the image is downloaded
					// set the imageView
					imageBitmap = BitmapFactory.decodeFile(strUri,options);	
					hideExoPersoNoImage();
				}            
				else { // the exercise image is not set on the device
					// delete the file
					if (imageFile.exists()) { 
						imageFile.delete(); 
					}
					// display a image saying : "Please download"
					imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_no_photo_downloaded);

					hideExoPersoNoImage();

					if(isOnline() && strUri.contains("com.synonia.workouttracker") && strUri.length()>43) {
						String localFilename = strUri.substring(43);
						uri_photo_exercise = "/photos/"+localFilename;
						new DownloadImageNewExercise().execute();
					}
				}
			}
		}
		// -- Creating the scaled bitmap --
		imageBitmap = Bitmap.createScaledBitmap(imageBitmap, actual_photo_width_px, new_photo_height_px, false);

		// -- Adding image to the View --
		ImageView photoExercise = (ImageView)findViewById(R.id.exercise_or_tip_photo);
		photoExercise.setImageBitmap(imageBitmap);
		// -- Display the Imageview ---
		photoExercise.setVisibility(View.VISIBLE);
	}
	
	// Returns the stored update marker for the given uri
	private String updatedUri(String uri){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String updatedUri = sp.getString(uri, "");
		return updatedUri;
	}
	
	private void setUriUpdated(String uri) {
		// Saving that the uri has been updated
		// We retrieve all stored preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// We open a file of preferences that is in "Edit" mode
		SharedPreferences.Editor mEditor = sp.edit();
		// We clear the marker stored for this uri
		mEditor.putString(uri, "");
		// We backup these changes
		mEditor.commit();
	}
	
	class UpdateImageUri extends AsyncTask<String, Void, String> {   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... args) {
			updateImageUri(args[0]);
			return args[0];
		}

		protected void onPostExecute(String originalUri) {
			// Update displaying information that the update is done
			setUriUpdated(originalUri);
			// Display new photo if the photo has been downloaded
			displayExerciseOrTipImage(uri_photo_exercise);
		}
	}

	// Update in the database
	private void updateImageUri(String uriToUpdate) {
		if(!uriToUpdate.contains("com.synonia.workouttracker")){// if it is an online photo uri
			String localFilename = uriToUpdate.substring(7);
			if(uriToUpdate.contains("/newexophotos/")){
				localFilename = uriToUpdate.substring(13);
			}
			String updatedUri = (getApplicationContext().getFilesDir().getPath())+localFilename;
			// --- updating the exercise photo uri in the database --
			ContentValues values_exercise = new ContentValues();
			values_exercise.put("uri_photo_exercise", updatedUri);
			String selection1 = "uri_photo_exercise = ?";
			String[] selectionArgs1 = { uriToUpdate }; 
			int nb_row = getContentResolver().update(WorkoutContentProvider.CONTENT_URI_EXERCISE, values_exercise, selection1, selectionArgs1);
			if(nb_row>0) {
				uri_photo_tracking = updatedUri;
			}
			// --- updating the Tips photo uri in the database ---
			ContentValues values_tip = new ContentValues();
			values_tip.put("uri_photo", updatedUri);
			String selection2 = "uri_photo = ?";
			String[] selectionArgs2 = { uriToUpdate }; 
			getContentResolver().update(WorkoutContentProvider.CONTENT_URI_TIP, values_tip, selection2, selectionArgs2);
			
			uri_photo_exercise = updatedUri;
		}
	}
	
	// Update video uri in the database
	private void updateVideoUriInDatabase(String uriToUpdate) {
		if(!uriToUpdate.contains("com.synonia.workouttracker")){// if it is an online video uri
			String localFilename = uriToUpdate.substring(7);
			String updatedUri = (getApplicationContext().getFilesDir().getPath())+localFilename;
			// --- updating the Tips video uri in the database ---
			ContentValues values_tip = new ContentValues();
			values_tip.put("uri_video", updatedUri);
			String selection = "uri_video = ?";
			String[] selectionArgs = { uriToUpdate }; 
			getContentResolver().update(WorkoutContentProvider.CONTENT_URI_TIP, values_tip, selection, selectionArgs);

			// ---updating the exercise video uri in the database ---
			ContentValues values_exercise = new ContentValues();
			values_exercise.put("uri_video", updatedUri);
			String selection1 = "uri_video = ?";
			String[] selectionArgs1 = { uriToUpdate }; 
			getContentResolver().update(WorkoutContentProvider.CONTENT_URI_EXERCISE, values_exercise, selection1, selectionArgs1);
		}
	}

	// Called from ExerciseProTipsFragment when list item is clicked
	@Override
	public void onExerciseProTipsClick(String videoUri, String photoUri){
		if(videoUri!=null){
			if(videoUri.contentEquals(uriServerTrackingVideo)){
				Toast.makeText(getApplicationContext(), getString(R.string.tracking_downloading_video), Toast.LENGTH_LONG).show();
				((ExerciseProTipsFragment) mProTipsFragment).setVideoPlayed(false);
			} else {
				uriVideo = videoUri;
				if(isVideoDownloaded()){// Here the Video is downloaded
					// Video is downloaded
					incrementationVideoTips++;
					
					((ImageView) findViewById(R.id.exercise_or_tip_photo)).setVisibility(View.GONE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(Uri.parse(uriVideo));
					mVideoView.seekTo(50);
					mVideoView.start();
					isVideoPlayed=true;
					((ExerciseProTipsFragment) mProTipsFragment).reloadTipList();
				} else { // else we display the image
					((ExerciseProTipsFragment) mProTipsFragment).setVideoPlayed(false);
					displayExerciseOrTipImage(photoUri);
					((ExerciseProTipsFragment) mProTipsFragment).reloadTipList();
					if(isOnline() && !this.uri_video_exercise.contentEquals("")){
						new DownloadVideoFromServer().execute();
					}
				}
				
				
			}
		}
	}

	class DownloadVideoFromServer extends AsyncTask<Void, Void, Boolean> {
		DialogCoachLoadingVideo dialogCoachLoading;

		// Show the loading dialog
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));			
			dialogCoachLoading = new DialogCoachLoadingVideo(ExerciseTrackerActivity.this);
			dialogCoachLoading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogCoachLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ExerciseTrackerActivity.this.menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
				}
			});
			Window loadingCoachWindow = dialogCoachLoading.getWindow();
			WindowManager.LayoutParams wlp1 = loadingCoachWindow.getAttributes();
			wlp1.gravity = Gravity.RIGHT|Gravity.TOP;
			wlp1.horizontalMargin = 0.045f;
			wlp1.verticalMargin = 0.09f;
			loadingCoachWindow.setAttributes(wlp1);
			
			dialogCoachLoading.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogCoachLoading.setCancelable(false);
			
			dialogCoachLoading.show();
		}

		protected Boolean doInBackground(Void... args) {
			// Set the thread priority to the maximum
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			
			return connectToFTPServer();
		}

		// Dismiss the loading dialog and start the download if connected
		protected void onPostExecute(Boolean isConnected) {
			dialogCoachLoading.dismiss();
			if(isConnected && !uriVideo.contentEquals("")){
				new StartDownloadVideo().execute();
			} else if(!uriVideo.contentEquals("")){
				Toast.makeText(getApplicationContext(), getString(R.string.error_no_connection), Toast.LENGTH_LONG).show();
			}
		}
	}

	private boolean downloadImageNewExercise(String uriImage){
		// If the FTPClient is not connected we connect to the FTP server
		if(!mFTPClient.isConnected()){
			connectToFTPServer();
		}
		// Server file path
		String serverFilePath = uriImage;
		String localFilename = "";
		
		if(uriImage.contains("/photos/")){
			localFilename = uriImage.substring(8);
		} else if (uriImage.contains("/newexophotos/")){
			localFilename = uriImage.substring(14);
		}
		File photoFile = new File(getApplicationContext().getFilesDir(), localFilename);
		
		boolean isDownloaded;
		OutputStream outputStream = null;
		
		try {
			try {
				outputStream = new BufferedOutputStream(new FileOutputStream(photoFile));

				isDownloaded = mFTPClient.retrieveFile(serverFilePath, outputStream);
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			isDownloaded = false;
		}
		if(isDownloaded){
			updateImageUri(uriImage);
		}
		return isDownloaded;
	}

	class DownloadImageNewExercise extends AsyncTask<Void, Void, Boolean> {   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... args) {
			boolean connected = connectToFTPServer();
			if(connected){
				return downloadImageNewExercise(uri_photo_exercise);
			}
			return connected;
		}

		// Display the photo once it is downloaded; on failure the placeholder stays
		protected void onPostExecute(Boolean isDownloaded) {
			if(isDownloaded){
				displayExerciseOrTipImage(uri_photo_exercise);
			}
		}
	}
	
	class DownloadTrackingVideo extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... args) {
			return connectToFTPServer();
		}

		// Start the download if connected
		protected void onPostExecute(Boolean isConnected) {
			if(isConnected && !uri_video_exercise.contentEquals("")){
				new StartDownloadTrackingVideo().execute();
			} else{
				if(!uri_video_exercise.contentEquals("")){
					Toast.makeText(getApplicationContext(), getString(R.string.error_no_connection), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	class StartDownloadTrackingVideo extends AsyncTask<Void, Void, Boolean> {
		// Server Video folder
		String serverFilePath = uri_video_exercise;
		String localFilename = serverFilePath.substring(8);
		// The file on local filesystem
		File videoFile = new File(getApplicationContext().getFilesDir(), localFilename);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean isDownloaded = false;
			OutputStream outputStream = null;
			try {
				try {
					outputStream = new BufferedOutputStream(new FileOutputStream(videoFile));
					isDownloaded = mFTPClient.retrieveFile(serverFilePath, outputStream);
				} finally {
					if (outputStream != null) {
						outputStream.close();
					}
				}
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			return isDownloaded;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {
			
			
			if(isDownloaded){
				isTrackingVidDllRunning = false;
				Log.d("Download Video", "Donwload succeeded");
				String videoPath = videoFile.getAbsolutePath();
				Log.d("Video Local Path", videoPath);
				
				uri_video_exercise = videoPath;
				
				new UpdateVideoUriDatabase().execute(serverFilePath);
				
				
				if(downViewPager.getCurrentItem()==POSITION_TRACKING){
					((ImageView) findViewById(R.id.exercise_or_tip_photo)).setVisibility(View.GONE);
					mVideoView.setVisibility(View.VISIBLE);
					Uri videoUri = Uri.parse(uri_video_exercise);
					mVideoView.setVideoURI(videoUri);
					mVideoView.seekTo(100);
				} else if(downViewPager.getCurrentItem()==POSITION_TIPS && ((ExerciseProTipsFragment) mProTipsFragment).getSelectedTipUri().contentEquals(uriServerTrackingVideo)){
					// Video is downloaded
					incrementationVideoTips++;

					uriVideo = uri_video_exercise;
					
					((ImageView) findViewById(R.id.exercise_or_tip_photo)).setVisibility(View.GONE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(Uri.parse(uriVideo));
					mVideoView.seekTo(50);
					mVideoView.start();
					isVideoPlayed=true;
					((ExerciseProTipsFragment) mProTipsFragment).setVideoPlayed(true);
				}
			} else {
				Log.e("Download Video","Donwload failed");
				videoFile.delete();
				Toast.makeText(getApplicationContext(), "Failed to download video", Toast.LENGTH_LONG).show();
			}
		}
	}

	class StartDownloadVideo extends AsyncTask<Void, Void, Boolean> {
		DialogCoachLoadingVideo dialogCoachLoading;
		// Server Video folder
		String serverFilePath = uriVideo;
		String localFilename = serverFilePath.substring(8);
		// The file on local filesystem
		File videoFile = new File(getApplicationContext().getFilesDir(), localFilename);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("localname", localFilename);
			
			menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
			// Launch Loading Dialog
			dialogCoachLoading = new DialogCoachLoadingVideo(ExerciseTrackerActivity.this);
			dialogCoachLoading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogCoachLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ExerciseTrackerActivity.this.menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
				}
			});
			Window loadingCoachWindow = dialogCoachLoading.getWindow();
			WindowManager.LayoutParams wlp1 = loadingCoachWindow.getAttributes();
			wlp1.gravity = Gravity.RIGHT|Gravity.TOP;
			wlp1.horizontalMargin = 0.045f;
			wlp1.verticalMargin = 0.09f;
			loadingCoachWindow.setAttributes(wlp1);
			
			dialogCoachLoading.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogCoachLoading.setCancelable(false);
			
			dialogCoachLoading.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean isDownloaded = false;
			OutputStream outputStream = null;
			try {
				try {
					outputStream = new BufferedOutputStream(new FileOutputStream(videoFile));
					isDownloaded = mFTPClient.retrieveFile(serverFilePath, outputStream);
				} finally {
					if (outputStream != null) {
						outputStream.close();
					}
				}
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			return isDownloaded;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {
			dialogCoachLoading.dismiss();
			
			if(isDownloaded){
				Log.d("Download Video", "Donwload succeeded");
				String videoPath = videoFile.getAbsolutePath();
				Log.d("Video Local Path", videoPath);

				uriVideo = videoPath;
				
				new UpdateVideoUriDatabase().execute(serverFilePath);
				
				((ImageView) findViewById(R.id.exercise_or_tip_photo)).setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);
				Uri videoUri = Uri.parse(uriVideo);
				mVideoView.setVideoURI(videoUri);
				mVideoView.seekTo(100);
				if(uriVideo.contains("tip")){
					((ExerciseProTipsFragment)mProTipsFragment).setVideoPlayed(true);
					mVideoView.start();
					incrementAnalyticsVideoTips();
				}
			} else {
				Log.e("Download Video","Donwload failed");
				videoFile.delete();
				Toast.makeText(getApplicationContext(), "Failed to download video", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class UpdateVideoUriDatabase extends AsyncTask<String, Void, Boolean> {   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... args) {
			String uriToUpdate = args[0];
			// Update in database video uri
			updateVideoUriInDatabase(uriToUpdate);
			return true;
		}

		protected void onPostExecute(Boolean isConnected) {
		}
	}
	
	// Connecting to the FTP Server
	private boolean connectToFTPServer(){
		String userName = "FTP_USERNAME";
		String passWord = "FTP_PASSWORD";
		String ftpServer = "ftp.workout-server.example";
		int port = 21;
		try{
			mFTPClient = new FTPClient(); 
			mFTPClient.connect(ftpServer, port);
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())){
				boolean success = mFTPClient.login(userName, passWord);

				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);

				mFTPClient.enterLocalPassiveMode(); 

				if(success){
					Log.d("Connecting FTP","Connection succeeded");
					return success;
				}
				else {
					Log.e("Connecting FTP","Connection failed");
					return success;
				}
			}
		} catch(Exception e){
			Log.e("Error Connecting FTP",""+e);
		}
		return false;
	}
	
	private boolean isVideoDownloaded(){
		boolean updateDB = false;
		String filePath = uriVideo;
		if(uriVideo.contains("/videos/")){
			String localFilename = filePath.substring(7);
			filePath = (getApplicationContext().getFilesDir().getPath())+localFilename;
			updateDB = true;
		}
		File videoFile = new File(filePath);
		
		if (videoFile.exists()){
			String serverFilePath = uriVideo;
			if(updateDB){
				new UpdateVideoUriDatabase().execute(serverFilePath);
			}
			return true;
		} else {
			return false;
		}
	}
	
	// -- Checking for Internet Connection ----
	public boolean isOnline() {
		ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	// ------------------------------------------------
	// ----------- Lauching Tutorial if first ---------
	// ------------------------------------------------

	private void launchTutoIfFirst(){
		// We retrieve all stored preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isTutoDisplayed = sp.getBoolean(DISPLAY_TUTO_EXERCISE_TRACKER, true);
		if(isTutoDisplayed){
			String textTuto = getString(R.string.coach_tuto_exercisetracker);
			showDialogCoach(textTuto);
			// We update the preference as false after the first launch
			// We open a file of preferences that is in "Edit" mode
			SharedPreferences.Editor editeur = sp.edit();
			editeur.putBoolean(DISPLAY_TUTO_EXERCISE_TRACKER, false);
			// We backup these changes
			editeur.commit();
		}
	}
	// ------------------------------------
	// ----------- Listener ---------------
	// ------------------------------------

	private View.OnClickListener listenerSwitchTracking = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(isSwitchable){
				switchToTracking();
			}
		}
	};

	private View.OnClickListener listenerSwitchTips = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(isSwitchable){
				switchToTips();
			}
		}
	};

	// --------------------------------------
	// --------------- DownPager Adapter --------
	// --------------------------------------
	public static class DownPagerAdapter extends FragmentPagerAdapter {
		public DownPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag;
			switch (position) {
			case POSITION_TIPS:
				mProTipsFragment = ExerciseProTipsFragment.newInstance(id_exercise);
				frag = mProTipsFragment;
				break;
			case POSITION_TRACKING:
				mTrackingFragment = ExerciseTrackingFragment.newInstance();
				frag = mTrackingFragment;
				break;
			default:
				frag = ExerciseTrackingFragment.newInstance();
			}
			return frag;
		}

		// A recreated activity gets back its restored fragments, which getItem does not make
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment frag = (Fragment) super.instantiateItem(container, position);
			if(position==POSITION_TIPS){
				mProTipsFragment = frag;
			} else {
				mTrackingFragment = frag;
			}
			return frag;
		}
	}

	// Get Current Set Count
	public int getSetCount(){
		return set_count;
	}
	
	// Set countdown when launch a set
	public void startSet(){

		// Hide Set Data
		isSwitchable = false;
		downViewPager.setSwipeMode(isSwitchable);
		((FrameLayout)findViewById(R.id.framelayout_set_data)).setVisibility(View.INVISIBLE);
		((FrameLayout)findViewById(R.id.framelayout_set_data)).startAnimation(makeDisappear);
		final RelativeLayout preparationTimeLayout = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_upper_preparationtime, null ,false);
		final FrameLayout upperFrameLayout = (FrameLayout) findViewById(R.id.framelayout_upper);
		upperFrameLayout.addView(preparationTimeLayout);
		
		((ExerciseTrackingFragment) mTrackingFragment).animationPreparation();
		
		CountDownTimer countDownTimer = new CountDownTimer(5000, 80) { 
			// Prepare time maintains the preparation time
			public void onTick(long millisUntilFinished) {

				TextView preparationTimeSeconds = (TextView) findViewById(R.id.preparation_time_seconds);
				TextView preparationTimeCentiseconds = (TextView) findViewById(R.id.preparation_time_centiseconds);

				// --- Setting values for seconds and centiseconds for the chronometer ---
				int second = (int)(millisUntilFinished / 1000);
				int centiSecond = (int) ((millisUntilFinished - (second*1000)) / 10);

				String second_to_display = ""+second+"s.";
				String centi_second_to_display = ""+centiSecond;

				preparationTimeSeconds.setText(second_to_display);
				preparationTimeCentiseconds.setText(centi_second_to_display);

			}

			// When the preparation time has ended 
			public void onFinish() {
				if(!isTrackingClosed){
					upperFrameLayout.removeView(preparationTimeLayout);
					
					mVideoView.start();
					isVideoPlayed=true;

					((ExerciseTrackingFragment) mTrackingFragment).displayExecutionTime();

				}
			}
		};
		countDownTimer.start();
	}

	// Handles the clicks coming from the tracking fragment
	@Override
	public void onExerciseTrackingClick(int id_buttonClicked, Bundle data) {
		switch(id_buttonClicked){
		case ExerciseTrackingFragment.KEY_FINISH_EXECUTION:// Start the rest time
			// --- Stop the video when we are starting to rest ---
			mVideoView.pause();
			isVideoPlayed=false;

			long rest_period_millisecond = set_rest_period*1000;
			((ExerciseTrackingFragment) mTrackingFragment).startRestTime(rest_period_millisecond);
			isRestTime=true;
			

			set_position = set_count;
			set_count++;

			// We would like to set repetition and weight, show a dialog
			displayRepetitionsPicker();
			break;
		case ExerciseTrackingFragment.KEY_FINISH_REST:// Reset
			isRestTime=false;
			((ExerciseTrackingFragment) mTrackingFragment).askForRest();	
			break;
		}
	}

	private void displayRepetitionsPicker(){
		final DialogCoachRepetitions repetitionsDialog = new DialogCoachRepetitions(this,set_repetitions);
		repetitionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		repetitionsDialog.setCanceledOnTouchOutside(false);
		repetitionsDialog.setCancelable(false);
		repetitionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// -- Reset the coach icon --
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
			}
		});
		
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		Window window = repetitionsDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.RIGHT|Gravity.TOP;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;

		window.setAttributes(wlp);

		repetitionsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		repetitionsDialog.show();
		repetitionsDialog.ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				set_repetitions = repetitionsDialog.repetitionsPicker.getValue();
				repetitionsDialog.dismiss();
				displayWeightPicker();
			}
		});
	}

	private void displayWeightPicker(){
		final DialogCoachWeight weightDialog = new DialogCoachWeight(this, set_weight);
		weightDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		weightDialog.setCanceledOnTouchOutside(false);
		weightDialog.setCancelable(false);
		weightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// -- Reset the coach icon --
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
			}
		});
		
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		Window window = weightDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.RIGHT|Gravity.TOP;
		wlp.horizontalMargin = 0.045f;
		wlp.verticalMargin = 0.09f;

		window.setAttributes(wlp);

		weightDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		weightDialog.show();
		weightDialog.ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] displayedValuesPicker = weightDialog.weightPicker.getDisplayedValues();
				int indexSelectedWeight = weightDialog.weightPicker.getValue();
				String weightString = displayedValuesPicker[indexSelectedWeight];
				set_weight = Float.parseFloat(weightString);

				new UpdateSetDone().execute();// To insert set done

				weightDialog.dismiss();

				
				launchTutoIfFirst();
				updateAndDisplaySetData();

				isSwitchable = true;
				downViewPager.setSwipeMode(isSwitchable);
			}
		});
	}



	// Insert set done when click on it
	private void insertSetDone(){
		// Get ID of the last set in the database
		long idLastSetInDatabase = idLastSetInDatabase();
		String date_format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String execution_date =  sdf.format(Calendar.getInstance().getTime());

		//// Insert data in the set table
		ContentValues set = new ContentValues();
		set.put("set_id", idLastSetInDatabase+1);
		set.put("exercise_id", id_exercise);
		set.put("workout_id", id_workout);
		set.put("is_proworkout", getString(R.string.is_proworkout_false));
		set.put("repetitions", set_repetitions);
		set.put("rest_period", set_rest_period);
		set.put("set_duration", 0);
		set.put("set_position", set_position);
		set.put("weight", set_weight);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, set);

		// Insert data in the user do set table
		ContentValues set_done = new ContentValues();
		set_done.put("user_id", "1");
		set_done.put("set_id", idLastSetInDatabase+1);
		set_done.put("is_proworkout", getString(R.string.is_proworkout_false));
		set_done.put("execution_date", execution_date);
		set_done.put("repetitions", set_repetitions);
		set_done.put("weight", set_weight);
		set_done.put("rest_period", set_rest_period);
		set_done.put("set_duration", 0);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, set_done);
	}



	// Get the highest set ID from the local database
	private long idLastSetInDatabase(){
		String[] projection = { "set_id"};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "CAST(set_id AS INTEGER) DESC";
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		long id_lastSet = cursor.getLong(cursor.getColumnIndex("set_id"));
		cursor.close();
		return id_lastSet; // Return the ID of the last set
	}


	// Update Set Done
	class UpdateSetDone extends AsyncTask<Void, Void, Boolean> {   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... args) {
			insertSetDone();
			return true;
		}

		// Refresh the last performance once the set is saved
		protected void onPostExecute(Boolean isConnected) {
			new UpdatePerfLastSet().execute();
		}
	}

	// Update Perf Last Set Done
	class UpdatePerfLastSet extends AsyncTask<Void, Void, Boolean> {   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... args) {
			setPerfLastSet();
			return true;
		}

		// Display the last performance
		protected void onPostExecute(Boolean isConnected) {
			String perf_position_set = getString(R.string.last_perf)+" "+set_count;
			((TextView)findViewById(R.id.text_last_perf)).setText(perf_position_set);
			((TextView)findViewById(R.id.value_last_perf)).setText(perfLastSet);
		}
	}

	public Menu getMenu(){
		return menu;
	}

	public String formatedFloat(float input_float){
		if(input_float==(long)input_float){
			return String.format(Locale.US,"%d",(long)input_float);
		} else {
			return String.format(Locale.US, "%.1f",input_float);
		}
	}
	
	// -- for Displaying new exercise  --
	private void displayForExoPerso(){
		((TextView)findViewById(R.id.exercise_first_letters)).setText(getFirstLetterAsUpperCase(name_exercise));
		((TextView)findViewById(R.id.exercise_first_letters)).setVisibility(View.VISIBLE);
	}
	
	private void hideExoPersoNoImage(){
		((FrameLayout)findViewById(R.id.text_empty_photo)).setVisibility(View.GONE);		
	}
	
	// Return the upper-case initials of the first words (at most 3)
	private String getFirstLetterAsUpperCase (String stringResource){
		String[] words=stringResource.split(" ");
		int i=0;
		// we take maximum 3 initial
		int numberOfInitial = words.length;
		if(numberOfInitial>3){
			numberOfInitial = 3;
		}
		char[] lettersStringArray = new char[numberOfInitial];
		for(String word:words){
			char[] stringArray = word.trim().toCharArray();
			if(!(stringArray.length==0) && i<numberOfInitial){
				lettersStringArray[i]=Character.toUpperCase(stringArray[0]);
			}
			i++;
		}
		String firstLetters=new String(lettersStringArray);
		return firstLetters;
	}
	
	
	
	// -- Analytics --
	private void updateLocalAnalytics(){
		incrementAnalyticsCoachTips();
		incrementAnalyticsVideoTips();
	}
	
	private void incrementAnalyticsCoachTips(){
		// We retrieve all stored preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// We open a file of preferences that is in "Edit" mode
		SharedPreferences.Editor mEditor = sp.edit();
		// We retrieve the stored value for the coach tips counter
		long currentIncrementation = sp.getLong("coachtips_tracker", 0);
		// Add the number of coach tips shown in this session
		currentIncrementation = currentIncrementation + incrementationCoachTips;
		// We store the new value
		mEditor.putLong("coachtips_tracker", currentIncrementation);
		// We backup these changes
		mEditor.commit();
	}
	
	private void incrementAnalyticsVideoTips(){
		// We retrieve all stored preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// We open a file of preferences that is in "Edit" mode
		SharedPreferences.Editor mEditor = sp.edit();
		// We retrieve the stored value for the video tips counter
		long currentIncrementation = sp.getLong("videotips_tracker", 0);
		// Add the number of video tips played in this session
		currentIncrementation = currentIncrementation + incrementationVideoTips;
		// We store the new value
		mEditor.putLong("videotips_tracker", currentIncrementation);
		// We backup these changes
		mEditor.commit();
	}
	
	// Toggles the soft keyboard
	public void displaySoftKeyboardAndSelectEditText(){
		
		InputMethodManager keyboardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		LinearLayout globalLayout = (LinearLayout)findViewById(R.id.global_layout);
		keyboardManager.toggleSoftInputFromWindow(globalLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		
	}
	
}
