package com.synonia.workouttracker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.AuthorTable;
import com.synonia.workouttracker.database.CourseTable;
import com.synonia.workouttracker.database.ResourceTable;
import com.synonia.workouttracker.dialogs.DialogCoachDownloadPdfApp;
import com.synonia.workouttracker.dialogs.DialogCoachLoadingVideo;
import com.synonia.workouttracker.objects.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Affiche le détail d'un cours : un entête et la liste de ses ressources (mp3, vidéos, pdf).
 * Un clic sur une ressource la lit si elle est déjà téléchargée, sinon la télécharge depuis le serveur.
 */
public class CourseDetailsActivity extends Activity {
	
	public static final String KEY_COURSE_ID = "course_id";
	public static final String URL_PATH_SERVER = "https://storage.example/resources/";
	public static final String URL_PATH_PDF_APP = "https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer&hl=fr";

	private boolean isDownloadRunning = false;
	
	private ArrayList<Resource> courseResources = new ArrayList<Resource>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_details);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.shape_actionbar_background));
		
		AsyncResourcesLoading asyncResourcesLoading = new AsyncResourcesLoading();
		asyncResourcesLoading.execute();
		
		isProgressDownloadVisible(false);
	}
	
	/**
	 * Initliasation de la liste
	 */
	private void initList(){		
		ListView mListView = (ListView) findViewById(R.id.listview);
		// Le ResourceBaseAdapter permet d'afficher la liste des ressources du cours
		ResourceBaseAdapter resourceListAdapter = new ResourceBaseAdapter(this, courseResources);
		mListView.setAdapter(resourceListAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}
	
	/**
	 * Mise à jour de la liste
	 */
	private void updateList()
	{
		ListView mListView = (ListView) findViewById(R.id.listview);
		// Only refreshes rows. courseResources is not reloaded, and the changed entries come from
		// updateLocalResourceUri.
		BaseAdapter resourceListAdapterRef = (BaseAdapter) mListView.getAdapter();
		resourceListAdapterRef.notifyDataSetChanged();
	}
	
	private ArrayList<Resource> getCourseResources(String courseId) {
		
		ArrayList<Resource> returnedResourcesList = new ArrayList<>();
		/*
		 * Récupération des ressources du cours sélectionné
		 */
		String[] projection = ResourceTable.TABLE_RESOURCE_COLUMNS;
		String selection = "course_id = ? ";
		String[] selectionArgs = new String[]{ courseId };
		// resource_position is cast to an integer so that "10" sorts after "2" instead of between
		// "1" and "2".
		String sortOrder = "CAST(resource_position AS INTEGER) ASC";
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_RESOURCE, projection, selection, selectionArgs, sortOrder);
		
		// An empty result gives an empty list, because moveToFirst fails and isAfterLast is
		// already true.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Resource resourceToAdd = new Resource(cursor);
			returnedResourcesList.add(resourceToAdd);
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return returnedResourcesList;		
	}
	
	/**
	 * Expects one course row and one author row to exist. Returns the name, the author name and
	 * the description, in that order.
	 */
	private String[] initCourseHeader(String courseId) {

		/*
		 * Récupération de la course sélectionnee
		 */
		String[] projection = CourseTable.TABLE_COURSE_COLUMNS;
		String selection = "course_id = ? ";
		String[] selectionArgs = new String[]{ courseId };
		String sortOrder = null;
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_COURSE, projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		
		String authorId = cursor.getString(cursor.getColumnIndex("author_id"));
		String courseName = cursor.getString(cursor.getColumnIndex("course_name"));
		String courseDescr = cursor.getString(cursor.getColumnIndex("course_quick_descr"));
		
		cursor.close();
		
		/*
		 * Récupération de l'auteur sélectionnée
		 */
		projection = AuthorTable.TABLE_AUTHOR_COLUMNS;
		selection = "author_id = ? ";
		selectionArgs = new String[]{ authorId };
		sortOrder = null;
		cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_AUTHOR, projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		
		String authorName = cursor.getString(cursor.getColumnIndex("author_name"));
		
		cursor.close();
		
		String[] returnedStringArray = new String[3];
		returnedStringArray[0] = courseName;
		returnedStringArray[1] = authorName;
		returnedStringArray[2] = courseDescr;
		
		return returnedStringArray;		
	}
	
	private String initCoursePhoto(String courseId) {
		
		isOnline();
		
		return ""; 
	}
	
	private View.OnClickListener playOrDownloadListener
		(final String resourceType, 
				final String resourceUri,
				final int position){
		View.OnClickListener returnedListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				playOrDownloadResource(resourceType,resourceUri,position);
			}
		};
		return returnedListener;
	}
	
	private void playOrDownloadResource(String resourceType,String resourceUri,int position){
		// Le lien de la vidéo est celui du dossier local
		if(isResourceoDownloaded(resourceUri)){
			// On vérifie si la vidéo n'a pas été supprimée
			if(resourceHasBeenDeleted(resourceUri)){
				// Si oui on remet l'adresse du serveur dans la base de données
				updateLocalResourceUri(resourceUri, getServerUri(resourceUri));
				// On relance le traitement afin de télécharger
				// à nouveau la ressource
				playOrDownloadResource(resourceType,getServerUri(resourceUri),position);
				
			}else {
				playResource(resourceType,resourceUri);	
			}
			
		// Le lien de la vidéo est celui du dossier serveur
		} else {
			// On vérifie qu'un téléchargement ne soit pas déjà en cours
			if(isDownloadRunning){
				Toast.makeText(getApplicationContext(),
						getString(R.string.download_already_running),
						Toast.LENGTH_SHORT).show();

			// Aucune video en cours de téléchargement
			} else {
				// Téléchargement possible s'il y a une connexion internet
				// disponible
				if(isOnline()){
					isDownloadRunning = true;
					// On lance le téléchargement de la vidéo
					new AsyncDownloadResourceFromServer()
							.execute(resourceUri,position+"");
				// Pas de connexion fiable - impossible de télécharger
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.error_no_connection),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	private void playResource(String resourceType,String resourceUri){
		File resourceFile = new File(resourceUri);
		switch (resourceType) {
		case "mp3":
			Intent audioIntent = new Intent(Intent.ACTION_VIEW);
			audioIntent.setDataAndType(Uri.fromFile(resourceFile), "audio/mp3");
			startActivity(audioIntent);
			break;
			
		case "mp4":
			Intent videoIntent = new Intent(Intent.ACTION_VIEW);
			videoIntent.setDataAndType(Uri.fromFile(resourceFile), "video/mp4");
			startActivity(videoIntent);
			
			break;
		case "pdf":	
		    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		    pdfIntent.setDataAndType(Uri.fromFile(resourceFile), "application/pdf");
		    PackageManager pm = getPackageManager();
		    List<ResolveInfo> activities = pm.queryIntentActivities(pdfIntent, 0);
		    
		    // With no PDF viewer installed, startActivity would throw. In that case a dialog is
		    // shown instead, and the store page is opened only if the user chose to download the
		    // viewer before dismissing the dialog.
		    if (activities.size() > 0) {
		    	
		        startActivity(pdfIntent);
        
		    } else {
		        Log.d("Open PDF", "Pas d'app pour ouvrir le PDF");

		        final DialogCoachDownloadPdfApp dialogPdfApp = new DialogCoachDownloadPdfApp(this);   
		        // Makes the window background transparent so that only the dialog's own layout is
		        // drawn.
		        dialogPdfApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        dialogPdfApp.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						if (dialogPdfApp.isDownloadLaunch()) {				        	       
				            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PATH_PDF_APP));
				            startActivity(browserIntent);
						}	
					}
		        });
		        dialogPdfApp.show();
		    }	
			
			
			break;

		// Unknown resource types do nothing when clicked.
		default:
			break;
		}
	}
	
	/**
	 * The stored uri_download holds either the server URL or a local path under the /coursSynonia
	 * folder. The presence of that folder name is what tells the two apart.
	 */
	private boolean isResourceoDownloaded(String resourceUri){
		return resourceUri.contains("/coursSynonia");
	}
	
	private boolean resourceHasBeenDeleted(String localUri){
		File readableFile = new File(localUri);
		return !readableFile.exists();
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting also counts as online.
	    return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	/**
	 * Méthode permettant de changer la Uri d'une ressource
	 * stockée en base de donnée
	 * 
	 * @param String uriToUpdate
	 * @param String updatedUri
	 */
	private void updateLocalResourceUri(String uriToUpdate,String updatedUri){		
		getResourceByUri(uriToUpdate).setResourceUri(updatedUri);
		
		ContentValues values_resource = new ContentValues();
		values_resource.put("uri_download", updatedUri);
		String selection = "uri_download = ?";
		String[] selectionArgs = new String[] { uriToUpdate };
		getContentResolver().update(WorkoutContentProvider.CONTENT_URI_RESOURCE,
				values_resource, selection, selectionArgs);
		
	}
	
	private Resource getResourceByUri(String uri){
		for(int i = 0; i < courseResources.size(); i++){
			if(courseResources.get(i).getDownloadUri().contentEquals(uri)){
				return courseResources.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Permet de trouver la Uri correspondant à une ressource 
	 * dans le serveur à partir d'une Uri en local
	 * @param localUri
	 * @return
	 */
	private String getServerUri(String localUri){
		
		String downloadsFolderPath = Environment.getExternalStorageDirectory() + "/coursSynonia/";
		int uriToCutLength = downloadsFolderPath.length();
		String filename = localUri.substring(uriToCutLength);
		String serverUri = URL_PATH_SERVER + filename;
		
		return serverUri;
	}
	
	/**
	 * Permet de trouver la Uri correspondant à une ressource
	 * dans le dossier local à partir d'une Uri en ligne
	 * @param serverUri
	 * @return
	 */
	private String getLocalUri(String serverUri){
		
		int uriToCutLength = URL_PATH_SERVER.length();
		String filename = serverUri.substring(uriToCutLength);
		String localUri = Environment.getExternalStorageDirectory() + "/coursSynonia/" + filename;
		
		return localUri;
	}
	
	/**
	 * Takes two params: the server URL and the list position as a string. Returns true only when
	 * the file was fully written and the database updated.
	 */
	class AsyncDownloadResourceFromServer extends AsyncTask<String, Integer, Boolean>{
		
		String serverUri,localUri;
		OutputStream outputStream = null;
		InputStream input = null;
		HttpURLConnection connection = null;
		boolean isConnectedToServer;

		DialogCoachLoadingVideo dialogCoachLoading;
		int positionResource;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			isProgressDownloadVisible(true);
			// The cancel button is rebound to the current task each time a download starts.
			setCancelButton(this);
			
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progress_download_title_progressbar);
			mProgressBar.setMax(100);
			// Starts at 2 so the bar shows some movement before the first chunk arrives.
			mProgressBar.setProgress(2);	
		}

		@Override
		protected Boolean doInBackground(String... uriAndPosition) {
						
			Boolean isDownloaded = false;

			/*
			 * On récupère les informations
			 */
			serverUri = uriAndPosition[0];
			positionResource = Integer.valueOf(uriAndPosition[1]);
			// Nom du dossier où seront stockés les vidéos
			String downloadsFolderPath = Environment.getExternalStorageDirectory()+ "/coursSynonia";
			// Adresse où la vidéo pourra être lue après téléchargement
			localUri = getLocalUri(serverUri);
			// Création du dossier où seront stockés les vidéos
			// s'il est inexistant
			File coursesGyminyFolder = new File(downloadsFolderPath);
			if (!coursesGyminyFolder.exists()){
				coursesGyminyFolder.mkdirs();
			}

			/*
			 * Arrêt du traitement si un événement d'annulation est provoqué
			 */
			if (isCancelled()) {
				try {
					if (outputStream != null) {
						outputStream.flush();							
						outputStream.close();							
					}
					if (input != null) {
						input.close();									
					}
				} catch (IOException e) {
					if(e!=null){
						e.printStackTrace();
					}
				}
				
				return false;
			}

			/*
			 * Début du téléchargement
			 */
			try {
				// récupération de la vidéo
				URL url = new URL(serverUri);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// contrôle de la réponse HTTP
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

					int fileLength = connection.getContentLength();
					input = connection.getInputStream();
					// Writes to the final local path and replaces any file already there.
					outputStream = new FileOutputStream(localUri);
					byte data[] = new byte[4096];
					long total = 0;
					int count;
					
					/*
					 * Lecture de la vidéo et écriture sur le support
					 * externe
					 */
					while ((count = input.read(data)) != -1) {
						// cancel(true) does not stop the loop by itself. The loop checks after
						// each 4096-byte chunk and returns null, and the finally block still
						// closes the streams and the connection.
						if (isCancelled()) {
							input.close();
							return null;
						}

						total += count;
						// getContentLength returns -1 when the server sends no length, so progress
						// is only published when the size is known. total is a long, so total *
						// 100 cannot overflow. For example, 1,048,576 of 4,194,304 bytes gives 25.
						if (fileLength > 0) {
							publishProgress((int) (total * 100 / fileLength));
						}
						
						outputStream.write(data, 0, count);
					}

					isDownloaded = true;

				} else {
					Log.e("Server returned HTTP",connection.getResponseCode() + " " + connection.getResponseMessage());
				}
			
			/*
			 * Cas d'erreurs et la fermeture des connexions
			 */
			} catch (Exception e) {
				Log.e("Server returned HTTP", e.toString());
				
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}

			/*
			 * Si le téléchargement se passe normalement, la vidéo est située dans /coursSynonia, l'adresse
			 * pour la lecture est modifiée dans la base de données
			 */
			if (isDownloaded) {
				Log.d("Download Video", "Donwload succeeded");
				// The database and list entry switch to the local path only after the whole stream
				// was written. A failed or cancelled download leaves the server URL stored, so the
				// next click downloads again.
				updateLocalResourceUri(serverUri, localUri);
			}

			return isDownloaded;

		}
		
		@Override
		protected void onPostExecute(Boolean isDownloaded) {
			
			isDownloadRunning = false;
			
			isProgressDownloadVisible(false);
			
			updateList();
			ListView mListView = (ListView) findViewById(R.id.listview);
			mListView.setSelection(positionResource);
		}
		
		/**
		 * On supprime le fichier si le téléchargement est annulé
		 */
		public void deleteLocalVideoFile(){
			if (localUri != null) {
				File videoFile = new File(localUri);
				if (videoFile.exists()) {
					videoFile.delete();
				}
			}
		}
		
		/*
		 * On met à jour la progressBar haute lors du téléchargement
		 */
		public void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progress_download_title_progressbar);
			mProgressBar.setMax(100);
			mProgressBar.setProgress(progress[0]);
			
		}

	}

	// Methode permettant d'afficher ou non la progress bar de téléchargement
	private void isProgressDownloadVisible(boolean isVisible){
		if(isVisible){
			((LinearLayout)findViewById(R.id.progress_download_layout)).setVisibility(View.VISIBLE);
		}else{
			((LinearLayout)findViewById(R.id.progress_download_layout)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Méthode permettant d'annuler le téléchargement d'une vidéo 
	 * si l'utilisateur appuie sur le bouton localise en haut de 
	 * son écran
	 */
	private void setCancelButton(AsyncDownloadResourceFromServer asyncDownload){
		((ImageView)findViewById(R.id.progress_download_cancel)).setOnClickListener(stopDownloadVideoClickListener(asyncDownload));
	}
	
	private View.OnClickListener stopDownloadVideoClickListener(final AsyncDownloadResourceFromServer asyncDownload){
		View.OnClickListener returnedListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cancelled AsyncTask never gets onPostExecute, only onCancelled. The flag and
				// the progress bar must therefore be reset here, or no other download could start.
				isDownloadRunning = false;
				asyncDownload.cancel(true);
				// Removes the partly written file so it is not later taken for a complete
				// download.
				asyncDownload.deleteLocalVideoFile();
				isProgressDownloadVisible(false);
			}
		};
		
		return returnedListener;
	}
	
	class AsyncResourcesLoading extends AsyncTask<String, Void, Boolean>{
		
		String courseName;
		String courseDescr;
		String authorName;
		String localUriPhoto;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		/**
		 * Runs the database queries off the main thread. With no extras, the course id stays "0".
		 */
		@Override
		protected Boolean doInBackground(String... args) {
						
			String courseId = "0";
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				courseId = extras.getString(KEY_COURSE_ID);
			}
			
			courseResources = getCourseResources(courseId);
			String[] courseDetails = initCourseHeader(courseId);
			courseName = courseDetails[0];
			courseDescr = courseDetails[2];
			authorName = courseDetails[1];
			localUriPhoto = initCoursePhoto(courseId);
			
			return true;
			
		}
		
		@Override
		protected void onPostExecute(Boolean isLoaded) {
							
			// The adapter is created only once courseResources has been loaded. updateList depends
			// on this adapter already being set.
			initList();
			
		}

	} 
	class ResourceBaseAdapter extends BaseAdapter {
		ArrayList<Resource> courseResources = new ArrayList<Resource>();
		private LayoutInflater inflater;
		
		/**
		 * Constructeur de la classe.
		 */
		public ResourceBaseAdapter(Context context, ArrayList<Resource> courseResources) {
				super();
				inflater = LayoutInflater.from(context);
				this.courseResources = courseResources;
		}
		
		/**
		 * convertView is never reused, and a new row is inflated on every call. Each row gets its
		 * own holder and its own click listener bound to its resource.
		 */
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
						
			View v;

			if(position == 0)
			{
				v = (ViewGroup) inflater.inflate(R.layout.row_course_header,
						parent, false);
				
			}
			else if (position > courseResources.size())
			{				
				v = (ViewGroup) inflater.inflate(R.layout.row_resource_rate_and_author,
						parent, false);
			}
			else
			{
				// Ressource correspondant à la ligne (la première ligne est l'entête)
				Resource resourceToDisplay = courseResources.get(position-1);
				
				String resourceType = resourceToDisplay.getResourceType();
				switch (resourceType) {
				case "mp3":
					v = (ViewGroup) inflater.inflate(R.layout.row_resource_mp3,parent, false);
					break;
					
				case "mp4":
					v = (ViewGroup) inflater.inflate(R.layout.row_resource_video,parent, false);
					break;
					
				case "pdf":
					v = (ViewGroup) inflater.inflate(R.layout.row_resource_pdf,parent, false);
					break;
					
				// Unknown types use the video row layout but keep the layout's default icon and
				// position text.
				default:
					v = (ViewGroup) inflater.inflate(R.layout.row_resource_video,parent, false);
					break;
				}
	
				ViewHolder mHolder = new ViewHolder();
				// Nous associons tous les éléments à afficher dans le holder
				mHolder.holderView = v;
				mHolder.resourceName = (TextView) v
						.findViewById(R.id.resource_name);
				mHolder.resourceCategory = (TextView) v
						.findViewById(R.id.resource_category);
				mHolder.resourceIcon = (ImageView) v
						.findViewById(R.id.resource_icon);
				mHolder.resourceTypePosition =  (TextView) v
						.findViewById(R.id.resource_type_position);
	
				v.setTag(mHolder);
				// Nous plaçons tous les éléments
				String resourceName = resourceToDisplay.getResourceName();
				int resourceTypePosition = resourceToDisplay.getResourceTypePosition();
				String resourceDownloadUri = resourceToDisplay.getDownloadUri();
				
				mHolder.resourceName.setText(resourceName);
				
				switch (resourceType) {
				case "mp3":
					// The category title appears only on the first resource of each type, which
					// makes it a section heading.
					if(resourceTypePosition == 1){
					mHolder.resourceCategory.setVisibility(View.VISIBLE);
					mHolder.resourceCategory.setText(getString(R.string.resource_category_mp3));
					} else {
						mHolder.resourceCategory.setVisibility(View.GONE);
					}
					
					mHolder.resourceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_blanc));
		
					mHolder.resourceTypePosition.setText("#" + resourceTypePosition);			
					break;
					
				case "mp4":
					if(resourceTypePosition == 1){
						mHolder.resourceCategory.setVisibility(View.VISIBLE);
						mHolder.resourceCategory.setText(getString(R.string.resource_category_video));
					} else {
						mHolder.resourceCategory.setVisibility(View.GONE);
					}
					
					mHolder.resourceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_blanc));
		
					mHolder.resourceTypePosition.setText("#" + resourceTypePosition);			
					break;
					
				case "pdf":
					if(resourceTypePosition == 1){
						mHolder.resourceCategory.setVisibility(View.VISIBLE);
						mHolder.resourceCategory.setText(getString(R.string.resource_category_pdf));
					} else {
						mHolder.resourceCategory.setVisibility(View.GONE);
					}
					
					mHolder.resourceIcon.setImageDrawable(getResources().getDrawable(R.drawable.pdf));	
					mHolder.resourceTypePosition.setText("#" + resourceTypePosition);			
					break;
							
				default:
					break;
				}
				
				// The adapter position, which counts the header row, is passed on so that after a
				// download the list can scroll back to this same row.
				mHolder.holderView.setOnClickListener(playOrDownloadListener
						(resourceType, resourceDownloadUri, position));
				
			}
 																						
			return v;
		}
		@Override
		public int getCount() {
			// One row per resource plus two extra rows: the course header at position 0 and a
			// closing rate-and-author row at position size + 1. With 3 resources there are 5 rows,
			// and positions 1 to 3 map to list indexes 0 to 2.
			return courseResources.size() + 2;
		}
		@Override
		public Object getItem(int position) {
				return courseResources.get(position);
		}
		@Override
		public long getItemId(int position) {
				return position;
		}
	}
	/**
	 * Description des éléments du holder pour chaque ressource
	 *
	 */
	static class ViewHolder {
			TextView resourceName,resourceCategory,resourceTypePosition;
			View holderView;
			ImageView resourceIcon;
	}
}
