/*
 * Shows the pro tips for one exercise as a list, with a header area that shows either the tip's
 * photo or its video. onCreate loads the main tip's photo and starts a cursor loader over the
 * exercise's tip links, and TipsCursorAdapter looks up each tip's own row while binding. A row tap
 * either plays or pauses a video already stored on the device, or shows the photo and runs three
 * chained AsyncTasks: FTP connect, file download, then writing the local path back into the tip
 * row. videoUri, photoUri, id_selected_tip and mFTPClient are shared between the click listeners,
 * the list binding and those tasks.
 */
package com.synonia.workouttracker.activities;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.ExerciseHasTipTable;
import com.synonia.workouttracker.database.ShelfTable;
import com.synonia.workouttracker.database.TipTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.dialogs.DialogCoachLoadingVideo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Activity that is also its own loader callback; loader id 0 backs the tip list and is restarted
 * after each row tap so highlighting and play/pause icons are redrawn.
 */
public class ProTipsExerciseActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private String id_main_tip;
    private String id_exercise;
    private String name_exercise;
    /**
     * Tip id of the row last tapped; matched with contentEquals in bindView and the click
     * listener, and used as the key of the database update after a download.
     */
    private String id_selected_tip;
    /**
     * Replaced by a new client on every connect attempt; StartDownloadVideo uses whichever client
     * the last successful connect left here.
     */
    public FTPClient mFTPClient = null;
    private VideoView mVideoView;
    /**
     * Video location for the selected tip: a server path until downloaded, then the local file's
     * absolute path.
     */
    private String videoUri;
    private String photoUri;
    /**
     * Playback position in milliseconds; saved in onPause and applied by launchVideo in onResume.
     */
    private int videoPlayTime = 10;
    private TipsCursorAdapter adapter;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protipsexercise);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            id_main_tip = extras.getString("id_main_tip");
            id_exercise = extras.getString("id_exercise");
            name_exercise = extras.getString("name_exercise");
        }
        // Display title in actionBar
        setTitle(name_exercise);
        // Display arrow back
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mVideoView = (VideoView) findViewById(R.id.tip_video);

        // Select photo uri from TIP TABLE
        String[] projection = TipTable.TABLE_TIP_COLUMNS;
        String selection = "tip_id = ? ";
        String [] selectionArgs = {this.id_main_tip};
        String sortOrder = null;
        // The query result is read without checking that a row exists, so a tip row for
        // id_main_tip is required, otherwise getString throws.
        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_TIP, projection, selection, selectionArgs, sortOrder);
        cursor.moveToFirst();
        photoUri =  cursor.getString(cursor.getColumnIndex("uri_photo"));
        cursor.close();
        // Until a tip is tapped, the header shows the main tip's photo and keeps the video view
        // hidden.
        displayExerciseOrTipImage(photoUri);

        // Set up after video is ready to play
        this.mVideoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps a tip video repeating until the user taps its row to pause it.
                mp.setLooping(true);
            }
        });

        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        fillData();
        registerForContextMenu(getListView());
        // Empty rather than null, so no row matches before the first tap and contentEquals never
        // receives null; loader results arrive only after onCreate returns.
        this.id_selected_tip = "";
    }

    // Fill view with cursor according to loader
    private void fillData() {
        // initLoader reuses loader 0 if it already exists; rows appear once onLoadFinished swaps a
        // cursor into the adapter created below.
        getLoaderManager().initLoader(0, null, this);
        adapter = new TipsCursorAdapter(this, null, 0);
        setListAdapter(adapter);
    }

    /**
     * Sets the source and seeks to the saved position without starting playback; does nothing
     * while no tip has been chosen.
     */
    private void launchVideo() {
        if (videoUri != null) {
            mVideoView.setVideoURI(Uri.parse(videoUri));
            mVideoView.seekTo(videoPlayTime);
        }
    }

    @Override
    protected void onResume() {
        launchVideo();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // getCurrentPosition is saved so that onResume, through launchVideo, resumes near the same
        // point, e.g. 4200 ms.
        videoPlayTime = mVideoView.getCurrentPosition();
        super.onPause();
    }


    // Set up action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coach_menu, menu);
        // Kept so showDialogCoach and the download dialog can swap the first item's icon; both
        // need onCreateOptionsMenu to have run.
        this.menu = menu;
        return true;
    }

    // Define action to execute depending of menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_coach: {
                // Display coach
                String tips_explaination = getString(R.string.tips_explanations);
                showDialogCoach(tips_explaination);
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showDialogCoach(String dialogText) {
        // The coach icon turns yellow while the dialog is open and the dismiss listener restores
        // the normal icon.
        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
        DialogCoach dialogCoach = new DialogCoach(this, dialogText);
        dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
            }
        });
        Window window = dialogCoach.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dialog is pinned top right; LayoutParams margins are fractions of the screen, so
        // 0.045 of the width and 0.09 of the height.
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Placer au dessus de la toolbar
        wlp.horizontalMargin = (float) 0.045;
        wlp.verticalMargin = (float) 0.09;
        window.setAttributes(wlp);
        // Clearing the dim flag leaves the screen behind the coach bubble at full brightness.
        dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogCoach.show();
    }

    /**
     * Builds a listener bound to one row's detail text, so each row's info icon opens that tip's
     * description in the coach dialog.
     */
    private OnClickListener onClickShowTipsDetails(final String tipsDetails) {
        OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCoach(tipsDetails);
            }
        };
        return mOnClickListener;
    }

    // Function to set listener whenever an video item is clicked
    private OnClickListener onClickLaunchVideo(final String idTip, final String selectedVideoUri, final String selectedPhotoUri ) {
        // The listener captures one row's tip id and URIs; after handling playback or a download
        // it restarts loader 0 so every row is rebound with the new selection.
        OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The hint is hidden for good on the first tap.
                final TextView selectTips = (TextView) findViewById(R.id.select_tips);
                selectTips.setVisibility(View.GONE);

                videoUri = selectedVideoUri;
                photoUri = selectedPhotoUri;

                // Check if video is already downloaded
                if (isVideoDownloaded()) {
                    // A video that is already on the device replaces the photo in the header at
                    // once.
                    final ImageView photoExercise = (ImageView) findViewById(R.id.exercise_or_tip_photo);
                    photoExercise.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);

                    // Tapping the selected tip again toggles pause and play, e.g. playing becomes
                    // paused; a different tip loads its own video.
                    if (idTip.contentEquals(id_selected_tip)) {
                        // Video is already loaded
                        if (mVideoView.isPlaying()) {
                            // Pause the video
                            mVideoView.pause();
                        } else {
                            // Play the video
                            mVideoView.start();
                        }
                    } else {
                        //Stop previously played video
                        id_selected_tip = idTip;
                        // Loads the new tip's video at videoPlayTime, the position kept from
                        // earlier, then starts it.
                        launchVideo();
                        mVideoView.start();
                    }
                } else {
                    // Selected before the download so UpdateVideoUriDatabase later writes the
                    // local path to this tip's row; offline, only the photo is shown.
                    id_selected_tip = idTip;
                    displayExerciseOrTipImage(photoUri);
                    if (isOnline()) {
                        // Network work starts here and the chain continues through
                        // StartDownloadVideo and UpdateVideoUriDatabase.
                        new DownloadVideoFromServer().execute();
                    }
                }
                // Update list
                getLoaderManager().restartLoader(0, null, ProTipsExerciseActivity.this);
            }
        };
        return mOnClickListener;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows set their own click listener in bindView, so taps are handled there and this only
        // forwards to the base class.
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Callback to create a new LoaderManager and return a new Loader for that AsyncTask Loader.
     * It will listen for changes to database and return the new cursor to adapter.
     *
     * @param id which loader to create.
     * @param args Any additional arguments supplied by the caller when initializing the loader
     * @return the requested Loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The list rows come from ExerciseHasTipTable for the current exercise. Each call re-reads
        // the shelf, but Exercise_Has_Tip has no program-part column to filter on.
        String lastUnlockedProgramPartId = getLatestUnlockedProgramPart(getUnlockedProgramPartIds());
        // Returns all tip links for id_exercise in provider order; the list shows one row per
        // link.
        String[] projection = ExerciseHasTipTable.TABLE_EXERCISE_HAS_TIP_COLUMNS;
        String selection = "exercise_id = ? " ;
        String [] selectionArgs = {this.id_exercise};
        String sortOrder = null;
        CursorLoader cursorLoader = new CursorLoader(this, WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP,
                projection, selection, selectionArgs, sortOrder);
        return cursorLoader;
    }

    // Return the highest numeric program part id, "0" if none
    private String getLatestUnlockedProgramPart(List<String> ids) {
        // Starts at "0", so an empty list returns "0" and ids of zero or less are never chosen.
        String highestId = "0";
        for (int i = 0; i < ids.size(); i++) {
            // Compares as integers: for ["3", "12", "7"] the result is "12", whereas a string
            // comparison would pick "7". A non-numeric id throws NumberFormatException.
            if (Integer.parseInt(ids.get(i)) > Integer.parseInt(highestId)) {
                highestId = ids.get(i);
            }
        }
        return highestId;
    }

    // Select program part ids from SHELF TABLE
    public List<String> getUnlockedProgramPartIds() {
        List<String> unlockedProgramPartIds = new ArrayList<>();
        String[] projection = ShelfTable.TABLE_PROGRAMPART_COLUMNS;
        // An empty selection with no arguments returns every shelf row.
        String selection = "";
        String[] selectionArgs = null;
        String sortOrder = null;
        // Cursor is walked from first to after-last; an empty shelf yields an empty list.
        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SHELF, projection, selection, selectionArgs, sortOrder);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String programPartId = cursor.getString(cursor.getColumnIndex("programpart_id"));
            unlockedProgramPartIds.add(programPartId);
            cursor.moveToNext();
        }
        cursor.close();
        return unlockedProgramPartIds;
    }

    /**
     * Callback method to call when a loader finishes loading.
     *
     * In this case, it will swap the new cursor into the adapter.
     *
     * @param loader The Loader that has finished.
     * @param data The resulting cursor from the query.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, returns the old cursor without closing it, leaving the
        // loader to manage it.
        adapter.swapCursor(data);
    }

    /**
     * Callback method to call when a Loader resets
     *
     * This is used to delete references to the old data (ie, the old cursor), and make
     * sure we don't leak it
     *
     * @param loader The Loader being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    // call this method when required to connect
    private boolean connectToFTPServer() {
        String userName = "ftp_user";
        String passWord = "YOUR_FTP_PASSWORD";
        String ftpServer = "ftp.video-host.example";
        int port = 21; // default 21 port

        boolean status = false;

        try {

            // Called from doInBackground, so connecting and login stay off the main thread.
            mFTPClient = new FTPClient();
            // connecting to the host
            mFTPClient.connect(ftpServer, port);

            // now check the reply code, if positive the connection succeeded
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {

                // login using username & password
                status = mFTPClient.login(userName, passWord);
                // Binary type keeps video bytes unchanged in transfer, and passive mode has the
                // client open the data connection; both are set whether or not login succeeded.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                if (status == true) {
                    Log.d("Connecting FTP", "Connection succeeded");
                } else {
                    Log.e("Connecting FTP", "Connection failed");
                }
            }

        } catch (Exception e) {
            Log.e("Error Connecting FTP", "" + e);
        }
        // False when the reply code is not a positive completion, login is refused or any
        // exception is thrown.
        return status;
    }

    private boolean isVideoDownloaded() {

        boolean isDownloaded = true;
        // A URI containing "/videos/" is taken to be a server path not yet fetched; after a
        // download the stored local path is used instead. videoUri must be non-null, and the click
        // listener sets it first.
        if (videoUri.contains("/videos/")) {
            isDownloaded = false;
        }
        return isDownloaded;

    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false; a connection still being set up counts as online.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    private void updateTipVideoUriInDatabase() {
        // Create a new row of values to update
        ContentValues values_tip = new ContentValues();
        // Stores the local path so bindView passes it to the next row listener, which then finds
        // the video downloaded and skips the download.
        values_tip.put("uri_video", videoUri);

        // Which row to update, based on the ID
        String selection = "tip_id = ?";
        String[] selectionArgs = { id_selected_tip };
        // Update Tip Table video uri
        getContentResolver().update(WorkoutContentProvider.CONTENT_URI_TIP, values_tip, selection, selectionArgs);
    }

    private void displayExerciseOrTipImage(String strUri) {

        final ImageView photoExercise = (ImageView) findViewById(R.id.exercise_or_tip_photo);
        Uri photoUri = Uri.parse(strUri);
        photoExercise.setImageURI(photoUri);

        mVideoView.setVisibility(View.GONE);
        photoExercise.setVisibility(View.VISIBLE);

        // The height keeps this 595:336 ratio for whatever width the view gets.
        final int ORIGINAL_PHOTO_WIDTH_PX = 595;
        final int ORIGINAL_PHOTO_HEIGHT_PX = 336;
        // The width is read once the view is laid out; before that it is 0.
        photoExercise.post(new Runnable() {
            @Override
            public void run() {
                int actual_photo_width_px = photoExercise.getWidth();
                // Integer math: a width of 1190 px gives 1190*336/595 = 672 px, and a width of 0,
                // if run before layout, gives 0.
                int new_photo_height_px = (int) Math.floor(actual_photo_width_px*ORIGINAL_PHOTO_HEIGHT_PX/ORIGINAL_PHOTO_WIDTH_PX);
                FrameLayout.LayoutParams paramImageView = (FrameLayout.LayoutParams)photoExercise.getLayoutParams();
                paramImageView.height = new_photo_height_px;
                photoExercise.setLayoutParams(paramImageView);
            }
        });
    }

    /*
    /////////////////////////////////////////
                    FTP ASYNC TASKS
    /////////////////////////////////////////
    */
    class DownloadVideoFromServer extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // Runs on a worker thread; onPostExecute then starts the download or shows a toast on
            // the main thread.
            boolean isConnectedToFTPServer = connectToFTPServer();
            return isConnectedToFTPServer;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            // check for success or failure
            if (isConnected) {

                // Starting the download only after a successful connect ensures mFTPClient is
                // logged in when retrieveFile runs.
                new StartDownloadVideo().execute();

            } else {
                // failed to connect
                Toast.makeText(getApplicationContext(),
                        "Failed to connect to the server", Toast.LENGTH_LONG).show();
            }
        }
    }

    class StartDownloadVideo extends AsyncTask<Void, Void, Boolean> {
        /**
         * Field initialisers run when the task is constructed, capturing videoUri as it is at that
         * moment.
         */
        String serverFilePath = videoUri; // full name of file to download
        /**
         * Drops the first eight characters of the server path to name the local file, so videoUri
         * must be at least eight characters long.
         */
        String localFilename = serverFilePath.substring(8); // filename on Android

        /**
         * The file goes into the app's private files directory, which needs no storage permission.
         */
        File videoFile = new File(getApplicationContext().getFilesDir(), localFilename);

        DialogCoachLoadingVideo dialogCoachLoading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("localname", localFilename);
            // Change icon coach to yellow
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
            // Display loading dialog coach
            dialogCoachLoading = new DialogCoachLoadingVideo(ProTipsExerciseActivity.this);
            dialogCoachLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCoachLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reset coach icon
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
                }
            });
            Window window = dialogCoachLoading.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP | Gravity.RIGHT;
            // Placer au dessus de la toolbar
            wlp.horizontalMargin = (float) 0.045;
            wlp.verticalMargin = (float) 0.09;
            window.setAttributes(wlp);
            dialogCoachLoading.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it, whatever the
            // outcome.
            dialogCoachLoading.setCancelable(false);
            dialogCoachLoading.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            boolean isDownloaded = false;
            OutputStream outputStream = null;
            try {
                try {
                    outputStream = new BufferedOutputStream(
                            new FileOutputStream(videoFile));
                    // retrieveFile returns false on an unsuccessful transfer; a thrown exception
                    // is caught below and also leaves isDownloaded false.
                    isDownloaded = mFTPClient.retrieveFile(serverFilePath, outputStream);
                } finally {
                    if (outputStream != null) {
                        // The finally closes the stream even when retrieveFile throws, flushing
                        // the buffered bytes before success is reported.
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

            // Dismissing the dialog also triggers its listener, which resets the coach icon.
            dialogCoachLoading.dismiss();

            // check for success or failure
            if (isDownloaded) {

                Log.d("Download Video", "Donwload succeeded");
                // Full path of file in local storage
                String videoPath = videoFile.getAbsolutePath();
                Log.d("Video Local Path", videoPath);
                // From here videoUri is the local path, so isVideoDownloaded returns true for this
                // tip.
                videoUri = videoPath;
                // The database write runs in its own task so the content provider is not updated
                // on the main thread.
                new UpdateVideoUriDatabase().execute();
                // Display video automatically after downloading
                ImageView photoExercise = (ImageView) findViewById(R.id.exercise_or_tip_photo);
                photoExercise.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(videoUri);
                mVideoView.setVideoURI(uri);
                // Playback starts 100 ms in, right after the download.
                mVideoView.seekTo(100);
                mVideoView.start();

            } else {

                // failed to download
                Log.e("Download Video", "Donwload failed");
                // Deletes any partial file so a later attempt starts from an empty file.
                videoFile.delete();
                Toast.makeText(getApplicationContext(),
                        "Failed to download video", Toast.LENGTH_LONG).show();
            }
        }
    }

    class UpdateVideoUriDatabase extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // Always reports true; onPostExecute does nothing with the result.
            updateTipVideoUriInDatabase();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {

        }
    }

    /**
     * Binds one row per tip link; each row triggers its own query on the tip table, and rows are
     * styled from id_selected_tip and the video view's playing state.
     */
    private class TipsCursorAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public TipsCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Get the tip id
            String idTip = cursor.getString(cursor.getColumnIndex("tip_id"));
            // Select tip data from TIP TABLE
            String[] projection = TipTable.TABLE_TIP_COLUMNS;
            String selection = "tip_id = ? ";
            String [] selectionArgs = {idTip};
            String sortOrder = null;
            // One query per bound row; as in onCreate, the tip row must exist or getString throws.
            Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_TIP, projection, selection, selectionArgs, sortOrder);
            cursor1.moveToFirst();
            String name =  cursor1.getString(cursor1.getColumnIndex("tip_name"));
            String summary =  cursor1.getString(cursor1.getColumnIndex("tip_steps"));
            String details =  cursor1.getString(cursor1.getColumnIndex("tip_descr"));
            String videoUri =  cursor1.getString(cursor1.getColumnIndex("uri_video"));
            String photoUri =  cursor1.getString(cursor1.getColumnIndex("uri_photo"));
            cursor1.close();

            TextView tipName = (TextView) view.findViewById(R.id.tip_name);
            TextView tipSummary = (TextView) view.findViewById(R.id.tip_summary);
            FrameLayout tipPlayerBackGround = (FrameLayout) view.findViewById(R.id.player_tip);
            ImageView tipDetails = (ImageView) view.findViewById(R.id.tip_details);
            ImageView tipPlayer = (ImageView) view.findViewById(R.id.ic_player_tip);
            tipName.setText(name);
            tipSummary.setText(summary);
            // Listeners are rebuilt on each bind, because a recycled row view now holds a
            // different tip.
            tipDetails.setOnClickListener(onClickShowTipsDetails(details));
            // Captures the tip's current uri_video, which is the local path once a download has
            // been saved.
            view.setOnClickListener(onClickLaunchVideo(idTip, videoUri, photoUri));

            // The selected tip is drawn in yellow, with a pause icon while its video plays and a
            // play icon otherwise.
            if (idTip.contentEquals(id_selected_tip)) {
                // highlight selected tip
                tipPlayerBackGround.setBackground(getResources().getDrawable(R.drawable.shape_set_circle_transparent_border));
                tipName.setTextColor(getResources().getColor(R.color.yellow_lion));
                tipSummary.setTextColor(getResources().getColor(R.color.yellow_lion));
                if (mVideoView.isPlaying()) {
                    tipPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_jaune));
                } else {
                    tipPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_jaune));
                }
            } else {
                // display play button
                tipPlayer.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                tipPlayerBackGround.setBackground(getResources().getDrawable(R.drawable.shape_set_circle_transparent));
                tipName.setTextColor(getResources().getColor(R.color.white));
                tipSummary.setTextColor(getResources().getColor(R.color.white));
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself.
            return mInflater.inflate(R.layout.tip_row, parent, false);
        }
    }
}
