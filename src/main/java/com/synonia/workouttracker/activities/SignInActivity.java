/*
 * Runs a multi-step account creation wizard on one screen. The steps are email and password with
 * confirmation, then a nickname, then an age category, and the wizard ends by signing the user up
 * with Parse. A link switches the same views into a login mode for an existing account. Steps are
 * changed by toggling view visibility, and onClick works out the current step from which input is
 * shown. Parse is set up lazily by ConnectionToParse, and the isOnlineDatabaseUpdate and
 * isConnexionToAccount flags tell it whether sign-up or login follows. On success the nickname,
 * mail and password go to the default shared preferences, RESULT_OK is set and the activity
 * finishes.
 */
package com.synonia.workouttracker.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.dialogs.DialogConnexion;
import com.synonia.workouttracker.util.IabHelper;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Acts as its own click listener for the validate button, the next icon and the six age buttons,
 * and onClick tells these apart by view id.
 */
public class SignInActivity extends Activity implements android.view.View.OnClickListener {

	protected static final String TAG = "SignIn";
	public FTPClient mFTPClient = null;
	private DialogConnexion mDialogConnexion;
	/**
	 * Set to true just before starting ConnectionToParse for a sign-up. Every caller sets
	 * isConnexionToAccount to the opposite value, so onPostExecute runs at most one follow-up.
	 */
	private boolean isOnlineDatabaseUpdate = false;
	private boolean isConnexionToAccount = false;
	/**
	 * Once true, later submissions call Parse directly instead of starting ConnectionToParse
	 * again.
	 */
	private boolean isConnectedToParse = false;
	IabHelper mHelper;
	/**
	 * These four values are collected across the wizard steps, and the Parse calls read them
	 * later. age stays empty until an age button is tapped, and the last step checks for that.
	 */
	private String name = "";
	private String age = "";
	private String mail = "";
	private String password = "";

	/**
	 * Incremented before each insert, so the first author inserted by this instance gets id 1.
	 */
	private int authorId = 0;

	// Views
	private TextView title, question, selectedAge, linkConnection;
	private ImageView icNext, icValidate;
	private EditText editTextName, editTextMail, editTextPassword, editTextPasswordConfirmation;
	private LinearLayout buttonLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
				
		// Initialisation des views
		title = (TextView) findViewById(R.id.title);
		question = (TextView) findViewById(R.id.question);
		linkConnection = (TextView) findViewById(R.id.link_connection);
		buttonLayout = (LinearLayout)findViewById(R.id.layout_button);
		icValidate = (ImageView) findViewById(R.id.ic_validate);
		icNext = (ImageView) findViewById(R.id.ic_next);
		editTextName = (EditText) findViewById(R.id.edittext_name);
		editTextMail = (EditText) findViewById(R.id.edittext_email);
		editTextPassword = (EditText) findViewById(R.id.edittext_password);
		editTextPasswordConfirmation = (EditText) findViewById(R.id.edittext_password_confirmation);
		LinearLayout agePickerLayout = (LinearLayout) findViewById(R.id.age_picker);
		
		// Visibilites
		agePickerLayout.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		editTextName.setVisibility(View.GONE);

		// Initialisation des components
		title.setText(getString(R.string.signin_account_creation));
		icNext.setVisibility(View.GONE);
		// Posting the focus request 100 ms later, rather than calling it here, lets it run after
		// onCreate returns and the views are laid out.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				editTextMail.requestFocus();
			}
		}, 100);

		// Initialisation et mise en place des listeners
		buttonLayout.setOnClickListener(this);
		icNext.setOnClickListener(this);
		icValidate.setOnClickListener(this);
		((TextView) findViewById(R.id.age_category_one)).setOnClickListener(this);
		((TextView) findViewById(R.id.age_category_two)).setOnClickListener(this);
		((TextView) findViewById(R.id.age_category_three)).setOnClickListener(this);
		((TextView) findViewById(R.id.age_category_four)).setOnClickListener(this);
		((TextView) findViewById(R.id.age_category_five)).setOnClickListener(this);
		((TextView) findViewById(R.id.age_category_six)).setOnClickListener(this);
		
		// Tapping the link turns the screen into login mode, and listenerToConnectionPage can turn
		// it back.
		linkConnection.setOnClickListener(listenerToConnectionPage);

		// In creation mode, pressing Enter in the confirmation field runs the same checks as the
		// validate button.
		setListenerOnEditTextForCreation();



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	// Fonction checkant si on a une connection Internet
	public boolean isOnline() {
		// Returns false when there is no active network (getActiveNetworkInfo gives null) and true
		// when a network is connected or connecting.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Any view that is not one of these three controls is one of the six age buttons handled
		// in the else branch.
		if (v.getId() == R.id.layout_button || v.getId() == R.id.ic_next || v.getId() == R.id.ic_validate) {
			// The step is read from visibility: a shown email field means step one, a shown name
			// field means step two, and otherwise the age step is active.
			if (editTextMail.isShown()) {
				
				// Checks run in order: empty fields, then password mismatch, then the mail test.
				// The mail test only needs an "@" and a "." anywhere, so "a@b" is rejected and
				// "x.y@z" is accepted.
				if (editTextMail.getText().toString().contentEquals("") || editTextPassword.getText().toString().contentEquals("") || editTextPasswordConfirmation.getText().toString().contentEquals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_LONG).show();
					return;
				} else if (!editTextPassword.getText().toString().contentEquals(editTextPasswordConfirmation.getText().toString())) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_wrong_password_confirmation), Toast.LENGTH_LONG).show();
					return;
				} else if(!editTextMail.getText().toString().contains("@") || !editTextMail.getText().toString().contains(".")) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_wrong_mail), Toast.LENGTH_LONG).show();
					return;
				} else {
					// When offline, checkInternetConnection shows a toast and the user stays on
					// this step.
					if(!checkInternetConnection()) {
						return;
					} 
				}
				
				// Mail and password are copied into fields now because the inputs are about to be
				// hidden, and the Parse calls read these fields later.
				mail = editTextMail.getText().toString();
				password = editTextPassword.getText().toString();
				
				// Switches to the nickname step, with the next icon replacing the validate icon.
				editTextPassword.setVisibility(View.GONE);
				editTextPasswordConfirmation.setVisibility(View.GONE);
				editTextMail.setVisibility(View.GONE);
				linkConnection.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.ic_synonia)).setVisibility(View.GONE);
				
				((TextView)findViewById(R.id.text_validate)).setText(getString(R.string.signin_next));
				icValidate.setVisibility(View.GONE);
				icNext.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				title.setText(getString(R.string.signin_question_one));
				question.setText(getString(R.string.signin_set_name));
				editTextName.setVisibility(View.VISIBLE);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						editTextName.requestFocus();
					}
				}, 100);
				displaySoftKeyboard();
				// Installs an Enter handler on the name field that does the same as the name
				// branch below.
				setListenerOnEditTextName();
			} else if (editTextName.isShown()) {
				if (editTextName.getText().toString().contentEquals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_LONG).show();
					return;
				}
				// Moves on to the age step, where the age picker becomes the only input.
				name = editTextName.getText().toString();
				title.setText(getString(R.string.signin_question_two));
				question.setText(getString(R.string.signin_set_age));
				editTextName.setVisibility(View.GONE);
				LinearLayout ageParentLayout = (LinearLayout) findViewById(R.id.age_picker);
				ageParentLayout.setVisibility(View.VISIBLE);
			} else {
				// age is only set by tapping an age button, so an empty value means no category
				// was picked.
				if (age.contentEquals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_error_age), Toast.LENGTH_LONG).show();
					return;
				}

				if(!checkInternetConnection()) {
					return;
				}
				
				// Click handling is removed so the submission cannot start twice while the request
				// is running. icValidate is already hidden at this step. Only a failed sign-up
				// installs loginListener again.
				buttonLayout.setOnClickListener(null);
				icNext.setOnClickListener(null);
				
				// If Parse is already set up, the sign-up happens at once. Otherwise the flags
				// make ConnectionToParse's onPostExecute continue with the sign-up.
				if(isConnectedToParse) {
					updateOnlineDatabase();
				}else {
					isConnexionToAccount = false;
					isOnlineDatabaseUpdate = true;
					new ConnectionToParse().execute();
				}


			}

		} else {
			// Removes the highlight from the previous pick, highlights the tapped button, and
			// stores its displayed label as the age.
			if (selectedAge != null) {
				selectedAge.setBackground(getResources().getDrawable(R.drawable.button_age));
				selectedAge.setTextColor(getResources().getColor(R.color.white));
			}
			selectedAge = (TextView) v;
			selectedAge.setBackground(getResources().getDrawable(R.drawable.button_age_selected));
			selectedAge.setTextColor(getResources().getColor(R.color.black));
			age = selectedAge.getText().toString();
		}

	}

	@Override
	public void onBackPressed() {
		// Sends the abort code to the calling activity before the normal back handling closes this
		// one.
		setResult(HomeActivity.RESULT_SIGN_IN_ABORTED);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		setResult(HomeActivity.RESULT_SIGN_IN_ABORTED);
		super.onStop();
	}

	private void setListenerOnEditTextName() {
		editTextName.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Triggers on a hardware Enter key or on the keyboard's Done action, in which case
				// event may be null.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					Log.i(TAG, "Enter pressed");

					if (editTextName.getText().toString().contentEquals("")) {
						Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_LONG).show();
					} else {
						name = editTextName.getText().toString();
						title.setText(getString(R.string.signin_question_two));
						question.setText(getString(R.string.signin_set_age));
						editTextName.setVisibility(View.GONE);
						LinearLayout agePickerLayout = (LinearLayout) findViewById(R.id.age_picker);
						agePickerLayout.setVisibility(View.VISIBLE);
					}

				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}

	private void setListenerOnEditTextForCreation() {
		// Removes the password-field handler that login mode installs, so in creation mode only
		// the confirmation field reacts to Enter.
		editTextPassword.setOnEditorActionListener(null);
		editTextPasswordConfirmation.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
				
					// Uses the same validation chain and the same move to the nickname step as
					// onClick's first branch.
					if (editTextMail.getText().toString().contentEquals("") || editTextPassword.getText().toString().contentEquals("") || editTextPasswordConfirmation.getText().toString().contentEquals("") ) {
						
						Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_LONG).show();
					} else if (!editTextPassword.getText().toString().contentEquals(editTextPasswordConfirmation.getText().toString())) {
						Toast.makeText(getApplicationContext(), getString(R.string.signin_wrong_password_confirmation), Toast.LENGTH_LONG).show();
					} else if(!editTextMail.getText().toString().contains("@") || !editTextMail.getText().toString().contains(".")) {
						Toast.makeText(getApplicationContext(), getString(R.string.signin_wrong_mail), Toast.LENGTH_LONG).show();

					} else {
						if(checkInternetConnection()) {
							mail = editTextMail.getText().toString();
							password = editTextPassword.getText().toString();
							
							editTextPassword.setVisibility(View.GONE);
							editTextPasswordConfirmation.setVisibility(View.GONE);
							editTextMail.setVisibility(View.GONE);
							linkConnection.setVisibility(View.GONE);
							((ImageView) findViewById(R.id.ic_synonia)).setVisibility(View.GONE);
							
							((TextView)findViewById(R.id.text_validate)).setText(getString(R.string.signin_next));
							icValidate.setVisibility(View.GONE);
							icNext.setVisibility(View.VISIBLE);
							title.setVisibility(View.VISIBLE);
							title.setText(getString(R.string.signin_question_one));
							question.setText(getString(R.string.signin_set_name));
							editTextName.setVisibility(View.VISIBLE);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									editTextName.requestFocus();
								}
							}, 100);
							displaySoftKeyboard();
							setListenerOnEditTextName();
						}

					}
				}
				return false;
			}
		});
	}

	private void setListenerOnEditForConnexion() {

		// In login mode, Enter in the password field submits, because the confirmation field is
		// hidden.
		editTextPassword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

					// If the user don't fill one of the field, display a toast.
					if (editTextMail.getText().toString().contentEquals("") || editTextPassword.getText().toString().contentEquals("")) {
						Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_LONG).show();
					} else {
						password = editTextPassword.getText().toString();
						mail = editTextMail.getText().toString();
						// Returning false here leaves the user on the login form when offline.
						if(!checkInternetConnection()) {
							return false;
						}
						
						// Logs in at once if Parse is ready, or else sets up Parse first with the
						// login flag set.
						if(isConnectedToParse) {
							connectToAccount();
						}else {
							isOnlineDatabaseUpdate = false;
							isConnexionToAccount = true;
							new ConnectionToParse().execute();
						}



					}

				}
				return false;
			}
		});
	}

	/**
	 * Shows a non-cancelable dialog while Parse logs in. The callback dismisses it, then either
	 * saves the user locally and finishes with RESULT_OK, or shows the exception text and leaves
	 * the form as it is.
	 */
	private void connectToAccount() {
		// Show connexion dialog.
		mDialogConnexion = new DialogConnexion(SignInActivity.this);
		mDialogConnexion.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mDialogConnexion.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialogConnexion.setCancelable(false);
		mDialogConnexion.show();

		ParseUser.logInInBackground(mail, password, new LogInCallback() {
			public void done(ParseUser user, ParseException e) {
				mDialogConnexion.dismiss();

				if (user != null) {
					// Login mode never asks for a nickname, so name is taken from the server-side
					// user record before being saved locally.
					name = user.getString("nickname");

					createDatabase();
					setResult(RESULT_OK);
					finish();
				} else {
					// This branch runs when no user came back, and it shows the ParseException
					// text directly as the toast.
					String error = e.toString();
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

				}
			}
		});
	}

	/**
	 * The mail is used as both the Parse username and the email, and age and nickname are stored
	 * as custom fields on the user.
	 */
	private void updateOnlineDatabase() {
		// Create the user and assign the data to it.
		ParseUser user = new ParseUser();
		user.setUsername(mail);
		user.setPassword(password);
		user.setEmail(mail);
		user.put("age", age);
		user.put("nickname", name);

		// Show connexion dialog.
		mDialogConnexion = new DialogConnexion(SignInActivity.this);
		mDialogConnexion.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mDialogConnexion.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialogConnexion.setCancelable(false);
		mDialogConnexion.show();

		user.signUpInBackground(new SignUpCallback() {
			public void done(com.parse.ParseException e) {
				// The dialog is dismissed first on both outcomes so the error toast or the finish
				// is not hidden behind it.
				mDialogConnexion.dismiss();

				if (e == null) {

					createDatabase();
					setResult(RESULT_OK);
					finish();
				} else {
					String error = e.toString();
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

					// After a failed sign-up, such as a mail already taken, the email/password
					// screen comes back but the nickname and age fields keep their values.
					editTextPassword.setVisibility(View.VISIBLE);
					editTextPasswordConfirmation.setVisibility(View.VISIBLE);
					editTextMail.setVisibility(View.VISIBLE);
					linkConnection.setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.ic_synonia)).setVisibility(View.VISIBLE);
								
					title.setVisibility(View.GONE);
					question.setText(getString(R.string.signin_account_creation));
					((TextView)findViewById(R.id.text_validate)).setText(getString(R.string.signin_validate));
					icValidate.setVisibility(View.VISIBLE);
					icNext.setVisibility(View.GONE);
					
					LinearLayout agePickerLayout = (LinearLayout) findViewById(R.id.age_picker);
					agePickerLayout.setVisibility(View.GONE);
					
					// The validate controls are bound to loginListener rather than onClick, so the
					// next submission signs up again with the kept nickname and age and skips
					// those steps.
					buttonLayout.setOnClickListener(loginListener);
					icValidate.setOnClickListener(loginListener);
					
					
					
					
				}
			}
		});

	}

	private String getResourceUri(int resourceId) {
		return "android.resource://" + getPackageName() + "/" + resourceId;
	}
	
	/**
	 * Wraps isOnline and shows the no-internet toast when it returns false, so callers only need
	 * to return.
	 */
	private boolean checkInternetConnection() {
		if (!isOnline()) {
			Toast.makeText(getApplicationContext(), getString(R.string.signin_no_internet), Toast.LENGTH_LONG).show();
			return false;
		} 
		return true;
	}

	private void connectToParse() {
		// The local datastore is enabled before initialize, the order the Parse SDK expects.
		Parse.enableLocalDatastore(this);
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		
		// Setting this flag makes later submissions skip ConnectionToParse.
		isConnectedToParse = true;
	}

	private void createDatabase() {
		// All account data is saved by createUser.
		createUser();
	}

	private void createUser() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editeur = sp.edit();

		// Marks that the first connection is done and stores the account values. commit writes
		// them synchronously before the activity finishes.
		editeur.putBoolean("is_first_connection", false);
		editeur.putString("user_name", name);
		editeur.putString("user_mail", mail);
		editeur.putString("user_password", password);
		editeur.commit();
	}

	private void insertAuthor(String name, String quickDescr, String descr, String spe, String website, String photoUri) {
		// The counter is bumped before use, so ids are consecutive starting at 1.
		authorId++;
		ContentValues author = new ContentValues();
		author.put("author_id", authorId);
		author.put("author_name", name);
		author.put("author_quick_descr", quickDescr);
		author.put("author_descr", descr);
		author.put("author_spe", spe);
		author.put("author_photo_uri", photoUri);
		author.put("author_website", website);
		// The row goes in through the content resolver to the author table URI exposed by
		// WorkoutContentProvider.
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_AUTHOR, author);
	}

	private void displaySoftKeyboard() {
		InputMethodManager keyboardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		RelativeLayout globalLayout = (RelativeLayout) findViewById(R.id.global_layout);
		// toggleSoftInputFromWindow switches the keyboard state, so it hides the keyboard if it is
		// already shown, and SHOW_FORCED keeps it open until it is hidden explicitly.
		keyboardManager.toggleSoftInputFromWindow(globalLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Switches to login mode. It hides the confirmation field, installs the password Enter handler
	 * and binds the validate controls to checkConnectionAccountListener.
	 */
	private OnClickListener listenerToConnectionPage = new OnClickListener() {

		@Override
		public void onClick(View view) {
			setListenerOnEditForConnexion();
			question.setText(getString(R.string.signin_account_connection));								
			editTextPasswordConfirmation.setVisibility(View.GONE);
			linkConnection.setText(getString(R.string.signin_back_to_signup));
			buttonLayout.setOnClickListener(checkConnectionAccountListener);
			icValidate.setOnClickListener(checkConnectionAccountListener);
			
			// The link's new listener restores creation mode and sets listenerToConnectionPage
			// again, so the user can switch back and forth any number of times.
			linkConnection.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					question.setText(getString(R.string.signin_account_creation));								
					editTextPasswordConfirmation.setVisibility(View.VISIBLE);
					linkConnection.setText(getString(R.string.signin_already_signup));
					linkConnection.setOnClickListener(listenerToConnectionPage);
					// The activity's onClick becomes the validate handler again, and its first
					// branch runs because the email field is still shown.
					buttonLayout.setOnClickListener(SignInActivity.this);
					icValidate.setOnClickListener(SignInActivity.this);
					setListenerOnEditTextForCreation();
				}
			});
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					editTextMail.requestFocus();
				}
			}, 100);
			
			
		}
	};
	
	/**
	 * Login submission: it needs a mail and a password, but no confirmation or mail-format check.
	 */
	private OnClickListener checkConnectionAccountListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
	
			if (editTextMail.getText().toString().contentEquals("") || editTextPassword.getText().toString().contentEquals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_LONG).show();
			} else {
				password = editTextPassword.getText().toString();
				mail = editTextMail.getText().toString();
				if(!checkInternetConnection()) {
					return;
				}
				
				// The flags are set as a pair so ConnectionToParse calls connectToAccount and not
				// updateOnlineDatabase.
				if(isConnectedToParse) {
					connectToAccount();
				}else {
					isOnlineDatabaseUpdate = false;
					isConnexionToAccount = true;
					new ConnectionToParse().execute();
				}



			}
		}
	}; 
	
	/**
	 * Installed only after a failed sign-up. It runs the full creation validation and then signs
	 * up directly with the nickname and age already collected.
	 */
	private OnClickListener loginListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			
			if (editTextMail.getText().toString().contentEquals("") || editTextPassword.getText().toString().contentEquals("") || editTextPasswordConfirmation.getText().toString().contentEquals("") ) {
					
					Toast.makeText(getApplicationContext(), getString(R.string.signin_empty), Toast.LENGTH_LONG).show();
				} else if (!editTextPassword.getText().toString().contentEquals(editTextPasswordConfirmation.getText().toString())) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_wrong_password_confirmation), Toast.LENGTH_LONG).show();
				} else if(!editTextMail.getText().toString().contains("@") || !editTextMail.getText().toString().contains(".")) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_wrong_mail), Toast.LENGTH_LONG).show();

				} else {
					if(checkInternetConnection()) {
						// Both controls are disconnected before the request starts, and
						// updateOnlineDatabase installs this listener again if the sign-up fails.
						icValidate.setOnClickListener(null);
						buttonLayout.setOnClickListener(null);
						mail = editTextMail.getText().toString();
						password = editTextPassword.getText().toString();
						
						if(isConnectedToParse) {
							updateOnlineDatabase();
						}else {
							isConnexionToAccount = false;
							isOnlineDatabaseUpdate = true;
							new ConnectionToParse().execute();
						}
					}
				}
		}		
	}; 
	
	/**
	 * onPreExecute shows the connection dialog on the UI thread and doInBackground sets up Parse
	 * off that thread. onPostExecute then dismisses the dialog and runs the follow-up chosen by
	 * the flags.
	 */
	class ConnectionToParse extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Show connexion dialog.
			mDialogConnexion = new DialogConnexion(SignInActivity.this);
			mDialogConnexion.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mDialogConnexion.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mDialogConnexion.setCancelable(false);
			mDialogConnexion.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean isConnected = false;
			connectToParse();
			
			return isConnected;
		}

		@Override
		protected void onPostExecute(Boolean isConnected) {
			isConnectedToParse = true;
			mDialogConnexion.dismiss();
			
			// Callers always set exactly one of the two flags to true, so only one of these
			// branches runs.
			if(isOnlineDatabaseUpdate) {
				updateOnlineDatabase();				
			}
			if(isConnexionToAccount) {
				connectToAccount();				
			}

		}
	}
}
