package com.synonia.workouttracker.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.dialogs.DialogConnexion;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class ProWorkoutActivity extends Activity implements View.OnClickListener {

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mDrawerMenuTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Preference key shared by displayButton and uploadComments. Renaming it drops every stored
	 * flag and shows the form again.
	 */
	private final String USER_SUBMITED = "user_submited";

	private DialogConnexion mDialogConnexion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proworkout);
		// change actionbar color
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.shape_actionbar_background));

		// The drawer must be built before onPostCreate, since syncState uses mDrawerToggle.
		initDrawer();
		displayButton();
		((LinearLayout) findViewById(R.id.layout_button))
		.setOnClickListener(this);
		((TextView)findViewById(R.id.text_validate)).setOnClickListener(this);
		((ImageView)findViewById(R.id.ic_validate)).setOnClickListener(this);
	
	}
	

	private void initDrawer() {
		 // Initialize the strings from resources
        mTitle = mDrawerTitle = getTitle();
        mDrawerMenuTitles = getResources().getStringArray(R.array.newDrawerMenuArray);
         // Initialize the layout views
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        // Set the adapter for the list view
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_row, mDrawerMenuTitles));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle(mTitle);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(mDrawerTitle);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Set the action bar icon for opening the menu drawer
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Same action bar icon for opening the menu drawer and closing
        getActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	protected void onResume() {
		// Row 2 is this screen's row, so it is re-checked every time the screen comes back.
		mDrawerList.setItemChecked(2, true);
        mDrawerList.setSelection(2);
		super.onResume();
	}
	
	/**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	/** Opens the screen chosen in the navigation drawer */
    public void selectDrawerItem(int position) {
    	
    	// There is no case 2, so choosing this screen's own row only updates the title and closes
    	// the drawer. Cases 1 and 3 open another screen and finish this one.
    	switch (position) {
		case 0:
			this.finish();
			break;
		case 1:
			mDrawerList.setItemChecked(1, true);
            mDrawerList.setSelection(1);
            Intent performancesIntent = new Intent(this, PerformancesActivity.class);
            startActivity(performancesIntent);
            finish();
			break;
		case 3:
			mDrawerList.setItemChecked(3, true);
            mDrawerList.setSelection(3);
			Intent skypeIntent = new Intent(this, SkypeActivity.class);
			startActivity(skypeIntent);
        	finish();
			break;
		default:
			break;
		}
    	
       
        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(position, true);
        // Position must be within the bounds of newDrawerMenuArray, or this throws. It still runs
        // after finish(), because finishing does not stop this method.
        setTitle(mDrawerMenuTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	selectDrawerItem(position);
            
        }
    }

    /* Check if the user hit on the App Icon */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the app icon click to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * If USER_SUBMITED is missing it reads as false, so the form and button are shown and the
	 * thanks text is hidden.
	 */
	private void displayButton(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean userSubmitted = sp.getBoolean(USER_SUBMITED, false);
		if(!userSubmitted){
			((LinearLayout) findViewById(R.id.layout_button)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_thanks)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.edittext_comment)).setVisibility(View.VISIBLE);
		}
		else{
			((LinearLayout) findViewById(R.id.layout_button)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_thanks)).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.edittext_comment)).setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		EditText edittext = (EditText)findViewById(R.id.edittext_comment);
		String edittextString = edittext.getText().toString();
		// An empty field never starts an upload; whitespace alone still counts as text.
		if(!edittextString.contentEquals("")){
			new UploadingCommentToParse().execute();
		}
		else Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_SHORT).show();
		
	}
	
	  private void setCurrentUser(){
		  
		  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		  String userMail = sp.getString("user_mail",getString(R.string.user_default_name));
		  String userPassword = sp.getString("user_password",getString(R.string.user_default_name));
	
		  // Both values fall back to user_default_name when nothing is stored. The comment is
		  // uploaded only if login returns a user; on an error nothing is saved and the form stays.
		  ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
			  public void done(ParseUser user, ParseException e) {
				  if (user != null) {
					  String idUser = user.getObjectId();
					  uploadComments(idUser);
				  } 
				  else Toast.makeText(getApplicationContext(), getString(R.string.server_connection_failed), Toast.LENGTH_SHORT).show();
			  }
			});
	  }
	  /**
	   * Reads the comment field when called, not when the button was pressed. When reached through
	   * login, it holds whatever the field contains once the callback fires.
	   */
	  private void uploadComments(String idUser){
		  	
			EditText editComment = (EditText)findViewById(R.id.edittext_comment);
			String userComment = editComment.getText().toString();
			
			ParseObject userCommentParse = new ParseObject("UserComments");
			userCommentParse.put("userId", idUser);
			userCommentParse.put("comments", userComment);
			// Only a saved comment marks the form submitted; a failed save leaves it to send again.
			userCommentParse.saveInBackground(new SaveCallback() {
				public void done(ParseException e) {
					if (e == null) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editeur = sp.edit();
						editeur.putBoolean(USER_SUBMITED, true);
						// commit() writes synchronously, so displayButton below already sees the flag.
						// After this the form stays hidden on later launches until preferences are
						// cleared.
						editeur.commit();
						displayButton();
					}
					else Toast.makeText(getApplicationContext(), getString(R.string.server_connection_failed), Toast.LENGTH_SHORT).show();
				}
			});
			
					
	  }
	  
	  // AsyncTask 
		class UploadingCommentToParse extends AsyncTask<Void, Void, Boolean> {
		   /**
		    * The dialog cannot be cancelled, and the screen is neither dimmed nor given a
		    * background behind it. The only thing that dismisses it is onPostExecute.
		    */
		   @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        mDialogConnexion = new DialogConnexion(ProWorkoutActivity.this);
				mDialogConnexion.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				mDialogConnexion.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mDialogConnexion.setCancelable(false);
				mDialogConnexion.show();	
		    }
			/**
			 * The value returned is always false, and onPostExecute does not read it.
			 */
			@Override
			protected Boolean doInBackground(Void... args) {
				boolean isConnected = false;
				// Parse must be initialized before getCurrentUser and any save. This runs on every
				// submission.
				connectToParse();
				// Get the current user
				ParseUser currentUser = ParseUser.getCurrentUser();
				if (currentUser != null) {
					// upload the comment for this user
					String idUser = currentUser.getObjectId();
					uploadComments(idUser);
				} else {
					// log in with the stored credentials first
					setCurrentUser();
				}				
				
			   return isConnected;
			}
			
		 /**
		  * Runs once doInBackground returns. Login and save are still asynchronous at that point,
		  * so the flag is written and the form hidden by the save's callback, once the comment
		  * reached the server.
		  */
		 protected void onPostExecute(Boolean isConnected) {
			 	
			    mDialogConnexion.dismiss();
		    }
				
		}
		private void connectToParse(){
			Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID" , "YOUR_PARSE_CLIENT_KEY");
		}

}
