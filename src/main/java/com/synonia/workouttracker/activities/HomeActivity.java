/*
 * Drives the app's home screen: a three-page pager (exercise list, start, workout list) with
 * matching tabs, a side drawer, and an action bar menu whose visible items are reset for each page
 * and edit state. On the first launch it sends the user to sign-in. After sign-in, or when the
 * stored database version is below DATABASE_VERSION, it empties the local content provider and, on
 * a background thread, seeds muscles, two fixed programs, seven weekly workouts and catalogue
 * exercises, then starts pulling the user's own exercises, workouts, completed workouts and sets
 * from Parse. Local changes go to Parse directly when online or are queued in the updated-data
 * table, and that queue is drained on a normal start with a network. The is_database_updating
 * preference stays true while seeding runs, and drawer navigation and adding or organizing
 * workouts are refused meanwhile. Usage counters kept in preferences are added to a per-user
 * analytics object on Parse and then reset to zero.
 */
package com.synonia.workouttracker.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.AuthorTable;
import com.synonia.workouttracker.database.CourseTable;
import com.synonia.workouttracker.database.ExerciseTable;
import com.synonia.workouttracker.database.ExerciseTargetMuscleTable;
import com.synonia.workouttracker.database.MuscleTable;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.ShelfTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.database.UserDoWorkoutTable;
import com.synonia.workouttracker.database.WorkoutHasExerciseTable;
import com.synonia.workouttracker.database.WorkoutTable;
import com.synonia.workouttracker.dialogs.DialogCoach;
import com.synonia.workouttracker.fragments.ExerciseListFragment;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.synonia.workouttracker.fragments.WorkoutListFragment;
import com.synonia.workouttracker.objects.Workout;
import com.synonia.workouttracker.util.FontsOverride;
import com.synonia.workouttracker.util.WrapContentViewPager;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Home screen that hosts the workout fragments. It pulls the user's workouts, sets, completed
 * sessions and custom exercises from Parse into the local content provider, and pushes usage
 * counters back to Parse.
 * <p>
 * Activity that hosts StartWorkoutFragment and receives its listener callbacks. It also builds the
 * fixed program and the weekly workouts through the insert helpers below.
 * <p>
 * Seeds the workout database through WorkoutContentProvider. The int fields are running counters
 * that supply row ids and positions, so the order of insert calls decides the ids and positions
 * each row receives.
 * <p>
 * Pushes local workout and set changes to Parse and keeps a local queue of changes made while
 * offline. It also holds helpers that insert catalog rows into the content provider.
 */
@SuppressWarnings("ALL")
public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {

	/**
	 * Holds the contextual action bar started by launchEditExerciseListCAB or
	 * launchEditWorkoutListCAB. The page-switch methods finish it when the workout list fragment
	 * reports an edit in progress, which runs the callback's onDestroyActionMode and so saves or
	 * closes that edit.
	 */
	private ActionMode mActionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so the default, monospace and sans-serif
		// fonts are replaced before any view of this screen's layout is inflated.
		setAppFonts();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		getActionBar().setBackgroundDrawable (getResources().getDrawable(R.drawable.shape_actionbar_background));

		// Drawer, animations, pager and tab listeners are all set up before any sign-in or sync
		// starts. initSwitchAnimations comes before initViewPager and the tab listeners because
		// the switchTo methods they lead to start makeAppear and makeDisappear.
		initDrawer();
		initSwitchAnimations();
		initViewPager();
		initClicklisteners();

		// KEY_IS_FIRST_CONNECTION reads true when it has never been written. The sign-in result
		// comes back in onActivityResult under REQUEST_SIGN_IN, and that is where seeding starts
		// for a new user.
		if (isFirstConnection()) {
			Intent intent = new Intent(this, SignInActivity.class);
			startActivityForResult(intent, REQUEST_SIGN_IN);

		} else {
			// A true is_database_updating flag means a seeding run was cut off after onPreExecute
			// set it and before onPostExecute cleared it. The database is emptied and seeded again
			// from the start instead of being resumed, and the sync steps of the else branch are
			// not run on this start.
			if (isDatabaseLoadingNotified()) {
				// continue the update started at first connection
				resetingDatabase();
			} else {
				// Normal start: reseed only if the stored version is behind, push queued
				// custom-exercise changes, drain the rest of the updated-data queue in the
				// background and upload the usage counters. The last three each check for a
				// network themselves.
				checkDatabaseUpdate();
				checkExoPersoUpdateForPARSE();
				new AsyncUpdateNotifiedWorkoutOnPARSE().execute();
				uploadAnalytics();
			}
		}
	}


	/**
	 * Public so fragments and dialogs can refuse actions while seeding runs; it reads false when
	 * the flag has never been written.
	 */
	public boolean isDatabaseLoadingNotified() {
		boolean isNotified = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_IS_DATABASE_UPDATING, false);
		return isNotified;
	}


	/**
	 * The stored version defaults to 1 when missing. Example: a stored 3 is below DATABASE_VERSION
	 * 4, so the database is reset and reseeded and onPostExecute then stores 4; a stored 4 leaves
	 * the database alone.
	 */
	private void checkDatabaseUpdate() {
		boolean isDatabaseUpToDate = true;
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_DATABASE_VERSION, 1) < DATABASE_VERSION) {
			isDatabaseUpToDate = false;
		}

		if(!isDatabaseUpToDate) {
			resetingDatabase();
		}
	}

	/**
	 * Empties the local tables through a query on the provider's reset URI, then seeds them again
	 * in AsyncUpdateDatabase. The seeded rows carry fixed ids, so they are written into tables the
	 * reset has just cleared.
	 */
	private void resetingDatabase() {
		//reseting database to be sure it is empty
		getContentResolver().query(WorkoutContentProvider.CONTENT_URI_RESET_DATABASE, null, null, null, null);
		new AsyncUpdateDatabase().execute();
	}

	/**
	 * DEFAULT and MONOSPACE share one typeface file and SANS_SERIF gets the other one.
	 */
	private void setAppFonts() {
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/AvantGarde-Livre.otf");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/AvantGarde-Livre.otf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/AvantGarde-ExtraLeger.otf");
	}


	/**
	 * Seeds the local database on a background thread, bracketed by the is_database_updating flag
	 * so that a run cut off midway is detected and restarted by onCreate on the next start.
	 */
	class AsyncUpdateDatabase extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the flag is already
			// true when the first seeded row is written and the drawer refuses navigation from
			// that moment on.
			notifyDatabaseUpdate(true);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Fixed data is written first and synchronously; the Parse pulls that follow compute
			// priorities from these rows, e.g. after a fresh seeding the first pulled workout gets
			// priority 8, one above the weekly workouts.
			updateLocalDatabase();
			// Only starts Parse requests. Their rows are inserted by callbacks that can still be
			// running after onPostExecute has cleared the flag.
			updateExoPersoAndRetrieveWorkout();
			updatePerformances();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clears the loading flag and stores DATABASE_VERSION, so the next start's
			// checkDatabaseUpdate finds the database current.
			notifyDatabaseUpdate(false);
			notifyDatabaseUpToDate();
			// The course, author and shelf rows are written in a separate background task once the
			// fixed data is in place.
			new AsyncCreateTestProgramItem().execute();
		}
	}


	/**
	 * Replays the updated-data queue to Parse: edited or deleted workouts, completed workouts,
	 * changed sets and subscription entries. Offline, nothing is read or removed, so the entries
	 * wait for a later start.
	 */
	class AsyncUpdateNotifiedWorkoutOnPARSE extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isOnline()) {
				// Parse has to be initialized before any of the queries or saves that the checks
				// below start.
				connectToParse();
				// The four checks run one after another on this thread, but each only starts Parse
				// requests, so their uploads can finish in any order.
				checkWorkoutToUploadOnPARSE();
				checkUserDoWorkoutToUploadOnPARSE();
				checkSetsToUploadOnPARSE();
				checkSkypeSubscriptionToUploadOnPARSE();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isConnected) {

		}
	}


	/**
	 * Preference keys. Most reads and writes below use the literal strings instead of these
	 * constants, so a key renamed here must also be renamed at those literals.
	 */
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_MAIL = "user_mail";
	public static final String KEY_USER_PASSWORD = "user_password";
	public static final String KEY_IS_FIRST_CONNECTION = "is_first_connection";
	public static final String KEY_DATABASE_VERSION = "database_version";
	public static final String KEY_IS_DATABASE_UPDATING = "is_database_updating";
	public static final String KEY_IS_PERF_RETRIEVING = "is_perf_retrieving";
	/**
	 * Usage counters that createAndUploadAnalytics and updateAnalytics read, send to Parse and
	 * reset to 0.
	 */
	public static final String KEY_ANALYTICS_EXERCISES_TRACKED = "exercises_tracked";
	public static final String KEY_ANALYTICS_COACHTIPS_TRACKER = "coachtips_tracker";
	public static final String KEY_ANALYTICS_VIDEOTIPS_TRACKER = "videotips_tracker";
	public static final String KEY_ANALYTICS_COACHTIPS_EXERCISEPAGE = "coachtips_exercisepage";
	public static final String KEY_ANALYTICS_VIDEOTIPS_EXERCISEPAGE = "videotips_exercisepage";

	/**
	 * Version of the seeded data. Raising it makes any device whose stored database_version is
	 * lower wipe and reseed its local database on its next normal start.
	 */
	private static final int DATABASE_VERSION = 4;

	public FTPClient mFTPClient = null;

	/**
	 * Names of the one-time tutorial flags; launchTutoIfFirstWorkoutList and
	 * launchTutoIfFirstExerciseList use the same strings as literals.
	 */
	private final String DISPLAY_TUTO_FIRST_WORKOUT_LIST = "display_tuto_first_workout_list";
	private final String DISPLAY_TUTO_FIRST_EXERCISE_LIST = "display_tuto_first_exercise_list";

	// DRAWER MENU
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	/**
	 * Drawer labels from R.array.newDrawerMenuArray, indexed by the DRAWER_POSITION_* constants
	 * both for the list rows and for the action bar title.
	 */
	private String[] mDrawerMenuTitles;

	/**
	 * Positions of the drawer rows. They index mDrawerMenuTitles and are matched in
	 * selectDrawerItem, so they must follow the order of the string array. Home has no case there
	 * and only sets the title and closes the drawer.
	 */
	public static final int DRAWER_POSITION_HOME = 0;
	public static final int DRAWER_POSITION_PERFORMANCES = 1;
	public static final int DRAWER_POSITION_THE_COACH = 2;
	public static final int DRAWER_POSITION_COACHING_SKYPE = 3;

	// HOMEACTIVITY CENTER PAGER
	private WrapContentViewPager centerViewPager;
	/**
	 * Loaded once in initSwitchAnimations and started on the background image: makeAppear for the
	 * two list pages, makeDisappear for the start page.
	 */
	private Animation makeAppear;
	private Animation makeDisappear;
	/**
	 * Static so the static CenterPagerAdapter can create and record the pages. The activity casts
	 * them to StartWorkoutFragment, WorkoutListFragment and ExerciseListFragment, so each field
	 * must hold the type its page creates; they stay null until the pager has instantiated that
	 * page.
	 */
	static Fragment startWorkoutFragment;
	static Fragment workoutListFragment;
	static Fragment exerciseMuscleListFragment;

	/**
	 * These values must match the page order of CenterPagerAdapter.
	 */
	public static final int  PAGER_POSITION_EXERCISELIST = 0;
	public static final int  PAGER_POSITION_START = 1;
	public static final int  PAGER_POSITION_WORKOUTLIST = 2;

	/**
	 * Request codes checked in onActivityResult. REQUEST_SIGN_IN, REQUEST_SELECT_WOROUT,
	 * REQUEST_EXERCISE_ACTIVITY and REQUEST_SELECT_WORKOUT_EXERCISES are tested first, in that
	 * order; a result code of ExerciseActivity.RESULT_CODE_ADD_EXERCISE is only matched for the
	 * other request codes.
	 */
	public static final int REQUEST_EXERCISE_ACTIVITY = 2;

	public static final int REQUEST_SELECT_WOROUT = 1;
	public static final int RESULT_WORKOUT_SELECTED = 1992;
	public static final int REQUEST_SPECIFIC_WORKOUT = 3;

	/**
	 * Sign-in results: RESULT_SIGN_IN_DONE equals RESULT_OK and starts seeding,
	 * RESULT_SIGN_IN_ABORTED closes this screen, and any other result is ignored.
	 */
	public static final int REQUEST_SIGN_IN = 0;
	public static final int RESULT_SIGN_IN_DONE = RESULT_OK;
	public static final int RESULT_SIGN_IN_ABORTED = 1;
	public static final int RESULT_RELOAD_LIST = 2;

	public static final int REQUEST_SELECT_WORKOUT_EXERCISES = 4;

	/**
	 * Workout chosen on the load-workout screen. "0" means none has been chosen, and
	 * onStartWorkoutClick does nothing while the id is "0"; the name is passed on to the tracking
	 * screen with it.
	 */
	private String idSelectedWorkout = "0";
	private String nameSelectedWorkout = "";

	/**
	 * Last set_id handed out by insertSetsOfLastExercise. It is pre-incremented, so the first
	 * seeded set of this activity instance gets 1, and it is never reset, so ids run on across
	 * both programs.
	 */
	private int idSet;
	/**
	 * Last tip_id handed out by insertTip, pre-incremented and never reset, so tip ids run on
	 * across all seeded exercises.
	 */
	private int tipId = 0;

	/**
	 * Muscle ids written by createMuscle; crossfit and cardio use the literals 8 and 9 in
	 * createMuscle and createOtherExercises instead of constants.
	 */
	private final int MUSCLE_ID_CHEST = 1;
	private final int MUSCLE_ID_BACK = 2;
	private final int MUSCLE_ID_LEGS = 3;
	private final int MUSCLE_ID_ABS = 4;
	private final int MUSCLE_ID_BICEPS = 5;
	private final int MUSCLE_ID_TRICEPS = 6;
	private final int MUSCLE_ID_SHOULDER = 7;

	/**
	 * First id of each built-in workout. Every program workout takes three consecutive ids, offset
	 * 0 for the 90-minute version, 1 for 60 and 2 for 30 (e.g. 1, 2 and 3), and the seven weekly
	 * workouts take 13 to 19.
	 */
	private final int WORKOUT_ID_PART1_WORKOUT1 = 1;
	private final int WORKOUT_ID_PART1_WORKOUT2 = 4;
	private final int WORKOUT_ID_PART2_WORKOUT1 = 7;
	private final int WORKOUT_ID_PART2_WORKOUT2 = 10;
	private final int WORKOUT_ID_WEEKLY_WORKOUT_MONDAY = 13;

	/**
	 * Ids of the seeded exercises. Ids 1 to 8 come from createExercise's counter, so
	 * createProgramPart1 must create those exercises in exactly this order; 9 to 11 are passed in
	 * directly by createAndInsertLastExerciseInWorkout, and 12 is where createOtherExercises
	 * restarts the counter.
	 */
	private final int EXERCISE_ID_CHEST_PRESS = 1;
	private final int EXERCISE_ID_LAT_PULL_DOWN = 2;
	private final int EXERCISE_ID_LEG_EXTENSION = 3;
	private final int EXERCISE_ID_BARBELL_CURL = 4;
	private final int EXERCISE_ID_PULLEY_EXTENSION = 5;
	private final int EXERCISE_ID_CRUNCH = 6;
	private final int EXERCISE_ID_ROWING_MACHINE = 7;
	private final int EXERCISE_ID_LEG_PRESS = 8;
	private final int EXERCISE_ID_BENCH_PRESS = 9;
	private final int EXERCISE_ID_CONCENTRATION_CURL = 10;
	private final int EXERCISE_ID_PULLUPS = 11;
	private final int EXERCISE_ID_SKULLCRUSHER = 12;

	/**
	 * Position of the next tip within the current exercise. Callers reset it to 0 before each
	 * exercise's first insertTip, so that exercise's tips get positions 1, 2, 3 and so on.
	 */
	private int positionTip = 0;
	/**
	 * Last exercise position used in each duration variant of the workout being built: index 0 is
	 * the 90-minute workout, 1 the 60 and 2 the 30. The program methods reset it before each new
	 * workout.
	 */
	private int[] positionExerciseByDuration = new int[3];
	/**
	 * Last set position used in each duration variant, indexed like positionExerciseByDuration;
	 * set positions run through the whole workout rather than restarting for each exercise.
	 */
	private int[] positionSetByDuration = new int[3];

	/**
	 * Rest given to the seeded sets between sets of one exercise; crunch entries pass 30 instead,
	 * and the last set of every exercise gets 5.
	 */
	private final int REST_TIME = 60;

	/**
	 * Request codes for the new-exercise screen. Only FROM_EXERCISELIST combined with
	 * RESULT_RELOAD_LIST reloads the exercise list on return; FROM_MUSCLELIST is used when no
	 * muscle is open.
	 */
	public static final int REQUEST_CREATE_EXERCISE_FROM_EXERCISELIST = 6;
	public static final int REQUEST_CREATE_EXERCISE_FROM_MUSCLELIST = 5;

	/**
	 * Counter behind createExercise's ids; it is pre-incremented, so starting from 0 the first
	 * exercise created gets 1.
	 */
	private int idExercise = 0;

	/**
	 * Options menu kept from onCreateOptionsMenu; it is null before that, and hideOption and
	 * showOption dereference it.
	 */
	private Menu menu;


	/**
	 * Sets up the drawer list and toggle, with the title starting at the home entry.
	 */
	private void initDrawer() {
		mTitle = getTitle();
		mDrawerMenuTitles = getResources().getStringArray(R.array.newDrawerMenuArray);
		setTitle(mDrawerMenuTitles[DRAWER_POSITION_HOME]);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_row, mDrawerMenuTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// The overrides only defer to the base toggle, which updates the action bar icon as the
		// drawer opens and closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// Registering the toggle as the drawer listener is what keeps its icon state in step with
		// the drawer.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Makes the action bar's home button clickable; onOptionsItemSelected hands its clicks to
		// mDrawerToggle, which opens or closes the drawer.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
	}

	/**
	 * Puts the three pages in the pager and opens it on the middle start page, with the exercise
	 * list to its left and the workout list to its right.
	 */
	private void initViewPager() {
		CenterPagerAdapter centerPagerAdapter = new CenterPagerAdapter(getSupportFragmentManager());
		centerViewPager = (WrapContentViewPager) findViewById(R.id.center_viewpager);
		centerViewPager.setAdapter(centerPagerAdapter);
		// Swipes end up in the same switchTo methods as tab clicks, so tab colours, menu items and
		// the background image follow the page either way.
		centerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageSelected(int position) {
				switch (position) {
				case PAGER_POSITION_EXERCISELIST : switchToExerciseList(); break;
				case PAGER_POSITION_START : switchToStartWorkout(); break;
				case PAGER_POSITION_WORKOUTLIST : switchToWorkoutList(); break;
				default : break;
				}
			}
		});
		// initial position
		centerViewPager.setCurrentItem(PAGER_POSITION_START);
	}

	/**
	 * The background image starts hidden to match the start page, where switchToStartWorkout keeps
	 * it invisible; the two list pages make it visible.
	 */
	private void initSwitchAnimations() {
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.INVISIBLE);
		makeAppear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.appear);
		makeDisappear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.disappear);
	}

	/**
	 * Each tab calls the matching switchTo method, which also moves the pager to that page.
	 */
	private void initClicklisteners() {
		((FrameLayout)findViewById(R.id.switch_exerciseList)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToExerciseList();
			}
		});
		((FrameLayout)findViewById(R.id.switch_startworkout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToStartWorkout();
			}
		});
		((FrameLayout)findViewById(R.id.switch_workoutList)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToWorkoutList();
			}
		});	
	}

	/**
	 * Reads true when the flag has never been written, which sends the user to sign-in.
	 */
	private boolean isFirstConnection() {
		boolean isFirstConnection = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_IS_FIRST_CONNECTION, true);
		return isFirstConnection;
	}

	@Override
	protected void onResume() {
		// Every drawer row except home opens another activity, so on returning here the drawer
		// selection and title are put back on home.
		mDrawerList.setItemChecked(DRAWER_POSITION_HOME, true);
		mDrawerList.setSelection(DRAWER_POSITION_HOME);
		setTitle(mDrawerMenuTitles[DRAWER_POSITION_HOME]);

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dispatched by request code first; see the request code constants for the
		// order of the checks.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SIGN_IN) {
			switch (resultCode) {
			case RESULT_SIGN_IN_DONE :
				String coach_welcome_part1 = getString(R.string.coach_welcome);
				String coach_welcome_part2 = getString(R.string.coach_welcome_tuto);
				String coach_speach = coach_welcome_part1 + userName() + coach_welcome_part2;
				showDialogCoach(coach_speach);
				// A new user's database is seeded only after sign-in succeeds. This path skips
				// checkDatabaseUpdate, and the seeding task stores DATABASE_VERSION when it ends.
				new AsyncUpdateDatabase().execute();
				uploadAnalytics();
				break;
			case RESULT_SIGN_IN_ABORTED :
				// Leaving sign-in without an account closes the home screen too.
				finish();
				break;
			default :
				break;
			}

		} else if (requestCode == REQUEST_SELECT_WOROUT) {
			if (resultCode == RESULT_WORKOUT_SELECTED) {
				// The chosen id and name are kept for onStartWorkoutClick and the name is shown on
				// the start page; this relies on the start page fragment already existing.
				idSelectedWorkout = data.getStringExtra("id_selected_workout");
				nameSelectedWorkout = data.getStringExtra("name_selected_workout");
				StartWorkoutFragment startFragment = (StartWorkoutFragment) startWorkoutFragment;
				startFragment.setWorkoutName(nameSelectedWorkout);
			}
		} else if (requestCode == REQUEST_EXERCISE_ACTIVITY) {
			// Returns to the exercise list page when the exercise screen reports RESULT_OK.
			if (resultCode == RESULT_OK) {
				switchToExerciseList();
			}
		} else if (requestCode == REQUEST_SELECT_WORKOUT_EXERCISES) {
			((WorkoutListFragment) workoutListFragment).displayExerciseList();
			// Runs whatever result the selection screen returns: the open workout's exercise list
			// is refreshed and the workout is sent to Parse, or queued when offline.
			updateWorkoutOnPARSE(((WorkoutListFragment) workoutListFragment).getIdSelectedWorkout());
		} else if (resultCode == ExerciseActivity.RESULT_CODE_ADD_EXERCISE) {

			// Reached for any request code not handled above. The exercise page's selected muscle
			// goes back to "0", the value under which back and the menu treat the page as the
			// muscle list, and that list is reloaded.
			switchToExerciseList();
			((ExerciseListFragment) exerciseMuscleListFragment).setIdSelectedMuscle("0");
			((ExerciseListFragment) exerciseMuscleListFragment).reloadMuscleList();
		} else if ((requestCode == REQUEST_CREATE_EXERCISE_FROM_EXERCISELIST) && (resultCode == RESULT_RELOAD_LIST)) {

			((ExerciseListFragment) exerciseMuscleListFragment).initExerciseList();
		}
	}

	// EDIT WORKOUT LIST

    private ActionMode.Callback mEditWorkoutListCABCallback = new ActionMode.Callback() {
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        mode.getMenuInflater().inflate(R.menu.menu_cab_edit_workoutlist, menu);
	        return true;
	    }
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        // Returning false tells the framework the action mode's menu was not changed.
	        return false;
	    }

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        boolean handled = false;
	        switch (item.getItemId()) {
	        	// Hides the menu and creates the new workout in the background; finishing the mode
	        	// then runs onDestroyActionMode, which takes the fragment out of list edit mode.
	        	case R.id.menu_add_workout : 
	        		displayMenuEditedWorkoutDetails();
					new CreateAndSelectNewWorkout().execute();
	                mode.finish();
	                handled = true;
	                break;
	                
	            default:
	                break;
	        }
	        return handled;
	    }

	    @Override
	    public void onDestroyActionMode(ActionMode mActionMode) {
			// Called whenever the mode ends, whether through mode.finish(), the back key or a page
			// switch, so the workout list leaves list edit mode together with it.
			WorkoutListFragment fragment = (WorkoutListFragment) workoutListFragment;
			fragment.setEditModeForWorkoutList(false);
	    }
    };


    private ActionMode.Callback mEditExerciseListCABCallback = new ActionMode.Callback() {
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        // Action mode shown while a workout's exercise list is being edited.
	        mode.getMenuInflater().inflate(R.menu.menu_cab_edit_exerciselist, menu);
	        return true;
	    }
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        return false;
	    }

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        boolean handled = false;
	        switch (item.getItemId()) {
	        	case R.id.menu_add_exercise_to_workout : 
					// The newly-created flag is cleared before mode.finish(), so
					// onDestroyActionMode takes the saveAndCloseEditMode branch rather than
					// closeOrSaveIfNotEmpty.
					launchExerciseSelection();
					((WorkoutListFragment) workoutListFragment).setNewlyCreatedWorkout(false);
	                mode.finish();
	                handled = true;
	                break;

	            default:
	                break;
	        }
	        return handled;
	    }

	    @Override
	    public void onDestroyActionMode(ActionMode mActionMode) {
			WorkoutListFragment fragment = (WorkoutListFragment) workoutListFragment;
			// A workout flagged as newly created loses the flag and goes through
			// closeOrSaveIfNotEmpty; any other edit goes through saveAndCloseEditMode.
			if (fragment.isNewlyCreatedWorkout()) {
				fragment.setNewlyCreatedWorkout(false);
				((WorkoutListFragment) workoutListFragment).closeOrSaveIfNotEmpty();
			} else {
				fragment.saveAndCloseEditMode();
			}
			// Shows the details menu only while the workout list is the current page. When the
			// mode ends because of a page switch, the switch method sets its own page's menu after
			// finishing the mode.
			if (centerViewPager.getCurrentItem() == PAGER_POSITION_WORKOUTLIST) {
				displayMenuWorkoutDetails();
			}
	    }
    };


	class CreateAndSelectNewWorkout extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... args) {
			// The fragment creates the workout row off the UI thread; the returned id is handed to
			// selectNewlyCreatedWorkout on the UI thread in onPostExecute.
			String newWorkoutId = ((WorkoutListFragment)workoutListFragment).createNewUserWorkout();
			return newWorkoutId;
		}

		@Override
		protected void onPostExecute(String newWorkoutId) {
			((WorkoutListFragment)workoutListFragment).selectNewlyCreatedWorkout(newWorkoutId);
		}
	}

	// AsyncTask which create and add a new exercise to the database
	class CreateNewExercise extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			// Inserts the placeholder exercise under the muscle id passed as the first argument;
			// the menu handler opens ExercisePersoActivity without waiting for it.
			createNewExercise(strings[0]);
			return true;
		}

		protected void onPostExecute(String newWorkoutId) {

		}
	}

	/**
	 * Intent to start selection screen of a workout
	 */
	public void starLoadWorkoutActivity() {
		// The chosen workout comes back in onActivityResult under REQUEST_SELECT_WOROUT with
		// RESULT_WORKOUT_SELECTED and the id_selected_workout and name_selected_workout extras.
		Intent intentSelectWorkout = new Intent(this, LoadWorkoutActivity.class);
		startActivityForResult(intentSelectWorkout, REQUEST_SELECT_WOROUT);
	}

	/**
	 * Hardware back button controls behavior
	 */
	@Override
	public void onBackPressed() {
		// Back is handled inside the pages first: it closes an open muscle or an open workout, and
		// only leaves the screen when nothing is open or the start page is showing.
		switch (centerViewPager.getCurrentItem()) {
		case PAGER_POSITION_EXERCISELIST: 
			// A selected muscle id other than "0" means a muscle's exercise list is open; back
			// returns to the muscle list and re-enables scrolling instead of leaving.
			if(((ExerciseListFragment)exerciseMuscleListFragment).getIdSelectedMuscle().contentEquals("0")){
				super.onBackPressed();
			} else {
				((ExerciseListFragment)exerciseMuscleListFragment).setIdSelectedMuscle("0");
				((ExerciseListFragment)exerciseMuscleListFragment).setScrollable(true);
				((ExerciseListFragment)exerciseMuscleListFragment).displayMuscleList();
				((ExerciseListFragment)exerciseMuscleListFragment).displayPlaceHolderIfCardioCrossfit();


			}
			break;
		case PAGER_POSITION_START: 
			super.onBackPressed();
			break;
		case PAGER_POSITION_WORKOUTLIST: 
			WorkoutListFragment wkListFragment = (WorkoutListFragment) workoutListFragment;
			if(wkListFragment.getIdSelectedWorkout().contentEquals("0")){
				super.onBackPressed();
			} else {
				// Confirms the save with a toast only when the fragment reports edits, then clears
				// that mark so the toast is not shown a second time.
				if(((WorkoutListFragment)workoutListFragment).hasWorkoutBeenEdited()){
					Toast.makeText(getApplicationContext(), 
							getString(R.string.toast_workout_saved), Toast.LENGTH_SHORT).show();
					((WorkoutListFragment)workoutListFragment).setWorkoutHasBeenEdited(false);
				}
				displayMenuWorkoutList();
				((WorkoutListFragment)workoutListFragment).backFromWorkoutDetails();

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Switches to the Exercise list fragment
	 */
	public void switchToExerciseList () {

		// On the first visit ever, the exercise tutorial is shown before the page changes.
		launchTutoIfFirstExerciseList();

		// Leave Workout list fragment edit mode if necessary
		if (workoutListFragment != null) {
			// Either kind of workout-list edit is ended by finishing the action mode, whose
			// onDestroyActionMode saves or closes it; mActionMode was set when that mode was
			// started.
			if(((WorkoutListFragment)workoutListFragment).isExerciseListEdited()){
				mActionMode.finish();
			} else if (((WorkoutListFragment)workoutListFragment).isWorkoutListEdited()){
				mActionMode.finish();
			}
		}

		// The menu follows the exercise page's state: muscle list while no muscle is selected
		// ("0"), exercise list otherwise. Both are skipped while the fragment does not exist yet.
		if (exerciseMuscleListFragment != null && ((ExerciseListFragment)exerciseMuscleListFragment).getIdSelectedMuscle().contentEquals("0")) {			
			displayMenuMuscleList();
		} else if (exerciseMuscleListFragment != null) {
			displayMenuExerciseList();
		}

		// All tabs are reset first so that only the chosen tab ends up highlighted.
		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_exerciseList)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		((FrameLayout) findViewById(R.id.switch_exerciseList)).setBackgroundColor(
				getResources().getColor(R.color.yellow_lion));
		centerViewPager.setCurrentItem(PAGER_POSITION_EXERCISELIST);
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.background_image)).startAnimation(makeAppear);
		if (exerciseMuscleListFragment != null) {
			((ExerciseListFragment)exerciseMuscleListFragment).displayPlaceHolderIfCardioCrossfit();
		}



	}

	/**
	 * Switches to the start workout fragment
	 */	
	public void switchToStartWorkout() {
		// menu is null until onCreateOptionsMenu has run.
		if (menu != null) {
			displayMenuStart();
		}		 
		//Leave Workout list fragment edit mode if necessary
		if (workoutListFragment != null) {
			if(((WorkoutListFragment)workoutListFragment).isExerciseListEdited()){
				mActionMode.finish();
			} else if (((WorkoutListFragment)workoutListFragment).isWorkoutListEdited()){
				mActionMode.finish();
			}
		}

		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_startworkout)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		((FrameLayout) findViewById(R.id.switch_startworkout)).setBackgroundColor(
				getResources().getColor(R.color.yellow_lion));
		// The start page hides the background image that the two list pages show.
		centerViewPager.setCurrentItem(PAGER_POSITION_START);
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.background_image)).startAnimation(makeDisappear);

	}

	/**
	 * Switches to the workout list fragment
	 */
	public void switchToWorkoutList() {		

		// On the first visit ever, the workout list tutorial is shown.
		launchTutoIfFirstWorkoutList();

		WorkoutListFragment wkFragment = (WorkoutListFragment) workoutListFragment;
		// An open workout (an id other than "0") gets the details menu, otherwise the list menu is
		// shown.
		if(!wkFragment.getIdSelectedWorkout().contentEquals("0")){
			displayMenuWorkoutDetails();
		} else {
			displayMenuWorkoutList();
		}

		unselectAllTabs();
		((TextView) findViewById(R.id.text_switch_workoutList)).setTextColor(
				getResources().getColor(R.color.yellow_lion));
		((FrameLayout) findViewById(R.id.switch_workoutList)).setBackgroundColor(
				getResources().getColor(R.color.yellow_lion));
		centerViewPager.setCurrentItem(PAGER_POSITION_WORKOUTLIST);
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.background_image)).startAnimation(makeAppear);
	}

	/**
	 * Make all the tabs unselected
	 */
	public void unselectAllTabs () {		
		((FrameLayout) findViewById(R.id.switch_exerciseList)).setBackgroundColor(
				getResources().getColor(R.color.black));
		((FrameLayout) findViewById(R.id.switch_startworkout)).setBackgroundColor(
				getResources().getColor(R.color.black));
		((FrameLayout) findViewById(R.id.switch_workoutList)).setBackgroundColor(
				getResources().getColor(R.color.black));  

		((TextView) findViewById(R.id.text_switch_exerciseList)).setTextColor(
				getResources().getColor(R.color.white));
		((TextView) findViewById(R.id.text_switch_startworkout)).setTextColor(
				getResources().getColor(R.color.white));
		((TextView) findViewById(R.id.text_switch_workoutList)).setTextColor(
				getResources().getColor(R.color.white));

	}

	@Override
	public void onStartWorkoutClick() {

		// Tracking starts only for a chosen workout that has at least one exercise; an empty one
		// gets a toast, and with no workout chosen nothing happens.
		if(!idSelectedWorkout.contentEquals("0")) {
			if(!isWorkoutEmpty()) {
				Intent startWorkoutNewTracking = new Intent(getApplicationContext(), TrackingUserWorkoutActivity.class);		
				startWorkoutNewTracking.putExtra("workout_id", idSelectedWorkout);
				startWorkoutNewTracking.putExtra("workout_name", nameSelectedWorkout);
				startWorkoutNewTracking.putExtra("exercise_position", 0);
				startActivity(startWorkoutNewTracking);
			} else {
				String workoutEmpty = getString(R.string.workout_empty);
				Toast.makeText(this, workoutEmpty, Toast.LENGTH_SHORT).show();
			}
		} else {
			if(idSelectedWorkout.contentEquals("0")) {				
			} 
		}
	}

	private boolean isWorkoutEmpty(){
		// Counts the non-pro workout_has_exercise rows of the chosen workout, and zero rows means
		// empty. Example: a workout with two linked exercises returns false.
		boolean isEmpty = true;
		String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { idSelectedWorkout, getString(R.string.is_proworkout_false)};
		String sortOrder = null;

		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE,
				projection, selection, selectionArgs, sortOrder);

		cursor.moveToFirst();
		if(cursor.getCount() == 0) {
			isEmpty = true;
		} else {
			isEmpty = false;
		}
		cursor.close();
		return isEmpty;
	}

	private String userName() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to the default-name string when no name was stored.
		String userName = sp.getString("user_name", getString(R.string.user_default_name));
		return userName;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Forwarded so the drawer toggle refreshes its icon after a rotation or other
		// configuration change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	/** Handles a selection in the side drawer */
	public void selectDrawerItem(int position) {
		// While seeding runs, the drawer only shows the loading warning and snaps back to home, so
		// no other screen opens on a half-filled database.
		if(isDatabaseLoadingNotified()){
			displayWarningLoadingToast();
			mDrawerList.setItemChecked(DRAWER_POSITION_HOME, true);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {

			// Performances, the coach screen and the subscription screen each start their own
			// activity; home has no case and only updates the title below.
			switch(position) {
			case DRAWER_POSITION_PERFORMANCES :
				mDrawerList.setItemChecked(DRAWER_POSITION_PERFORMANCES, true);
				mDrawerList.setSelection(DRAWER_POSITION_PERFORMANCES);
				Intent intentPerformances = new Intent(this, PerformancesActivity.class);
				startActivity(intentPerformances);
				break;
			case DRAWER_POSITION_THE_COACH : 
				mDrawerList.setItemChecked(DRAWER_POSITION_THE_COACH, true); 
				mDrawerList.setSelection(DRAWER_POSITION_THE_COACH);
				Intent intentProWorkout = new Intent(this, ProWorkoutActivity.class);
				startActivity(intentProWorkout);
				break;
			case DRAWER_POSITION_COACHING_SKYPE : 
				mDrawerList.setItemChecked(DRAWER_POSITION_COACHING_SKYPE, true); 
				mDrawerList.setSelection(DRAWER_POSITION_COACHING_SKYPE);
				Intent intentSkype = new Intent(this, SkypeActivity.class);
				startActivity(intentSkype);			
				break;	
			}
			// The title changes to the chosen row's label; onResume resets it to home when the
			// started activity returns.
			mDrawerList.setItemChecked(position, true);
			setTitle(mDrawerMenuTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps mTitle and the action bar title in step; initDrawer, onResume and selectDrawerItem
		// all go through it.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		boolean optionItemSelected = true;
		// The toggle claims clicks on the home button first; every other item is handled below.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			optionItemSelected = true;
		} else {

			switch(item.getItemId()) {
			case R.id.menu_coach :

				// The coach's text depends on the page: a greeting with the user's name on the
				// start page, and the list tutorials on the two list pages.
				if (centerViewPager.getCurrentItem() == PAGER_POSITION_START) {
					String coach_welcome_part1 = getString(R.string.coach_welcome);
					String coach_welcome_part2 = getString(R.string.coach_welcome_tuto);
					String coach_speach = new StringBuilder(coach_welcome_part1).append(userName()).append(coach_welcome_part2).toString();
					showDialogCoach(coach_speach);
				} else if (centerViewPager.getCurrentItem() == PAGER_POSITION_EXERCISELIST) {
					String coach_exercice_list = getString(R.string.coach_exercise_list);
					showDialogCoach(coach_exercice_list);
				} else if (centerViewPager.getCurrentItem() == PAGER_POSITION_WORKOUTLIST) {
					String coach_workout_list = getString(R.string.coach_workout_list);
					showDialogCoach(coach_workout_list);
				}
				optionItemSelected = true;
				break;

			case R.id.menu_create_exercise :
				int requestCodeNewExobegin = REQUEST_CREATE_EXERCISE_FROM_EXERCISELIST;
				// The new id is the last exercise_id plus one, computed here before
				// CreateNewExercise runs; that task computes the same value as long as no other
				// exercise row is added in between. Example: a last id of 16 gives 17.
				long newId = getLastExerciseId() + 1;
				String idNewExercise = String.valueOf(newId);
				String nameNewExercise = getString(R.string.perso_new_exo_name);
				String descrNewExercise = getString(R.string.perso_exercise_notes_hint);
				String idMuscle = ((ExerciseListFragment)exerciseMuscleListFragment).getIdSelectedMuscle();
				// With no muscle selected, the exercise is filed under muscle "1" and the
				// muscle-list request code is used, so onActivityResult does not reload an
				// exercise list on return.
				if(idMuscle.contentEquals("0")){
					idMuscle = "1"; 
					requestCodeNewExobegin = REQUEST_CREATE_EXERCISE_FROM_MUSCLELIST;
				}
				String muscleNewExercise = getMuscleNameById(idMuscle);
				// The row is inserted in the background while ExercisePersoActivity opens with the
				// same id, the placeholder name and the muscle's name.
				new CreateNewExercise().execute(idMuscle);

				Intent intentNewExercise = new Intent(this, ExercisePersoActivity.class);
				intentNewExercise.putExtra("id_exercise", idNewExercise);
				intentNewExercise.putExtra("name_exercise", nameNewExercise);
				intentNewExercise.putExtra("descr_exercise", descrNewExercise);
				intentNewExercise.putExtra("muscle_targeted", muscleNewExercise);
				intentNewExercise.putExtra("is_created", true);

				startActivityForResult(intentNewExercise, requestCodeNewExobegin);
				optionItemSelected = true;
				break;

			case R.id.menu_add_exercise_to_workout :
				launchExerciseSelection();
				optionItemSelected = true;
				break;

			case R.id.menu_add_workout :
				// Adding a workout is refused while seeding runs.
				if(isDatabaseLoadingNotified()){
					displayWarningLoadingToast();
				} else {

					// The workout Details Menu is displayed
					displayMenuEditedWorkoutDetails();

					// A new workout is created and selected
					new CreateAndSelectNewWorkout().execute();
				}
				optionItemSelected = true;
				break;

			case R.id.menu_organize_workout :
				// Organizing is refused while seeding runs; otherwise the fragment switches to
				// list edit mode.
				if(isDatabaseLoadingNotified()){
					displayWarningLoadingToast();
				} else {
					((WorkoutListFragment)workoutListFragment).setEditModeForWorkoutList(true);
				}

				optionItemSelected = true;
				break;

			case R.id.menu_edit_workout :
				WorkoutListFragment wkListFragment = (WorkoutListFragment) workoutListFragment;
				// The menu is hidden while the open workout's exercises are being edited.
				displayMenuEditedWorkoutDetails();			
				wkListFragment.editModeForExercisesList();
				optionItemSelected = true;
				break;

			case R.id.menu_delete_workout :
				((WorkoutListFragment)workoutListFragment).displayCoachDeleteWorkout();			
				optionItemSelected = true;
				break;

			default :
				// Any other item goes to the default handling.
				optionItemSelected = super.onOptionsItemSelected(item);
				break;
			}
		}
		return optionItemSelected;
	}

	private void launchExerciseSelection () {
		WorkoutListFragment wkListFragment = (WorkoutListFragment) workoutListFragment;
		// Opens exercise selection for the workout currently open in the list fragment; the return
		// under REQUEST_SELECT_WORKOUT_EXERCISES refreshes that workout and sends it to Parse.
		String idCurrentWorkout = wkListFragment.getIdSelectedWorkout();
		Intent toExerciseSelection = new Intent (this, SelectExerciseWorkoutActivity.class);
		toExerciseSelection.putExtra("id_workout", idCurrentWorkout);
		startActivityForResult(toExerciseSelection, REQUEST_SELECT_WORKOUT_EXERCISES);
	}

	private long getLastExerciseId() {

		// Reads the exercise_id of the last row the provider returns with no sort order, so it is
		// the highest id only when the provider's default order puts that row last. The table must
		// not be empty: with no rows, moveToLast fails and reading the column throws.
		String[] projection = ExerciseTable.TABLE_EXERCISE_COLUMNS;
		String selection = null;
		String[] selectionArgs = null;	
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE, 
				projection, selection, selectionArgs, null);
		cursor.moveToLast();
		long exerciseId = cursor.getLong(cursor.getColumnIndex("exercise_id"));
		cursor.close();
		return exerciseId;

	}

	private String getMuscleNameById(String idMuscle) {
		// Looks up a muscle's name by id; with several matches the last row wins, and an unknown
		// id leaves no row to read.
		String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection = "muscle_id = ? ";
		String[] selectionArgs = {idMuscle};		
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE, 
				projection, selection, selectionArgs, null);
		cursor.moveToLast();
		String muscleName = cursor.getString(cursor.getColumnIndex("muscle_name"));
		cursor.close();
		return muscleName;

	}

	private String getMuscleIdByName(String nameMuscle) {
		// Matches on the upper-cased name, e.g. "Chest" is looked up as "CHEST", so a server name
		// in any case finds a muscle whose stored name is in upper case.
		String formatedMuscleName = lowerCaseToUpperCase(nameMuscle);
		String[] projection = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection = "muscle_name = ? ";
		String[] selectionArgs = {formatedMuscleName};		
		Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE, 
				projection, selection, selectionArgs, null);
		cursor.moveToLast();
		String muscleId = cursor.getString(cursor.getColumnIndex("muscle_id"));
		cursor.close();
		return muscleId;
	}

	private String lowerCaseToUpperCase (String inputString) {		
		// Upper-cases one char at a time with Character.toUpperCase, so the length never changes;
		// String.toUpperCase could instead expand some characters into two.
		StringBuilder sb = new StringBuilder(inputString); 
		for (int index = 0; index < sb.length(); index++)
		{
			char c = sb.charAt(index);
			if (Character.isLowerCase(c))
				sb.setCharAt(index, Character.toUpperCase(c)); 
		}
		return sb.toString();
	}

	public void createNewExercise(String idMuscle) {
		// Inserts a blank exercise with the next free id and links it to the given muscle.
		long newId = getLastExerciseId() + 1;
		ContentValues newExercise = new ContentValues();
		newExercise.put("exercise_id", newId);
		// Starts with the placeholder name and the custom-exercise angle; descriptions and media
		// URIs are empty strings rather than missing values.
		newExercise.put("exercise_name", getString(R.string.perso_new_exo_name));
		newExercise.put("exercise_descr","");
		newExercise.put("exercise_angle",getString(R.string.perso_exercise_angle));
		newExercise.put("execution_complexity","");
		newExercise.put("isolation_level","");
		newExercise.put("uri_icon_exercise","");
		newExercise.put("uri_photo_exercise","");
		newExercise.put("uri_video","");
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, newExercise);

		// The muscle link is what files the new exercise under a muscle in the lists.
		ContentValues newExerciseTargetMuscle = new ContentValues();
		newExerciseTargetMuscle.put("exercise_id", newId);
		newExerciseTargetMuscle.put("muscle_id", idMuscle);		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, newExerciseTargetMuscle);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.coach_menu_home, menu);
		// Kept for hideOption, showOption and getMenu; the start page's set of items is shown
		// first.
		this.menu = menu;
		displayMenuStart();
		return true;
	}

	/**
	 * Method to hide an item of the menu
	 * @param id (int) : id of the item you want to hide
	 */
	public void hideOption(int id) {
		// Requires onCreateOptionsMenu to have run and the id to be in coach_menu_home; otherwise
		// menu or the found item is null and this throws.
		MenuItem item = menu.findItem(id);
		item.setVisible(false);
	}

	/**
	 * Method to show an item of the menu
	 * @param id (int) : id of the item you want to show
	 */
	public void showOption(int id) {
		MenuItem item = menu.findItem(id);
		item.setVisible(true);
	}

	/**
	 * Hides all eight items used by the display methods below.
	 */
	public void hideCompletelyMenu() {
		hideOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}

	public void displayMenuStart() {
		// Each display method sets all eight items explicitly, so the result does not depend on
		// which set was shown before. The start page shows only the coach item.
		showOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}
	
	/** Shows the menu options of the workout list */
	public void displayMenuWorkoutList() { 
		// Workout list: only adding and organizing workouts are offered.
		hideOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		showOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		showOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}

	/** Shows the menu options of the muscle list */
	public void displayMenuMuscleList() {
		// Muscle list: only creating an exercise is offered; the exercise list below shows the
		// same set.
		hideOption(R.id.menu_coach);
		showOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}

	/** Shows the menu options of a muscle's list of exercises */
	public void displayMenuExerciseList() {
		hideOption(R.id.menu_coach);
		showOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		hideOption(R.id.menu_edit_workout);
		hideOption(R.id.menu_delete_workout);
		hideOption(R.id.menu_add_exercise_to_workout);
	}


	/** Hides the menu while the workout list is edited */
	public void displayMenuEditedWorkoutList(){ 
		// Editing the list hides every item; the actions then come from the action mode.
		hideCompletelyMenu();
	}
	
	/** Shows the menu options of the detailed exercises of a workout */
	public void displayMenuWorkoutDetails() {
		// Open workout: edit, delete and add exercise are offered.
		hideOption(R.id.menu_coach);
		hideOption(R.id.menu_create_exercise);
		hideOption(R.id.menu_add_workout);
		hideOption(R.id.menu_organize_exercise);
		hideOption(R.id.menu_organize_workout);
		showOption(R.id.menu_edit_workout);
		showOption(R.id.menu_delete_workout);
		showOption(R.id.menu_add_exercise_to_workout);
	}

	/** Hides the menu while the workout details are edited */
	public void displayMenuEditedWorkoutDetails() {
		hideCompletelyMenu();
	}

	private void showDialogCoach(String textToDisplay) {
		// The first menu item's icon is swapped while the dialog is up, and the dismiss listener
		// swaps it back. menu is still null when sign-in returns before the screen was first shown.
		if (menu != null) {
			menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach_jaune));
		}
		final DialogCoach dialogCoach = new DialogCoach(this, textToDisplay);

		// Margins for the top-right position, as fractions of the screen size, before the density
		// adjustment below.
		final float HORZONTAL_COEF = (float) 0.085;
		final float VERTICAL_COEF = (float) 0.17;

		// A transparent window background leaves only the dialog's own layout visible.
		dialogCoach.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCoach.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_coach));
			}
		});

		Window window = dialogCoach.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// Anchors the dialog to the top-right corner of the screen.
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		// Adjust the margins to the screen density.
		{
			// Get the screen's density scale
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Divides by the scaled density, so the margins shrink on denser screens. Example:
			// with a scaledDensity of 2.0 the margins become 0.0425 of the width and 0.085 of the
			// height.
			final float WidthCoef = HORZONTAL_COEF / metrics.scaledDensity;
			final float HeightCoef = VERTICAL_COEF / metrics.scaledDensity;
			wlp.horizontalMargin = WidthCoef;
			wlp.verticalMargin = HeightCoef;
		}
		// The changed attributes only take effect once they are set back on the window.
		window.setAttributes(wlp);
		dialogCoach.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // Permet de ne pas assombrir l'arrière plan !!
		dialogCoach.show();
	}

	/** Check if it's the user's first workout list, to launch the workout coach notice */
	private void launchTutoIfFirstWorkoutList() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so the tutorial shows on the first visit; the flag is then written
		// false with commit and stays false until the preferences are cleared.
		boolean isTutoDisplayed = sp.getBoolean("display_tuto_first_workout_list", true);
		if (isTutoDisplayed) {
			String textTuto = getString(R.string.coach_workout_list);
			showDialogCoach(textTuto);
			SharedPreferences.Editor editeur = sp.edit();
			editeur.putBoolean("display_tuto_first_workout_list", false);
			editeur.commit();
		}
	}


	/** Check if it's the user's first exercise list, to launch the exercise coach notice */
	private void launchTutoIfFirstExerciseList() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Same one-time pattern as the workout list tutorial, with its own flag.
		boolean isTutoDisplayed = sp.getBoolean("display_tuto_first_exercise_list", true);
		if (isTutoDisplayed) {
			String textTuto = getString(R.string.tuto_exo_perso);
			showDialogCoach(textTuto);
			SharedPreferences.Editor editeur = sp.edit();
			editeur.putBoolean("display_tuto_first_exercise_list", false);
			editeur.commit();
		}
	}


	/** Gives access to the options menu */
	public Menu getMenu() {
		// Lets fragments reach the menu; null before onCreateOptionsMenu.
		return menu;
	}

	public void displayWarningLoadingToast() {
		// The warning is shown in the coach dialog, not as a toast.
		String warningText = getString(R.string.warning_database_loading);
		showDialogCoach(warningText);
	}

	private String getTodaysDate() {
		final String date_format = "yyyy-MM-dd";
		// Four-digit year, month and day separated by dashes, formatted with Locale.US so the
		// digits stay ASCII whatever the device locale; this pattern also sorts correctly as text.
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String todays_date = sdf.format(Calendar.getInstance().getTime());
		return todays_date;
	}

	
	public boolean isOnline() {
		// Connected or connecting counts as online, so a request can still fail after this returns
		// true; no active network returns false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	private void connectToParse() {
		// Initializes Parse with the application id and client key; the sync paths call it before
		// each batch of Parse work.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY"); 
	}

	public void launchEditExerciseListCAB() {
		// The mode is stored so the page-switch methods can finish it.
		mActionMode = startActionMode(mEditExerciseListCABCallback);
	}
	public void launchEditWorkoutListCAB() {
		mActionMode = startActionMode(mEditWorkoutListCABCallback);
	}

	
	/**
	 * Pass-throughs for fragments and dialogs that need the workout list fragment.
	 */
	public void displayWkFragmentExerciseList() {
		((WorkoutListFragment) workoutListFragment).displayExerciseList();
	}
	public void displayWkFragmentWorkoutList() {
		((WorkoutListFragment) workoutListFragment).reloadWorkoutList();
	}

	public WrapContentViewPager getWrapContentViewPager() {
		return centerViewPager;
	}

	/** check if some modifications have been done on exercises perso offline.
	 * (for example, an exercise perso got deleted, or changed to be muscle X instead of muscle Y)
	 * If so, modify the exercise on the server too. And clear the "exercise perso notifications" of the UpdatedDataTable */
	private void checkExoPersoUpdateForPARSE() {
		// Pushes custom-exercise changes queued in the updated-data table: each queued exercise id
		// is updated, created or marked deleted on Parse.
		if (isOnline()) {
			connectToParse();		
			// get all the exercise perso notifications
			String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
			String selection = "action_type = ? ";
			// Only entries of the custom-exercise action type are read here; the other types are
			// drained by AsyncUpdateNotifiedWorkoutOnPARSE.
			String[] selectionArgs = { getString(R.string.key_modify_onPARSE_exercisePerso) };
			String sortOrder = null; 
			Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// get the user, then sync that exercise with the server:
				//	if still around, update it
				//	if it's deleted, do the same on the server
				String idExoPerso = cursor.getString(cursor.getColumnIndex("object_id"));
				// Each entry only starts its own Parse work; the entries are deleted after the
				// loop, while that work can still be running.
				getCurrentUserAndUpdateExoPersoOnPARSE(idExoPerso);
				cursor.moveToNext();
			}
			cursor.close();
			// clear the notifications for the exercices perso
			clearExoPersoLocalNotifications();
		}
	}


	/** Clears the "exercise perso notifications" of the UpdatedDataTable */
	private void clearExoPersoLocalNotifications() {
		String selection = "action_type = ? ";
		String[] selectionArgs = { getString(R.string.key_modify_onPARSE_exercisePerso) };
		getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection, selectionArgs);
	}

	private void getCurrentUserAndUpdateExoPersoOnPARSE(final String idExoPerso) {
		// Uses the cached Parse user when there is one; otherwise it logs in with the stored mail
		// and password, and a failed login leaves this exercise unsynced.
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						updateOrDeleteExoPersoOnPARSE(idExoPerso, user.getObjectId());
					}
				}
			});
		} else {
			updateOrDeleteExoPersoOnPARSE(idExoPerso, currentUser.getObjectId());
		}
	}

	private void updateOrDeleteExoPersoOnPARSE(final String idExoPerso, final String userId) {
		// get data from DB
		String[] projection = ExerciseTable.TABLE_EXERCISE_COLUMNS;
		String selection = "exercise_id = ? ";
		String[] selectionArgs = { idExoPerso };
		String sortOrder = null;
		// A local exercise row means the exercise still exists and its current name and notes are
		// sent; no row means it was deleted locally.
		Cursor cursor =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE,
				projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		if (cursor.getCount() != 0) { // if the exercise actually exists, update it on Parse
			String nameExercise = cursor.getString(cursor.getColumnIndex("exercise_name"));
			String descrExercise = cursor.getString(cursor.getColumnIndex("exercise_descr"));
			updateOrCreateExoPersoOnPARSE(idExoPerso, nameExercise, descrExercise, userId);
		} else { // the exercise doesn't exist anymore, so it has been deleted 
			// check if the exercise has been created on Parse.
			// 		if so, delete it on PARSE
			searchExoPersoToDeleteOnPARSE(idExoPerso, userId);
		}
		cursor.close();
	}	


	private void searchExoPersoToDeleteOnPARSE(String idExoPerso, final String userId) {
		// Looks for this user's live custom exercise with the same local id; only a row in the
		// created state can be marked deleted.
		ParseQuery<ParseObject> checkIfExoPersoExist = ParseQuery.getQuery("ExercisePersoOrUpdates");
		checkIfExoPersoExist.whereEqualTo("userId", userId);
		checkIfExoPersoExist.whereEqualTo("exerciseId", idExoPerso);
		checkIfExoPersoExist.whereEqualTo("exerciseType", getString(R.string.key_exerciseType_perso));
		checkIfExoPersoExist.whereEqualTo("state", getString(R.string.key_state_exercise_created));

		checkIfExoPersoExist.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					// Only the first match is marked deleted.
					if (scoreList.size() != 0) { // if there are some exercises to delete
						String objectId = scoreList.get(0).getObjectId();
						deleteExoPersoOnPARSE(userId, objectId);
					}
				}}});
	}

	private void deleteExoPersoOnPARSE(final String userId, String objectId) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExercisePersoOrUpdates");
		query.getInBackground(objectId, new GetCallback<ParseObject>() {
			public void done(ParseObject exoToUpdate, ParseException e) {
				if (e == null) {
					// The server row is kept with its state changed to deleted;
					// retrieveExoPersoFromServer only pulls rows in the created state, so it is
					// not brought back on a reseed.
					exoToUpdate.put("state", getString(R.string.key_state_exercise_deleted));
					saveInBackgroundAndShowError(exoToUpdate, "Delete ExoPerso");
				}
			}
		});
	}

	private void updateOrCreateExoPersoOnPARSE(final String idExoPerso, final String nameExercise, final String descrExercise, final String userId) {
		// get the name of the muscle
		String[] projection = ExerciseTargetMuscleTable.TABLE_EXERCISE_TARGET_MUSCLE_COLUMNS;
		String selection = "exercise_id = ? ";
		String[] selectionArgs = { idExoPerso };
		String sortOrder = null;
		// The server stores the muscle by name, so the id is read from the exercise's
		// target-muscle link and turned into a name; addExoPersoToDatabase maps it back with
		// getMuscleIdByName. The link row must exist.
		Cursor cursor =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE,
				projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		String idMuscle = cursor.getString(cursor.getColumnIndex("muscle_id"));
		cursor.close();

		String[] projection1 = MuscleTable.TABLE_MUSCLE_COLUMNS;
		String selection1 = "muscle_id = ? ";
		String[] selectionArgs1 = { idMuscle };
		String sortOrder1 = null;
		Cursor cursor1 =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_MUSCLE,
				projection1, selection1, selectionArgs1, sortOrder1);
		cursor1.moveToFirst();
		final String muscleName = cursor1.getString(cursor1.getColumnIndex("muscle_name"));
		cursor1.close();

		// check if this exercise already exists on Parse
		// if so, update it with the values locally available
		ParseQuery<ParseObject> checkIfExoPersoExist = ParseQuery.getQuery("ExercisePersoOrUpdates");
		// Same match as searchExoPersoToDeleteOnPARSE: this user, this local id, the custom type
		// and the created state.
		checkIfExoPersoExist.whereEqualTo("userId", userId);
		checkIfExoPersoExist.whereEqualTo("exerciseId", idExoPerso);
		checkIfExoPersoExist.whereEqualTo("exerciseType", getString(R.string.key_exerciseType_perso));
		checkIfExoPersoExist.whereEqualTo("state", getString(R.string.key_state_exercise_created));

		checkIfExoPersoExist.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					// No live server row yet, so a new one is created; otherwise the first match
					// is updated.
					if (scoreList.size() == 0) {
						// no exercise is found with this id
						// so it's time to create it
						createExoPersoOnPARSE(userId, idExoPerso, nameExercise, descrExercise, muscleName);	
					} else { // exo found, time to update
						String objectId = scoreList.get(0).getObjectId();
						updateExoPersoOnPARSE(userId, objectId, nameExercise, descrExercise, muscleName);
					}
				}}});
	}


	private void createExoPersoOnPARSE(String userId, String idExoPerso, String nameExercise,
			String descrExo, String muscleName) {
		// A new server row starts in the created state, which is what both the sync queries and
		// retrieveExoPersoFromServer match.
		ParseObject exercisePerso = new ParseObject("ExercisePersoOrUpdates"); 
		exercisePerso.put("userId", userId); 
		exercisePerso.put("exerciseType", getString(R.string.key_exerciseType_perso)); 
		exercisePerso.put("exerciseId", idExoPerso); 
		exercisePerso.put("exerciseName", nameExercise);
		exercisePerso.put("muscleExercise", muscleName);
		exercisePerso.put("notesExercise", descrExo);
		exercisePerso.put("state", getString(R.string.key_state_exercise_created));
		saveInBackgroundAndShowError(exercisePerso, "Create ExoPerso");
	}

	private void updateExoPersoOnPARSE(final String userId, String objectId, final String nameExercise,
			final String descrExo, final String muscleName) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExercisePersoOrUpdates");
		query.getInBackground(objectId, new GetCallback<ParseObject>() {
			public void done(ParseObject exoToUpdate, ParseException e) {
				if (e == null) {
					// Only userId, name, muscle and notes are rewritten; id, type and state stay
					// as they were.
					exoToUpdate.put("userId", userId); 
					exoToUpdate.put("exerciseName", nameExercise);
					exoToUpdate.put("muscleExercise", muscleName);
					exoToUpdate.put("notesExercise", descrExo);
					saveInBackgroundAndShowError(exoToUpdate, "Update ExoPerso");
				}
			}
		});
	}


	/** get the parse currentUser account (logging in if needed) to retrieve the user's workouts from the server */
	private void setCurrentUserAndRetrieveWorkout() {
		// Same login pattern as the other sync paths: the cached user, else a login with the
		// stored credentials; nothing is pulled if the login fails.
		final ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveWorkoutFromServer(user.getObjectId());
					}
				}
			});
		} else {
			retrieveWorkoutFromServer(currentUser.getObjectId());
		}
	}


	/** Download the data from parse related to the workout + "workout has exercise" */
	private void retrieveWorkoutFromServer(String userId) {
		// Pulls every server Workout row of this user into the local workout table.
		ParseQuery<ParseObject> workoutQuery = ParseQuery.getQuery("Workout");
		workoutQuery.whereEqualTo("userId", userId);

		workoutQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if (scoreList.size() != 0) { 
						for (int i = 0; i < scoreList.size(); i++) {
							addWorkoutToDatabase(scoreList.get(i));
						}
					}
				}}});

		// The exercise links come from a separate query whose callback may run before or after the
		// workout callback, so links can be inserted before their workout row.
		ParseQuery<ParseObject> workoutExoQuery = ParseQuery.getQuery("WorkoutExo");
		workoutExoQuery.whereEqualTo("userId", userId);

		workoutExoQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if (scoreList.size() != 0) { 
						for (int i = 0; i < scoreList.size(); i++) {
							addWorkoutHasExerciseToDatabase(scoreList.get(i));
						}
					}
				}}});
	}

	/** This code is launched multiple times depending the result of the parse query in retrieveWorkoutFromServer
	 * It creates locally the workout read from the parse object
	 * */
	private void addWorkoutToDatabase(ParseObject workoutParse) {
		// The server's workoutState becomes the local workout_category.
		String workoutId = workoutParse.getString("workoutId");
		String workoutName = workoutParse.getString("workoutName");

		String workoutState = workoutParse.getString("workoutState");
		createWorkoutLocally(workoutId, workoutName, workoutState);
	}


	/** Creates locally a workout retrieved from the server, replacing any existing one with the same id */
	private void createWorkoutLocally(String workoutId, String workoutName, String workoutState) {
		// Priority is computed before the old row is deleted, so a replaced workout still lands
		// above all others: with a highest priority of 7, the first pulled workout gets 8 and the
		// next 9.
		long priority_newWorkout = getHighestPriorityWorkoutInDatabase() + 1;
		
		// first check workout doesn't exist already. If it does, delete it
		// that way, workout will be in sync with what's in PARSE
		deleteWoroutIfExists(workoutId);
		
		ContentValues workout = new ContentValues();
		workout.put("workout_id", workoutId);
		workout.put("workout_name", workoutName);
		workout.put("workout_priority", priority_newWorkout);
		workout.put("proworkout_position","");
		workout.put("workout_descr", "");
		workout.put("workout_category",workoutState);
		workout.put("is_proworkout", getString((R.string.is_proworkout_false)));
		workout.put("uri_photo_before_after", "");
		workout.put("proworkout_program_id", 0);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, workout);
	}


	private long getHighestPriorityWorkoutInDatabase() {
		// Reads the workout table sorted by priority, highest first, and returns the first row's
		// value; the table must hold at least one workout.
		String[] projection = { "workout_priority" };
		String selection = null;
		String[] selectionArgs = null;
		// The CAST sorts numerically even if priorities were stored as text, so 10 comes before 9
		// rather than after it.
		String sortOrder = "CAST(workout_priority AS INTEGER) DESC" ;

		Cursor cursor =	getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT,
				projection, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		long highestPriority = cursor.getLong(cursor.getColumnIndex("workout_priority"));	
		cursor.close();

		return highestPriority;
	}

	/** called by createWorkoutLocally */
	private void deleteWoroutIfExists(String workoutId) {
		// Only non-pro rows with this id are removed, so a pro workout sharing the id stays.
		String selection = "workout_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { workoutId, this.getString(R.string.is_proworkout_false) }; 
		
		getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_WORKOUT, selection, selectionArgs);
	}
	
	/**
	 * Set once counters have been sent in this activity instance; the find callback in
	 * updateAnalytics checks it, so counters are applied to Parse only once per instance.
	 */
	private boolean isAnalyticsUpdated = false;

	
	private void addWorkoutHasExerciseToDatabase(ParseObject workoutExoParse){
		String workoutId = null;
		String exerciseId = null;
		String positionExercise = null;
		
		// The three fields are read as strings and stored as given.
		workoutId = workoutExoParse.getString("workoutId");
		exerciseId = workoutExoParse.getString("exerciseId");
		positionExercise = workoutExoParse.getString("positionExercise");
		
		createWorkoutHasExerciseLocally(workoutId, exerciseId, positionExercise);
	}
	
	
	private void createWorkoutHasExerciseLocally(String workoutId, String exerciseId, String positionExercise){
		
		// Links are stored as non-pro with the server's exercise position.
		ContentValues workout_has_exercise = new ContentValues();
		workout_has_exercise.put("workout_id", workoutId);
		workout_has_exercise.put("exercise_id", exerciseId);
		workout_has_exercise.put("exercise_position", positionExercise);
		workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, workout_has_exercise);
	}


	private void setCurrentUserAndRetrieveSets(){
		
		// Same login pattern; on success both the set definitions and the done sets are pulled.
		ParseUser currentUser = ParseUser.getCurrentUser();
		
		if(currentUser == null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {

				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveSetsFromServer(user.getObjectId());
					}
				}
			});
		}else{
			retrieveSetsFromServer(currentUser.getObjectId());
		}
	}
	
	
	private void retrieveSetsFromServer(final String userId){
		// Set definitions from WorkoutSet go to the local set table through
		// addWorkoutSetToDatabase.
		ParseQuery<ParseObject> workoutQuery = ParseQuery.getQuery("WorkoutSet");
		workoutQuery.whereEqualTo("userId", userId);

		workoutQuery.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addWorkoutSetToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
		
		// Retrieve also the Set Done
		
		ParseQuery<ParseObject> workoutPerformancesQuery = ParseQuery.getQuery("WorkoutSetDone");
		// Done sets from WorkoutSetDone go to user_do_set; this query runs independently of the
		// first one.
		workoutPerformancesQuery.whereEqualTo("userId", userId);

		workoutPerformancesQuery.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addWorkoutSetDoneToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
	}
	
	private void addWorkoutSetToDatabase(ParseObject setParse){
		String setId = null;
		String workoutId = null;
		String exerciseId = null;
		String position = null;
		String repetitions = null;
		String weight = null;
		String restTime = null;
		
		setId = setParse.getString("setId");
		workoutId = setParse.getString("workoutId");
		exerciseId = setParse.getString("exerciseId");
		position = setParse.getString("position");
		repetitions = setParse.getString("repetitions");
		weight = setParse.getString("weight");
		restTime = setParse.getString("restTime");
		
		createSetLocally(setId, workoutId, exerciseId, position, repetitions, weight, restTime);
	}
	
	
	private void createSetLocally(String setId, String workoutId, String exerciseId, String position, String repetitions, String weight, String restTime){
		
		// Pulled sets are stored as non-pro with set_duration 0; the server fields arrive as
		// strings.
		ContentValues newSet = new ContentValues();
		
		newSet.put("set_id", setId);
		newSet.put("workout_id", workoutId);
		newSet.put("is_proworkout", getString(R.string.is_proworkout_false));
		newSet.put("exercise_id", exerciseId);
		newSet.put("set_position", position);
		newSet.put("repetitions", repetitions);
		newSet.put("weight", weight);
		newSet.put("rest_period", restTime);
		newSet.put("set_duration", 0);
		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, newSet);
	}

	
	private void addWorkoutSetDoneToDatabase(ParseObject setParse){
		String setId = null;
		String executionDate = null;
		String repetitions = null;
		String weight = null;
		String restTime = null;
		String isProWorkout = null;
		
		setId = setParse.getString("setId");
		executionDate = setParse.getString("executionDate");
		repetitions = setParse.getString("repetitions");
		weight = setParse.getString("weight");
		restTime = setParse.getString("restTime");
		isProWorkout = setParse.getString("isProWorkout");
		
		createSetDoneLocally(setId, executionDate, repetitions, weight, restTime, isProWorkout);
	}
	
	private void createSetDoneLocally(String setId, String executionDate, String repetitions, String weight, String restTime, String isProWorkout){
		
		// Done sets keep the server's isProWorkout flag and execution date, with set_duration 0.
		ContentValues newSet = new ContentValues();
		
		newSet.put("user_id", 0);
		newSet.put("set_id", setId);
		newSet.put("is_proworkout", isProWorkout);
		newSet.put("execution_date", executionDate);
		newSet.put("repetitions", repetitions);
		newSet.put("weight", weight);
		newSet.put("rest_period", restTime);
		newSet.put("set_duration", 0);
		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, newSet);

	}
	
	
	private void setCurrentUserAndRetrieveUserDoWorkout(){
		ParseUser currentUser = ParseUser.getCurrentUser();
		if(currentUser == null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveUserDoWorkoutFromServer(user.getObjectId());
					}
				}
			});
		}else{
			retrieveUserDoWorkoutFromServer(currentUser.getObjectId());
		}
	}
	
	private void retrieveUserDoWorkoutFromServer(final String userId){
		// Pulls every completed-workout row of this user.
		ParseQuery<ParseObject> userDoWorkoutQuery = ParseQuery.getQuery("UserDoWorkout");
		userDoWorkoutQuery.whereEqualTo("userId", userId);
		userDoWorkoutQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addUserDoWorkoutToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
	}
	
	private void addUserDoWorkoutToDatabase(ParseObject userDoWorkoutObject){
		String workoutId = null;
		String executionDate = null;
		
		workoutId = userDoWorkoutObject.getString("workoutId");
		executionDate = userDoWorkoutObject.getString("executionDate");
		
		// Add it to the database
		ContentValues newWorkoutDone = new ContentValues();
		
		// Stored with user_id 1, the non-pro flag and 0 points.
		newWorkoutDone.put("user_id", 1);
		newWorkoutDone.put("workout_id", workoutId);
		newWorkoutDone.put("is_proworkout", getString(R.string.is_proworkout_false));
		newWorkoutDone.put("execution_date", executionDate);
		newWorkoutDone.put("workout_points", 0);
		
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, newWorkoutDone);
		
		
	}
	
	
	private void setCurrentUserAndRetrieveExoPerso(){
		
		ParseUser currentUser = ParseUser.getCurrentUser();
		
		if(currentUser == null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
			String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
			String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
			
			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {

				@Override
				public void done(ParseUser user, ParseException e) {
					if (user != null) {
						retrieveExoPersoFromServer(user.getObjectId());
					}
				}
			});
		}else{
			retrieveExoPersoFromServer(currentUser.getObjectId());
		}
		
		
		
	}
	
	private void retrieveExoPersoFromServer(final String userId){
		// Only custom exercises in the created state are pulled; those marked deleted by
		// deleteExoPersoOnPARSE stay on the server only.
		ParseQuery<ParseObject> exoPersoQuery = ParseQuery.getQuery("ExercisePersoOrUpdates");
		exoPersoQuery.whereEqualTo("userId", userId);
		exoPersoQuery.whereEqualTo("state", getString(R.string.key_state_exercise_created));

		
		exoPersoQuery.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					if(scoreList.size() != 0){
						for (int i = 0; i < scoreList.size(); i++) {						
							addExoPersoToDatabase(scoreList.get(i));
						}
					}
				}
			}
		});
	}
	
	
	private void addExoPersoToDatabase(ParseObject exoPersoParse){
		
		
		String idExercise = null;
		String exerciseName = null;
		String exerciseNotes = null;
		String targetedMuscleName = null;
		String targetedMuscleId = null;
		String uriVideo = "";
		String uriIcon = "";
		String uriPhoto = "";
		
		idExercise = exoPersoParse.getString("exerciseId");
		exerciseName = exoPersoParse.getString("exerciseName");
		exerciseNotes = exoPersoParse.getString("notesExercise");
		targetedMuscleName = exoPersoParse.getString("muscleExercise");
		// The muscle name stored on the server is turned back into a local muscle id; a name with
		// no matching muscle leaves no row to read.
		targetedMuscleId = getMuscleIdByName(targetedMuscleName);
		createExerciseLocally(idExercise, targetedMuscleId, exerciseName, exerciseNotes, getString(R.string.perso_exercise_angle), uriIcon, uriVideo, uriPhoto);
	}
	
	
	private void createExerciseLocally(String idExercise, String idMuscle, String nameExercise, String descrExercise, String angleExercise, String uriIcon, String uriVideo, String uriPhoto){
		// Keeps the server's exercise id, so later syncs of this exercise match the same server
		// row; media URIs are empty and both levels are 1.
		ContentValues exercise = new ContentValues();
		exercise.put("exercise_id", idExercise);
		exercise.put("exercise_name", nameExercise);
		exercise.put("exercise_descr", descrExercise);
		exercise.put("isolation_level", 1);
		exercise.put("execution_complexity", 1);
		exercise.put("uri_photo_exercise", uriPhoto);
		exercise.put("uri_icon_exercise", uriIcon);
		exercise.put("uri_video", uriVideo);
		exercise.put("exercise_angle", angleExercise);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);
		
		// Adding the exercise target muscle
		
		ContentValues exerciseTargetMuscle = new ContentValues();
		exerciseTargetMuscle.put("exercise_id", idExercise);
		exerciseTargetMuscle.put("muscle_id", idMuscle);
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, exerciseTargetMuscle);
	}
	
	
	/****************************************************/
	/************** Upload on Parse**********************/
	/****************************************************/
	
	private void uploadAnalytics(){
		
		// Only online; the counters stay in preferences until a later start with a network.
		if(isOnline()){
			new ConnectUpdateAnalytics().execute();
			
		}
	}
	
	/**--------------AsyncTask : Connect and update analytics-----**/
	class ConnectUpdateAnalytics extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... args) {
			
			
			// Parse is initialized on the background thread before the analytics lookup.
			connectToParse();
			
			updateAnalytics();
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean isConnected) {
		}
	}
	
	private void updateAnalytics() {
		// Needs a cached Parse user. Unlike the sync paths, no login is attempted, so without one
		// nothing is sent and the counters keep accumulating locally.
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) {
			final String userId = currentUser.getObjectId();

			/* Update the analytics in Parse */
			ParseQuery<ParseObject> queryUserAnalytics = ParseQuery
					.getQuery("userAnalytics");
			queryUserAnalytics.whereEqualTo(
					"userId", userId);
			queryUserAnalytics.findInBackground(new FindCallback<ParseObject>() {
				public void done(final List<ParseObject> scoreList,
						ParseException e) {
					// A user without an analytics row gets a new one; otherwise the first row
					// found is updated.
					if (e == null && !isAnalyticsUpdated) {
						if (scoreList.size() == 0) {
							createAndUploadAnalytics(userId);
						} else {
							ParseObject userAnalytics = scoreList.get(0);
							updateAnalytics(userId, userAnalytics);
						}
					}
				}
			});
		}
	}
	
	
	private void createAndUploadAnalytics(String userId){
		
		// Creates the user's first analytics row from the local counters.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor mEditor = sp.edit();
		
		long vidreoTipsTracker = sp.getLong("videotips_tracker", 0);
		long vidreoTipsExercisePage = sp.getLong("videotips_exercisepage", 0);
		long coachTipsTracker = sp.getLong("coachtips_tracker", 0);
		long coachTipsExercisePage = sp.getLong("coachtips_exercisepage", 0);
		long exercisesTracked = sp.getLong("exercises_tracked", 0);
		
		// The counters are zeroed right after being read, so the next upload only carries counts
		// made after this one.
		mEditor.putLong("videotips_tracker", 0);
		mEditor.putLong("videotips_exercisepage",0);
		mEditor.putLong("coachtips_tracker", 0);
		mEditor.putLong("coachtips_exercisepage", 0);
		mEditor.putLong("exercises_tracked", 0);
		mEditor.commit();
		
		ParseObject userAnalytics = new ParseObject("userAnalytics");

		userAnalytics.put("userId", userId);
		userAnalytics.put("videoTipsExercisePage", vidreoTipsExercisePage);
		userAnalytics.put("videoTipsTracker", vidreoTipsTracker);
		userAnalytics.put("coachTipsExercisePage", coachTipsExercisePage);
		userAnalytics.put("coachTipsTracker", coachTipsTracker);
		userAnalytics.put("exercisesTracked", exercisesTracked);
		userAnalytics.saveInBackground();
		
		isAnalyticsUpdated = true;
	}
	
	private void updateAnalytics(String userId, ParseObject userAnalytics) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor mEditor = sp.edit();
		
		
		// Totals stored on the server so far.
		long vidreoTipsTracker = userAnalytics.getLong("videoTipsTracker");
		long vidreoTipsExercisePage = userAnalytics.getLong("videoTipsExercisePage");
		long coachTipsTracker = userAnalytics.getLong("coachTipsTracker");
		long coachTipsExercisePage = userAnalytics.getLong("coachTipsExercisePage");
		long exercisesTracked = userAnalytics.getLong("exercisesTracked");
		
		
		long vidreoTipsTrackerIncrementation = sp.getLong("videotips_tracker", 0);
		long vidreoTipsExercisePageIncrementation = sp.getLong("videotips_exercisepage", 0);
		long coachTipsTrackerIncrementation = sp.getLong("coachtips_tracker", 0);
		long coachTipsExercisePageIncrementation = sp.getLong("coachtips_exercisepage", 0);
		long exercisesTrackedIncrementation = sp.getLong("exercises_tracked", 0);
		
		// The new totals are the server value plus the local count, e.g. 10 on the server and 3
		// locally give 13; the local counts are then zeroed.
		final long final_vidreoTipsTracker = vidreoTipsTracker + vidreoTipsTrackerIncrementation;
		final long final_vidreoTipsExercisePage = vidreoTipsExercisePage + vidreoTipsExercisePageIncrementation;
		final long final_coachTipsTracker = coachTipsTracker + coachTipsTrackerIncrementation;
		final long final_coachTipsExercisePage = coachTipsExercisePage + coachTipsExercisePageIncrementation;
		final long final_exercisesTracked = exercisesTracked + exercisesTrackedIncrementation;
		
		mEditor.putLong("videotips_tracker", 0);
		mEditor.putLong("videotips_exercisepage",0);
		mEditor.putLong("coachtips_tracker", 0);
		mEditor.putLong("coachtips_exercisepage", 0);
		mEditor.putLong("exercises_tracked", 0);
		mEditor.commit();
		
		
		String idAnalytics = userAnalytics.getObjectId();
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("userAnalytics");
		query.whereEqualTo("userId", userId);

		// The row is fetched again by id before writing, and the totals computed above are written
		// into it.
		query.getInBackground(idAnalytics, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject newUserAnalytics, ParseException e) {
				if (e == null) {
					// Update the counters
					newUserAnalytics.put("videoTipsExercisePage",
							final_vidreoTipsExercisePage);
					newUserAnalytics.put("videoTipsTracker", final_vidreoTipsTracker);
					newUserAnalytics.put("coachTipsExercisePage",
							final_coachTipsExercisePage);
					newUserAnalytics.put("coachTipsTracker", final_coachTipsTracker);
					newUserAnalytics.put("exercisesTracked",final_exercisesTracked);
					newUserAnalytics.saveInBackground();
				}
			}
		});
		
		// Set as soon as the write is started, not when it completes.
		isAnalyticsUpdated = true;
	}


	public void reloadWorkoutExerciseList(){
		((WorkoutListFragment) workoutListFragment).reloadExerciseList();
	}
	
	public void deleteExerciseFromWorkout(String idExercise){
		((WorkoutListFragment) workoutListFragment).deleteExerciseFromWorkout(idExercise);
	}
	
	public void deleteWorkoutFromList(String idWorkout){
		((WorkoutListFragment) workoutListFragment).deleteWorkoutFromList(idWorkout);
	}
	
	
	private void notifyDatabaseUpdate(boolean isUpdating){
		// apply() writes to disk asynchronously, but later reads in this process already see the
		// new value.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor editeur = sp.edit();
		editeur.putBoolean("is_database_updating", isUpdating);
		editeur.apply();
	}
	
	/**
	 * Stores DATABASE_VERSION as database_version.
	 */
	private void notifyDatabaseUpToDate(){
		// Written when seeding ends; checkDatabaseUpdate compares against it on the next start.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
		SharedPreferences.Editor editeur = sp.edit();
		editeur.putInt("database_version", DATABASE_VERSION);
		editeur.apply();
	}
	
	
	private void updateLocalDatabase(){
		// The order matters: muscles come first because exercises link to their ids. Part 1 then
		// creates exercises 1 to 8 through the counter, part 2 inserts 9 to 11 with explicit ids,
		// the weekly workouts follow, and createOtherExercises moves the counter on to 12.
		createMuscle();
		createProgramPart1();
		createProgramPart2();
		createWeeklyWorkouts();
		createOtherExercises();
		
	}

	/**
	 * Creates program part 1: workout1 (ids 1 to 3, for 90, 60 and 30 minutes) and workout2 (ids
	 * 4 to 6), and exercises 1 to 8 with their target muscle and one tip each. createExercise hands
	 * out the ids in order, so the exercises are created in the order of the EXERCISE_ID_*
	 * constants.
	 */
	private void createProgramPart1(){

		//---- Workout1 : 90, 60 et 30 ----

		insertSynoniaWorkout(WORKOUT_ID_PART1_WORKOUT1, getString(R.string.programpart1_nicolas_workout1_name), getString(R.string.workout_category_locked)
				, getString(R.string.programpart1_nicolas_workout1_descr), getString(R.string.programpart1_nicolas_workout1_summary)
				, "90", getResourceUri(R.drawable.ic_pectoraux), 0);

		// Offset 1 is the 60-minute version of the same workout, offset 2 the 30-minute one.
		insertSynoniaWorkout(WORKOUT_ID_PART1_WORKOUT1 + 1, getString(R.string.programpart1_nicolas_workout1_name), getString(R.string.workout_category_locked)
				, getString(R.string.programpart1_nicolas_workout1_descr), getString(R.string.programpart1_nicolas_workout1_summary)
				, "60", getResourceUri(R.drawable.ic_pectoraux), 0);

		insertSynoniaWorkout(WORKOUT_ID_PART1_WORKOUT1 + 2, getString(R.string.programpart1_nicolas_workout1_name), getString(R.string.workout_category_locked)
				, getString(R.string.programpart1_nicolas_workout1_descr), getString(R.string.programpart1_nicolas_workout1_summary)
				, "30", getResourceUri(R.drawable.ic_pectoraux), 0);

		//mise à 0 des compteurs des positions exercice et set selon durée
		positionExerciseByDuration[0] = 0;
		// Positions restart for every new workout group, so each of the three workouts numbers its
		// exercises and sets from 1.
		positionExerciseByDuration[1] = 0;
		positionExerciseByDuration[2] = 0;
		positionSetByDuration[0] = 0;
		positionSetByDuration[1] = 0;
		positionSetByDuration[2] = 0;

		// EXO1 = Chest Press
		createExercise(MUSCLE_ID_CHEST, getString(R.string.exercise_name_chest_press), getString(R.string.exercise_descr_chest_press)
				, getString(R.string.exercise_angle_chest_press), getResourceUri(R.drawable.ic_pectoraux)
				, "/videos/video_chest_press.mp4", "/photos/photo_chest_press.jpg");
		// Each exercise's tips are numbered from 1.
		positionTip = 0;
		insertTip(EXERCISE_ID_CHEST_PRESS, R.string.tip1_name_chest_press, R.string.tip1_descr_chest_press, R.string.tip1_steps_chest_press
				, "/videos/video_chest_press.mp4", "/photos/photo_chest_press.jpg", R.drawable.ic_pectoraux);
		// The last argument is how many duration variants get the exercise, always starting with
		// the 90-minute one: 3 adds it to workouts 1, 2 and 3, 2 to workouts 1 and 2, and 1 to
		// workout 1 only. Chest press becomes exercise 1 in all three with set positions 1 to 3;
		// on a first run in this activity instance its set ids are 1 to 3 in the 90-minute
		// version, 4 to 6 in the 60 and 7 to 9 in the 30.
		insertLastExerciseInWorkout(EXERCISE_ID_CHEST_PRESS, WORKOUT_ID_PART1_WORKOUT1, 3, 12, 20, REST_TIME, getString(R.string.exercise_role_chest)
				, getString(R.string.exercise_chest_press_category_workout1), 3);

		// EXO2 = Lat Pull Down
		createExercise(MUSCLE_ID_BACK, getString(R.string.exercise_name_lat_pull_down), getString(R.string.exercise_descr_lat_pull_down)
				, getString(R.string.exercise_angle_lat_pull_down), getResourceUri(R.drawable.ic_dos)
				, "/videos/video_lat_pull_down.mp4", "/photos/photo_lat_pull_down.jpg");
		positionTip = 0;
		insertTip(EXERCISE_ID_LAT_PULL_DOWN, R.string.tip1_name_lat_pull_down, R.string.tip1_descr_lat_pull_down, R.string.tip1_steps_lat_pull_down
				, "/videos/video_lat_pull_down.mp4", "/photos/photo_lat_pull_down.jpg", R.drawable.ic_dos);
		// Lat pull down also goes into all three variants, so it is exercise 2 everywhere and its
		// sets take positions 4 to 6.
		insertLastExerciseInWorkout(EXERCISE_ID_LAT_PULL_DOWN, WORKOUT_ID_PART1_WORKOUT1, 3, 12, 25, REST_TIME, getString(R.string.exercise_role_back_width)
				, getString(R.string.exercise_lat_pull_down_category_workout3), 3);

		// EXO3 = Leg Extension
		createExercise(MUSCLE_ID_LEGS, getString(R.string.exercise_name_leg_extension), getString(R.string.exercise_descr_leg_extension)
				, getString(R.string.exercise_angle_leg_extension), getResourceUri(R.drawable.ic_jambes)
				, "/videos/video_leg_extension.mp4", "/photos/photo_leg_extension.jpg");
		positionTip = 0;
		insertTip(EXERCISE_ID_LEG_EXTENSION, R.string.tip1_name_leg_extension, R.string.tip1_descr_leg_extension, R.string.tip1_steps_leg_extension
				, "/videos/video_leg_extension.mp4", "/photos/photo_leg_extension.jpg", R.drawable.ic_jambes);
		// From here on the variants differ: leg extension and barbell curl skip the 30-minute
		// version, and pulley extension and crunch are only in the 90-minute one, which leaves 6,
		// 4 and 2 exercises in workouts 1, 2 and 3.
		insertLastExerciseInWorkout(EXERCISE_ID_LEG_EXTENSION, WORKOUT_ID_PART1_WORKOUT1, 3, 12, 20, REST_TIME, getString(R.string.exercise_role_leg_extension)
				, getString(R.string.exercise_leg_extension_category_workout3), 2);

		// EXO4 = Barbell Curl
		createExercise(MUSCLE_ID_BICEPS, getString(R.string.exercise_name_barbell_curl), getString(R.string.exercise_descr_barbell_curl)
				, getString(R.string.exercise_angle_barbell_curl), getResourceUri(R.drawable.ic_biceps)
				, "/videos/video_barbell_curl.mp4", "/photos/photo_barbell_curl.jpg");
		positionTip = 0;
		insertTip(EXERCISE_ID_BARBELL_CURL, R.string.tip1_name_barbell_curl, R.string.tip1_descr_barbell_curl, R.string.tip1_steps_barbell_curl
				, "/videos/video_barbell_curl.mp4", "/photos/photo_barbell_curl.jpg", R.drawable.ic_biceps);
		insertLastExerciseInWorkout(EXERCISE_ID_BARBELL_CURL, WORKOUT_ID_PART1_WORKOUT1, 3, 12, 10, REST_TIME, getString(R.string.exercise_role_biceps)
				, getString(R.string.exercise_barbell_curl_category_workout1), 2);

		// EXO5 = Pulley Extension
		createExercise(MUSCLE_ID_TRICEPS, getString(R.string.exercise_name_pulley_extension), getString(R.string.exercise_descr_pulley_extension)
				, getString(R.string.exercise_angle_pulley_extension), getResourceUri(R.drawable.ic_triceps)
				, "/videos/video_pulley_extension.mp4", "/photos/photo_pulley_extension.jpg");
		positionTip = 0;
		insertTip(EXERCISE_ID_PULLEY_EXTENSION, R.string.tip1_name_pulley_extension, R.string.tip1_descr_pulley_extension, R.string.tip1_steps_pulley_extension
				, "/videos/video_pulley_extension.mp4", "/photos/photo_pulley_extension.jpg", R.drawable.ic_triceps);
		insertLastExerciseInWorkout(EXERCISE_ID_PULLEY_EXTENSION, WORKOUT_ID_PART1_WORKOUT1, 3, 12, 15, REST_TIME, getString(R.string.exercise_role_triceps_external)
				, getString(R.string.exercise_pulley_extension_category_workout3), 1);

		// EXO6 = Abdominals Crunch
		createExercise(MUSCLE_ID_ABS, getString(R.string.exercise_name_crunch), getString(R.string.exercise_descr_crunch)
				, getString(R.string.exercise_angle_crunch), getResourceUri(R.drawable.ic_abs)
				, "/videos/video_crunch.mp4", "/photos/photo_crunch.jpg");
		positionTip = 0;
		insertTip(EXERCISE_ID_CRUNCH, R.string.tip1_name_crunch, R.string.tip1_descr_crunch, R.string.tip1_steps_crunch
				, "/videos/video_crunch.mp4", "/photos/photo_crunch.jpg", R.drawable.ic_abs);
		// Crunch sets have no weight and a rest of 30 instead of REST_TIME.
		insertLastExerciseInWorkout(EXERCISE_ID_CRUNCH, WORKOUT_ID_PART1_WORKOUT1, 3, 15, 0, 30, getString(R.string.exercise_role_abdominals)
				, getString(R.string.exercise_crunch_category_workout1), 1);

		//---- Workout2 : 90, 60 et 30 ----

		insertSynoniaWorkout(WORKOUT_ID_PART1_WORKOUT2, getString(R.string.programpart1_nicolas_workout2_name), getString(R.string.workout_category_locked)
				, getString(R.string.programpart1_nicolas_workout2_descr), getString(R.string.programpart1_nicolas_workout2_summary)
				, "90", getResourceUri(R.drawable.ic_dos), 0);

		insertSynoniaWorkout(WORKOUT_ID_PART1_WORKOUT2 + 1, getString(R.string.programpart1_nicolas_workout2_name), getString(R.string.workout_category_locked)
				, getString(R.string.programpart1_nicolas_workout2_descr), getString(R.string.programpart1_nicolas_workout2_summary)
				, "60", getResourceUri(R.drawable.ic_dos), 0);

		insertSynoniaWorkout(WORKOUT_ID_PART1_WORKOUT2 + 2, getString(R.string.programpart1_nicolas_workout2_name), getString(R.string.workout_category_locked)
				, getString(R.string.programpart1_nicolas_workout2_descr), getString(R.string.programpart1_nicolas_workout2_summary)
				, "30", getResourceUri(R.drawable.ic_dos), 0);

		//mise à 0 des compteurs des positions exercice et set selon durée
		positionExerciseByDuration[0] = 0;
		// Positions restart for workouts 4 to 6. Rowing machine and leg press are created below as
		// exercises 7 and 8, and the other four exercises of this workout are reused from workout
		// 1 with only new links and sets.
		positionExerciseByDuration[1] = 0;
		positionExerciseByDuration[2] = 0;
		positionSetByDuration[0] = 0;
		positionSetByDuration[1] = 0;
		positionSetByDuration[2] = 0;

		// EXO1 = Rowing Machine
		createExercise(MUSCLE_ID_BACK, getString(R.string.exercise_name_rowing_machine), getString(R.string.exercise_descr_rowing_machine)
				, getString(R.string.exercise_angle_rowing_machine), getResourceUri(R.drawable.ic_dos)
				, "/videos/video_rowing_machine.mp4", "/photos/photo_rowing_machine.jpg");
		positionTip = 0;
		insertTip(EXERCISE_ID_ROWING_MACHINE, R.string.tip1_name_rowing_machine, R.string.tip1_descr_rowing_machine, R.string.tip1_steps_rowing_machine
				, "/videos/video_rowing_machine.mp4", "/photos/photo_rowing_machine.jpg", R.drawable.ic_dos);
		insertLastExerciseInWorkout(EXERCISE_ID_ROWING_MACHINE, WORKOUT_ID_PART1_WORKOUT2, 4, 12, 25, REST_TIME, getString(R.string.exercise_role_back_width)
				, getString(R.string.exercise_rowing_machine_category_workout1), 3);

		// EXO2 = Leg Press
		createExercise(MUSCLE_ID_LEGS, getString(R.string.exercise_name_leg_press), getString(R.string.exercise_descr_leg_press)
				, getString(R.string.exercise_angle_leg_press), getResourceUri(R.drawable.ic_jambes)
				, "/videos/video_leg_press.mp4", "/photos/photo_leg_press.jpg");
		positionTip = 0;
		insertTip(EXERCISE_ID_LEG_PRESS, R.string.tip1_name_leg_press, R.string.tip1_descr_leg_press, R.string.tip1_steps_leg_press
				, "/videos/video_leg_press.mp4", "/photos/photo_leg_press.jpg", R.drawable.ic_jambes);
		insertLastExerciseInWorkout(EXERCISE_ID_LEG_PRESS, WORKOUT_ID_PART1_WORKOUT2, 4, 12, 40, REST_TIME, getString(R.string.exercise_role_leg_press)
				, getString(R.string.exercise_leg_press_category_workout4), 3);

		// EXO3 = Chest Press
		insertLastExerciseInWorkout(EXERCISE_ID_CHEST_PRESS, WORKOUT_ID_PART1_WORKOUT2, 3, 10, 25, REST_TIME, getString(R.string.exercise_role_chest)
				, getString(R.string.exercise_chest_press_category_workout1), 2);

		// EXO4 = Barbell Curl
		insertLastExerciseInWorkout(EXERCISE_ID_BARBELL_CURL, WORKOUT_ID_PART1_WORKOUT2, 3, 10, 12, REST_TIME, getString(R.string.exercise_role_biceps)
				, getString(R.string.exercise_barbell_curl_category_workout1), 2);

		// EXO5 = Pulley Extension
		insertLastExerciseInWorkout(EXERCISE_ID_PULLEY_EXTENSION, WORKOUT_ID_PART1_WORKOUT2, 3, 10, 17, REST_TIME, getString(R.string.exercise_role_triceps_external)
				, getString(R.string.exercise_pulley_extension_category_workout3), 1);

		// EXO6 = Abdominals Crunch
		insertLastExerciseInWorkout(EXERCISE_ID_CRUNCH, WORKOUT_ID_PART1_WORKOUT2, 3, 15, 0, 30, getString(R.string.exercise_role_abdominals)
				, getString(R.string.exercise_crunch_category_workout1), 1);
	}

	/**
	 * Creates the catalogue exercises that belong to no program, from EXERCISE_ID_SKULLCRUSHER on.
	 * createProgramPart2 gives ids 9 to 11 without advancing idExercise, so the counter is moved
	 * past them first.
	 */
	private void createOtherExercises(){
		// Sets the counter to 11 so the next createExercise hands out 12; the calls below then get
		// 12 to 16 in order: skullcrusher, shoulder press, lateral raise, burpees and treadmill.
		idExercise = EXERCISE_ID_SKULLCRUSHER - 1;

		createExercise(MUSCLE_ID_TRICEPS, getString(R.string.exercise_name_skullcrusher), getString(R.string.exercise_descr_skullcrusher)
				, getString(R.string.exercise_angle_skullcrusher), getResourceUri(R.drawable.ic_triceps)
				, "/videos/video_skullcrusher.mp4", "/photos/photo_skullcrusher.jpg");

		createExercise(MUSCLE_ID_SHOULDER, getString(R.string.exercise_name_shoulder_press), getString(R.string.exercise_descr_shoulder_press)
				, getString(R.string.exercise_angle_shoulder_press), getResourceUri(R.drawable.ic_epaules)
				, "/videos/video_shoulder_press.mp4", "/photos/photo_shoulder_press.jpg");

		createExercise(MUSCLE_ID_SHOULDER, getString(R.string.exercise_name_lateral_raise), getString(R.string.exercise_descr_lateral_raise)
				, getString(R.string.exercise_angle_lateral_raise), getResourceUri(R.drawable.ic_epaules)
				, "/videos/video_lateral_raise.mp4", "/photos/photo_lateral_raise.jpg");

		// crossfit (8) and cardio (9) have no MUSCLE_ID_* constant
		createExercise(8, getString(R.string.exercise_name_burpees), getString(R.string.exercise_descr_burpees)
				, getString(R.string.exercise_angle_burpees), getResourceUri(R.drawable.ic_crossfit)
				, "/videos/video_burpees.mp4", "/photos/photo_burpees.jpg");

		createExercise(9, getString(R.string.exercise_name_treadmill), getString(R.string.exercise_descr_treadmill)
				, getString(R.string.exercise_angle_treadmill), getResourceUri(R.drawable.ic_cardio)
				, "/videos/video_treadmill.mp4", "/photos/photo_treadmill.jpg");
	}
	
	private boolean updateExoPersoAndRetrieveWorkout(){
		// The four pulls are started in order, but each only issues a Parse request, so their
		// inserts can interleave; offline, none of them runs.
		if(isOnline()){
			connectToParse();
			
			setCurrentUserAndRetrieveExoPerso();
			
			setCurrentUserAndRetrieveWorkout();
			
			
			// Get the workouts that the user has done
			
			setCurrentUserAndRetrieveUserDoWorkout();
			
			setCurrentUserAndRetrieveSets();
		}
		return false;
	}
	
	private boolean updatePerformances(){
		isOnline();
		return false;
	}

    //------------------------------------------------------------------------------------------
    // ------------- Création des données relatives au programme du Synonia -------------
    //------------------------------------------------------------------------------------------

    private void createProgramPart2() {

        //initialisation des 3 workouts - Workout3

        //---- Workout 90 ----

        insertSynoniaWorkout(WORKOUT_ID_PART2_WORKOUT1, getString(R.string.programpart2_nicolas_workout3_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout3_descr), getString(R.string.programpart2_nicolas_workout3_summary)
                , "90", getResourceUri(R.drawable.photo_exercise_bench_press), 0);

        //---- Workout 60 ----

        insertSynoniaWorkout(WORKOUT_ID_PART2_WORKOUT1 + 1, getString(R.string.programpart2_nicolas_workout3_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout3_descr), getString(R.string.programpart2_nicolas_workout3_summary)
                , "60", getResourceUri(R.drawable.photo_exercise_bench_press), 0);

        //---- Workout 30 ----

        insertSynoniaWorkout(WORKOUT_ID_PART2_WORKOUT1 + 2, getString(R.string.programpart2_nicolas_workout3_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout3_descr), getString(R.string.programpart2_nicolas_workout3_summary)
                , "30", getResourceUri(R.drawable.photo_exercise_bench_press), 0);

        //mise à 0 des compteurs des positions exercice et set selon durée
        positionExerciseByDuration[0] = 0;
        // Positions restart for workouts 7 to 9, which get 6, 5 and 3 exercises.
        positionExerciseByDuration[1] = 0;
        positionExerciseByDuration[2] = 0;
        positionSetByDuration[0] = 0;
        positionSetByDuration[1] = 0;
        positionSetByDuration[2] = 0;

        // ---- Insertion du 1er exercice de workout3 ----

        createAndInsertLastExerciseInWorkout(EXERCISE_ID_BENCH_PRESS, WORKOUT_ID_PART2_WORKOUT1, 4, 10, 30, REST_TIME, getString(R.string.exercise_role_chest), getString(R.string.exercise_name_bench_press)
                , getString(R.string.exercise_descr_bench_press), getResourceUri(R.drawable.photo_exercise_bench_press)
                , "/videos/video_bench_press.mp4", getString(R.string.exercise_angle_bench_press)
                , "/photos/photo_bench_press.jpg", MUSCLE_ID_CHEST, getString(R.string.exercise_bench_press_category_workout3), 3);

        //---------------------
        // Insertion des tips pour développé couché : 5 tips
        //---------------------

        positionTip = 0;

        // Tip ids continue after part 1's eight tips, so on a first run in this activity instance
        // these five get ids 9 to 13 with positions 1 to 5.
        insertTip(EXERCISE_ID_BENCH_PRESS, R.string.tip1_name_bench_press, R.string.tip1_descr_bench_press, R.string.tip1_steps_bench_press
                , "/videos/video_bench_press.mp4", "/photos/photo_bench_press.jpg", R.drawable.photo_exercise_bench_press);

        insertTip(EXERCISE_ID_BENCH_PRESS, R.string.tip2_name_bench_press, R.string.tip2_descr_bench_press, R.string.tip2_steps_bench_press
                , "/videos/video_bench_press_tip3.mp4", "/photos/photo_tip3_bench_press.jpg", R.drawable.icon_tip_bench_press2);

        insertTip(EXERCISE_ID_BENCH_PRESS, R.string.tip3_name_bench_press, R.string.tip3_descr_bench_press, R.string.tip3_steps_bench_press
                , "/videos/video_bench_press_tip2.mp4", "/photos/photo_tip2_bench_press.jpg", R.drawable.icon_tip_bench_press3);

        insertTip(EXERCISE_ID_BENCH_PRESS, R.string.tip4_name_bench_press, R.string.tip4_descr_bench_press, R.string.tip4_steps_bench_press
                , "/videos/video_bench_press_tip1.mp4", "/photos/photo_tip1_bench_press.jpg", R.drawable.icon_tip_bench_press1);

        insertTip(EXERCISE_ID_BENCH_PRESS, R.string.tip5_name_bench_press, R.string.tip5_descr_bench_press, R.string.tip5_steps_bench_press
                , "/videos/video_bench_press_tip4.mp4", "/photos/photo_tip4_bench_press.jpg", R.drawable.icon_tip_bench_press4);

        //---------------------
        // EXO2 = Pulley Extension

        insertLastExerciseInWorkout(EXERCISE_ID_PULLEY_EXTENSION, WORKOUT_ID_PART2_WORKOUT1, 3, 10, 20, REST_TIME, getString(R.string.exercise_role_triceps_external)
                , getString(R.string.exercise_pulley_extension_category_workout3), 3);

        //---------------------
        // EXO3 = Lat Pull Down

        insertLastExerciseInWorkout(EXERCISE_ID_LAT_PULL_DOWN, WORKOUT_ID_PART2_WORKOUT1, 3, 12, 25, REST_TIME, getString(R.string.exercise_role_back_width)
                , getString(R.string.exercise_lat_pull_down_category_workout3), 3);

        //---- Insertion du 4eme exercice du workout3 ----

        createAndInsertLastExerciseInWorkout(EXERCISE_ID_CONCENTRATION_CURL, WORKOUT_ID_PART2_WORKOUT1, 3, 12, 5, REST_TIME, getString(R.string.exercise_role_biceps)
                , getString(R.string.exercise_name_concentration_curl), getString(R.string.exercise_descr_concentration_curl)
                , getResourceUri(R.drawable.photo_exercise_concentration_curl), "/videos/video_concentration_curl.mp4"
                , getString(R.string.exercise_angle_concentration_curl), "/photos/photo_concentration_curl.jpg", MUSCLE_ID_BICEPS
                , getString(R.string.exercise_concentration_curl_category_workout3), 2);

        //---------------------
        // Insertion des tips pour Concentration Curl : 3 tips
        //---------------------

        positionTip = 0;

        // Positions restart at 1 for this exercise's three tips.
        insertTip(EXERCISE_ID_CONCENTRATION_CURL, R.string.tip1_name_concentration_curl, R.string.tip1_descr_concentration_curl, R.string.tip1_steps_concentration_curl
                , "/videos/video_concentration_curl.mp4", "/photos/photo_concentration_curl.jpg", R.drawable.photo_exercise_concentration_curl);

        insertTip(EXERCISE_ID_CONCENTRATION_CURL, R.string.tip2_name_concentration_curl, R.string.tip2_descr_concentration_curl, R.string.tip2_steps_concentration_curl
                , "/videos/video_concentration_curl_tip1.mp4", "/photos/photo_tip1_concentration_curl.jpg", R.drawable.icon_tip_concentration_curl1);

        insertTip(EXERCISE_ID_CONCENTRATION_CURL, R.string.tip3_name_concentration_curl, R.string.tip3_descr_concentration_curl, R.string.tip3_steps_concentration_curl
                , "/videos/video_concentration_curl_tip2.mp4", "/photos/photo_tip2_concentration_curl.jpg", R.drawable.icon_tip_concentration_curl2);

        //---------------------
        // EXO5 = Leg Extension

        insertLastExerciseInWorkout(EXERCISE_ID_LEG_EXTENSION, WORKOUT_ID_PART2_WORKOUT1, 3, 10, 25, REST_TIME, getString(R.string.exercise_role_leg_extension)
                , getString(R.string.exercise_leg_extension_category_workout3), 2);

        //---------------------
        // EXO6 = Abdominals Crunch

        insertLastExerciseInWorkout(EXERCISE_ID_CRUNCH, WORKOUT_ID_PART2_WORKOUT1, 3, 12, 0, 30, getString(R.string.exercise_role_abdominals)
                , getString(R.string.exercise_crunch_category_workout1), 1);

        //*******************************************************************************************
        //                         INITIALISATION DES 3 WORKOUTS 4
        //*******************************************************************************************


        //---- Workout 90 ----

        insertSynoniaWorkout(WORKOUT_ID_PART2_WORKOUT2, getString(R.string.programpart2_nicolas_workout4_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout4_descr), getString(R.string.programpart2_nicolas_workout4_summary)
                , "90", getResourceUri(R.drawable.photo_exercise_pullups), 0);

        //---- Workout 60 ----

        insertSynoniaWorkout(WORKOUT_ID_PART2_WORKOUT2 + 1, getString(R.string.programpart2_nicolas_workout4_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout4_descr), getString(R.string.programpart2_nicolas_workout4_summary)
                , "60", getResourceUri(R.drawable.photo_exercise_pullups), 0);

        //---- Workout 30 ----

        insertSynoniaWorkout(WORKOUT_ID_PART2_WORKOUT2 + 2, getString(R.string.programpart2_nicolas_workout4_name), getString(R.string.workout_category_locked)
                , getString(R.string.programpart2_nicolas_workout4_descr), getString(R.string.programpart2_nicolas_workout4_summary)
                , "30", getResourceUri(R.drawable.photo_exercise_pullups), 0);

        //mise à 0 des compteurs des positions exercice et set selon durée
        positionExerciseByDuration[0] = 0;
        // Positions restart for workouts 10 to 12, which also get 6, 5 and 3 exercises.
        positionExerciseByDuration[1] = 0;
        positionExerciseByDuration[2] = 0;
        positionSetByDuration[0] = 0;
        positionSetByDuration[1] = 0;
        positionSetByDuration[2] = 0;

        // ---- Insertion du 1er exercice du workout4 ----

        createAndInsertLastExerciseInWorkout(EXERCISE_ID_PULLUPS, WORKOUT_ID_PART2_WORKOUT2, 4, 6, 0, REST_TIME, getString(R.string.exercise_role_back_width)
                , getString(R.string.exercise_name_pullups), getString(R.string.exercise_descr_pullups)
                , getResourceUri(R.drawable.photo_exercise_pullups), "/videos/video_pullups.mp4", getString(R.string.exercise_angle_pullups)
                , "/photos/photo_pullups.jpg", MUSCLE_ID_BACK, getString(R.string.exercise_lat_pull_down_category_workout3), 3);

        //---------------------
        // Insertion des tips pour Tractions : 3 tips
        //---------------------

        positionTip = 0;

        insertTip(EXERCISE_ID_PULLUPS, R.string.tip1_name_pullups, R.string.tip1_descr_pullups, R.string.tip1_steps_pullups
                , "/videos/video_pullups.mp4", "/photos/photo_pullups.jpg", R.drawable.photo_exercise_pullups);

        insertTip(EXERCISE_ID_PULLUPS, R.string.tip2_name_pullups, R.string.tip2_descr_pullups, R.string.tip2_steps_pullups
                , "/videos/video_pullups_tip2.mp4", "/photos/photo_tip2_pullups.jpg", R.drawable.icon_tip_pullups2);

        insertTip(EXERCISE_ID_PULLUPS, R.string.tip3_name_pullups, R.string.tip3_descr_pullups, R.string.tip3_steps_pullups
                , "/videos/video_pullups_tip1.mp4", "/photos/photo_tip1_pullups.jpg", R.drawable.icon_tip_pullups1);

        //---------------------
        // EXO2 = Biceps

        insertLastExerciseInWorkout(EXERCISE_ID_BARBELL_CURL, WORKOUT_ID_PART2_WORKOUT2, 3, 12, 10, REST_TIME, getString(R.string.exercise_role_biceps)
                , getString(R.string.exercise_lat_pull_down_category_workout3), 3);

        //---------------------
        // EXO3 = Bench Press

        insertLastExerciseInWorkout(EXERCISE_ID_BENCH_PRESS, WORKOUT_ID_PART2_WORKOUT2, 3, 12, 30, REST_TIME, getString(R.string.exercise_role_chest)
                , getString(R.string.exercise_bench_press_category_workout3), 3);

        //---------------------
        // EXO4 = Pulley extension

        insertLastExerciseInWorkout(EXERCISE_ID_PULLEY_EXTENSION, WORKOUT_ID_PART2_WORKOUT2, 3, 10, 20, REST_TIME, getString(R.string.exercise_role_triceps_external)
                , getString(R.string.exercise_pulley_extension_category_workout3), 2);

        //---------------------
        // EXO5 = Abdominals

        insertLastExerciseInWorkout(EXERCISE_ID_CRUNCH, WORKOUT_ID_PART2_WORKOUT2, 3, 15, 0, 30, getString(R.string.exercise_role_abdominals)
                , getString(R.string.exercise_abdominals_category_workout3), 2);

        //---------------------
        // EXO6 = Leg Press

        insertLastExerciseInWorkout(EXERCISE_ID_LEG_PRESS, WORKOUT_ID_PART2_WORKOUT2, 4, 12, 35, REST_TIME, getString(R.string.exercise_role_leg_press)
                , getString(R.string.exercise_leg_press_category_workout4), 1);

    }

    //------------------------------------------------------------------------------------------
    // ------------- Création des workouts hebdomadaires -------------
    //------------------------------------------------------------------------------------------

    private void createWeeklyWorkouts() {

        // Monday gets priority 7 and each later day one less, down to 1 for Sunday, all above the
        // 0 of the program workouts; the days take ids 13 to 19.
        int priority = 7;

        //***************************** 7 workouts *************************************
        insertFreeWorkout(WORKOUT_ID_WEEKLY_WORKOUT_MONDAY, getString(R.string.workout_name_weekly_monday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--; //plus grande priorité pour monday

        insertFreeWorkout(WORKOUT_ID_WEEKLY_WORKOUT_MONDAY + 1, getString(R.string.workout_name_weekly_tuesday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(WORKOUT_ID_WEEKLY_WORKOUT_MONDAY + 2, getString(R.string.workout_name_weekly_wensday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(WORKOUT_ID_WEEKLY_WORKOUT_MONDAY + 3, getString(R.string.workout_name_weekly_thursday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(WORKOUT_ID_WEEKLY_WORKOUT_MONDAY + 4, getString(R.string.workout_name_weekly_friday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(WORKOUT_ID_WEEKLY_WORKOUT_MONDAY + 5, getString(R.string.workout_name_weekly_saturday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

        priority--;

        insertFreeWorkout(WORKOUT_ID_WEEKLY_WORKOUT_MONDAY + 6, getString(R.string.workout_name_weekly_sunday), getString(R.string.workout_category_user)
                ,"", "", "30", getResourceUri(R.drawable.ic_torse_vide_blanc), priority);

    }

    /**
     * Create exercise and its specific fields in database tables (Exercise and Exercise_target_muscle)
     */
    private void createExercise(
            int idMuscle,
            String name,
            String descr,
            String angle,
            String uriIcon,
            String uriVideo,
            String uriPhoto) {

        // Pre-incremented, so the id used is one past the last one handed out.
        idExercise++;

        ContentValues exercise = new ContentValues();
        exercise.put("exercise_id", idExercise);
        exercise.put("exercise_name", name);
        exercise.put("exercise_descr", descr);
        exercise.put("isolation_level", 1);
        exercise.put("execution_complexity", 1);
        exercise.put("uri_photo_exercise", uriPhoto);
        exercise.put("uri_icon_exercise", uriIcon);
        exercise.put("uri_video", uriVideo);
        exercise.put("exercise_angle", angle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);

        // Every exercise seeded through this method gets exactly one target muscle.
        ContentValues exerciseTargetMuscle = new ContentValues();
        exerciseTargetMuscle.put("exercise_id", idExercise);
        exerciseTargetMuscle.put("muscle_id", idMuscle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, exerciseTargetMuscle);

    }

    /**
     * Create the 9 muscles in database table (Muscle)
     */
    private void createMuscle() {

        ContentValues muscle1 = new ContentValues();
        muscle1.put("muscle_id", MUSCLE_ID_CHEST);
        muscle1.put("muscle_name", getResources().getString(R.string.chest_upper));
        muscle1.put("muscle_descr", "");
        muscle1.put("id_tip_muscle", 0);
        muscle1.put("uri_photo", getResourceUri(R.drawable.ic_pectoraux));
        ContentValues muscle2 = new ContentValues();
        muscle2.put("muscle_id", MUSCLE_ID_BACK);
        muscle2.put("muscle_name", getResources().getString(R.string.back_upper));
        muscle2.put("muscle_descr", "");
        muscle2.put("id_tip_muscle", 0);
        muscle2.put("uri_photo", getResourceUri(R.drawable.ic_dos));
        ContentValues muscle3 = new ContentValues();
        muscle3.put("muscle_id", MUSCLE_ID_LEGS);
        muscle3.put("muscle_name", getResources().getString(R.string.legs_upper));
        muscle3.put("muscle_descr", "");
        muscle3.put("id_tip_muscle", 0);
        muscle3.put("uri_photo", getResourceUri(R.drawable.ic_jambes));
        ContentValues muscle4 = new ContentValues();
        muscle4.put("muscle_id", MUSCLE_ID_ABS);
        muscle4.put("muscle_name", getResources().getString(R.string.abs_upper));
        muscle4.put("muscle_descr", "");
        muscle4.put("id_tip_muscle", 0);
        muscle4.put("uri_photo", getResourceUri(R.drawable.ic_abs));
        ContentValues muscle5 = new ContentValues();
        muscle5.put("muscle_id", MUSCLE_ID_BICEPS);
        muscle5.put("muscle_name", getResources().getString(R.string.biceps_upper));
        muscle5.put("muscle_descr", "");
        muscle5.put("id_tip_muscle", 0);
        muscle5.put("uri_photo", getResourceUri(R.drawable.ic_biceps));
        ContentValues muscle6 = new ContentValues();
        muscle6.put("muscle_id", MUSCLE_ID_TRICEPS);
        muscle6.put("muscle_name", getResources().getString(R.string.triceps_upper));
        muscle6.put("muscle_descr", "");
        muscle6.put("id_tip_muscle", 0);
        muscle6.put("uri_photo", getResourceUri(R.drawable.ic_triceps));
        ContentValues muscle7 = new ContentValues();
        muscle7.put("muscle_id", MUSCLE_ID_SHOULDER);
        muscle7.put("muscle_name", getResources().getString(R.string.shoulder_upper));
        muscle7.put("muscle_descr", "");
        muscle7.put("id_tip_muscle", 0);
        muscle7.put("uri_photo", getResourceUri(R.drawable.ic_epaules));
        ContentValues muscle8 = new ContentValues();
        // Crossfit and cardio use the literal ids 8 and 9, matching createOtherExercises.
        muscle8.put("muscle_id", 8);
        muscle8.put("muscle_name", getResources().getString(R.string.crossfit_upper));
        muscle8.put("muscle_descr", "");
        muscle8.put("id_tip_muscle", 0);
        muscle8.put("uri_photo", getResourceUri(R.drawable.ic_crossfit));
        ContentValues muscle9 = new ContentValues();
        muscle9.put("muscle_id", 9);
        muscle9.put("muscle_name", getResources().getString(R.string.cardio_upper));
        muscle9.put("muscle_descr", "");
        muscle9.put("id_tip_muscle", 0);
        muscle9.put("uri_photo", getResourceUri(R.drawable.ic_cardio));

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle1);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle2);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle3);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle4);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle5);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle6);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle7);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle8);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_MUSCLE, muscle9);
    }

    /**
     * Creates workout in database table (Workout)
     */
    private void insertSynoniaWorkout(
            int workoutId,
            String name,
            String category,
            String descr,
            String summary,
            String durationMinutes,
            String photo_uri,
            int workoutPriority) {

        // Program workouts are stored with the non-pro flag and program id 0, and the summary is
        // written into proworkout_position.
        ContentValues pro_workout = new ContentValues();
        pro_workout.put("workout_id", workoutId);
        pro_workout.put("is_proworkout", getString(R.string.is_proworkout_false));
        pro_workout.put("workout_name", name);
        pro_workout.put("proworkout_position", summary);
        pro_workout.put("workout_descr", descr);
        pro_workout.put("workout_priority", workoutPriority);
        pro_workout.put("workout_category", category);
        pro_workout.put("uri_photo_before_after", photo_uri);
        pro_workout.put("proworkout_program_id", 0);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, pro_workout);

    }

    /**
     * Creates workout in database table (Workout)
     */
    private void insertFreeWorkout(
            int workoutId,
            String name,
            String category,
            String descr,
            String summary,
            String durationMinutes,
            String photo_uri,
            int workoutPriority) {

        // Same columns as the program workout insert above; the weekly workouts pass an empty
        // description and summary.
        ContentValues pro_workout = new ContentValues();
        pro_workout.put("workout_id", workoutId);
        pro_workout.put("is_proworkout", getString(R.string.is_proworkout_false));
        pro_workout.put("workout_name", name);
        pro_workout.put("proworkout_position", summary);
        pro_workout.put("workout_descr", descr);
        pro_workout.put("workout_priority", workoutPriority);
        pro_workout.put("workout_category", category);
        pro_workout.put("uri_photo_before_after", photo_uri);
        pro_workout.put("proworkout_program_id", 0);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, pro_workout);

    }

    private void createAndInsertLastExerciseInWorkout(int exerciseId, int workoutId, int nbSets,int repetitions, int weight, int rest, String roleInWorkout, String name, String descr, String uriIcon, String uriVideo,String angle, String uriPhoto, int idMuscle, String category, int inWhichDuration) {
        // Like createExercise but with an explicit id, so idExercise is not advanced; it then
        // links the exercise into its duration variants in the same way as
        // insertLastExerciseInWorkout.
        ContentValues exercise = new ContentValues();
        exercise.put("exercise_id", exerciseId);
        exercise.put("exercise_name", name);
        exercise.put("exercise_descr", descr);
        exercise.put("isolation_level", 1);
        exercise.put("execution_complexity", 1);
        exercise.put("uri_photo_exercise", uriPhoto);
        exercise.put("uri_icon_exercise", uriIcon);
        exercise.put("uri_video", uriVideo);
        exercise.put("exercise_angle", angle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE, exercise);

        ContentValues exerciseTargetMuscle = new ContentValues();
        exerciseTargetMuscle.put("exercise_id", exerciseId);
        exerciseTargetMuscle.put("muscle_id", idMuscle);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_TARGET_MUSCLE, exerciseTargetMuscle);

        // Variant i is the workout at workoutId + i, so a count of 3 covers the 90-, 60- and
        // 30-minute workouts and smaller counts drop the shorter ones.
        for(int i=0; i<inWhichDuration; i++) {

            // Link this exercise to the workout of each duration, then add its sets
            positionExerciseByDuration[i]++;
            ContentValues workout_has_exercise = new ContentValues();
            workout_has_exercise.put("workout_id", workoutId + i);
            workout_has_exercise.put("exercise_id", exerciseId);
            workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
            workout_has_exercise.put("exercise_position", positionExerciseByDuration[i]);
            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, workout_has_exercise);

            // Sets are added right after each link, so set positions follow the exercise order
            // within each variant.
            insertSetsOfLastExercise(workoutId+i, exerciseId, nbSets, repetitions, weight, rest, i);
        }
    }

    private void insertLastExerciseInWorkout(int exerciseId, int workoutId, int nbSets,int repetitions, int weight, int rest, String roleInWorkout, String category, int inWhichDuration) {

        // Variant i is the workout at workoutId + i; the exercise takes the next position in each
        // variant it joins.
        for(int i=0; i<inWhichDuration; i++) {

            // Link this exercise to the workout of each duration, then add its sets
            positionExerciseByDuration[i]++;
            ContentValues workout_has_exercise = new ContentValues();
            workout_has_exercise.put("workout_id", workoutId + i);
            workout_has_exercise.put("exercise_id", exerciseId);
            workout_has_exercise.put("is_proworkout", getString(R.string.is_proworkout_false));
            workout_has_exercise.put("exercise_position", positionExerciseByDuration[i]);
            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, workout_has_exercise);

            insertSetsOfLastExercise(workoutId+i, exerciseId, nbSets, repetitions, weight, rest, i);
        }
    }

    /**
     * Creates a tip and links it to a specific exercise
     */
    private void insertTip(int exerciseId, int name, int descr, int summary, String uriVideo, String uriPhoto, int idIcon) {

        // tipId runs on across all exercises while positionTip restarts per exercise; both are
        // pre-incremented, so the first tip of an exercise gets position 1.
        tipId++;
        positionTip++;
        ContentValues tip = new ContentValues();
        tip.put("tip_id", tipId);
        tip.put("tip_name", getString(name));
        tip.put("tip_descr", getString(descr));
        tip.put("tip_steps", getString(summary));
        tip.put("uri_icon", getResourceUri(idIcon));
        tip.put("uri_photo", uriPhoto);
        tip.put("uri_video", uriVideo);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_TIP, tip);

        ContentValues exerciseHasTip  = new ContentValues();
        exerciseHasTip.put("tip_id", tipId);
        exerciseHasTip.put("exercise_id", exerciseId);
        exerciseHasTip.put("tip_position", positionTip);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_EXERCISE_HAS_TIP, exerciseHasTip);

    }

    /**
     * Creates the sets in each workouts depending on duration
     */
    private void insertSetsOfLastExercise(int workoutId, int exerciseId, int nbSet, int repetitions, int weight, int rest, int selectedWorkoutDuration) {

        int i;
        // Adds nbSet sets, each with a new set_id and the next set position of this variant.
        for(i=0; i<nbSet; i++) {
            idSet++;
            // Positions are shared by all exercises of the variant: with chest press's 3 sets at 1
            // to 3, lat pull down's 3 sets follow at 4 to 6.
            positionSetByDuration[selectedWorkoutDuration]++;
            ContentValues set = new ContentValues();
            set.put("set_id", idSet);
            set.put("exercise_id", exerciseId);
            set.put("workout_id", workoutId);
            set.put("is_proworkout", getString(R.string.is_proworkout_false));
            set.put("repetitions", repetitions);
            // Every set but the last gets the given rest and the last gets 5, so 3 sets with a
            // rest of 60 get 60, 60 and 5.
            if(i != nbSet - 1) {
                set.put("rest_period", rest);
            } else {
                set.put("rest_period", 5);
            }

            set.put("set_duration", 0);
            set.put("set_position", positionSetByDuration[selectedWorkoutDuration]);
            set.put("weight", weight);
            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SET, set);
        }
    }

    /**
     * Returns resource uri for an icon
     */
    private String getResourceUri(int resourceId) {
        // Builds an android.resource URI from the package name and the numeric resource id.
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                getPackageName() + "/" + resourceId;
    }


    // **********   CREATE TEST
    private void createTestShelf() {
        boolean alreadyExists;
        String[] projection = ShelfTable.TABLE_PROGRAMPART_COLUMNS;
        String selection = "programpart_id = ? ";
        String[] selectionArgs = {"1"};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SHELF, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            alreadyExists = false;
        } else {
            alreadyExists = false;
        }
        cursor.close();

        if (!alreadyExists) {
            // Shelf 1 is the shelf createTestAuthor places its author on.
            int shelfId = 1;
            String shelfName = "PERTE DE POIDS";

            createShelf(shelfId, shelfName);
        }
    }
    private void createTestAuthor() {
        // Creates author 1 and places it as program 1 at position 1 on shelf 1.
        boolean alreadyExists;
        String[] projection = AuthorTable.TABLE_AUTHOR_COLUMNS;
        String selection = "author_id = ? ";
        String[] selectionArgs = {"1"};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_AUTHOR, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            alreadyExists = false;
        } else {
            alreadyExists = false;
        }
        cursor.close();

        if (!alreadyExists) {
            int authorId = 1;
            String authorName = getString(R.string.chris_name);
            int authorPosition = 1;
            String authorSpe = getString(R.string.chris_spe);
            String authorQuickDescr = getString(R.string.chris_quick_descr);
            String authorWebsite = getString(R.string.chris_website);
            String authorDescr = getString(R.string.chris_descr);
            // The photo is stored as the raw drawable id, not as a getResourceUri string.
            int photoResourceId = R.drawable.photo_no_photo_downloaded;
            createAuthor(authorId, authorName, authorPosition, authorSpe, authorQuickDescr, authorWebsite, authorDescr, photoResourceId);

            int positionProgramInShelf = 1;
            int shelfId = 1;
            assignAuthorToShelf(shelfId, authorId, positionProgramInShelf);

        }
    }
    private void createAuthor (int authorId, String authorName, int authorPosition, String authorSpe, String authorQuickDescr, String authorWebsite, String authorDescr, int photoResourceId) {
        ContentValues author = new ContentValues();
        author.put("author_id", authorId);
        author.put("author_name", authorName);
        author.put("author_position", authorPosition);
        author.put("author_quick_descr", authorQuickDescr);
        author.put("author_website", authorWebsite);
        author.put("author_spe", authorSpe);
        author.put("author_descr", authorDescr);
        author.put("author_photo_uri", photoResourceId);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_AUTHOR, author);
    }


    private void createTestCourse() {
        // Creates course 1 for author 1 with purchasable 1 and four downloadable resources.
        boolean alreadyExists;
        String[] projection = CourseTable.TABLE_COURSE_COLUMNS;
        String selection = "course_id = ? ";
        String[] selectionArgs = {"1"};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_COURSE, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            alreadyExists = false;
        } else {
            alreadyExists = false;
        }
        cursor.close();

        if (!alreadyExists) {
            int courseId = 1;
            int authorId = 1;
            int purchasableId = 1;
            String courseName = "MÉTHODE PERTE DE GRAISSE ULTIME";
            int coursePosition = 1;
            String isBought = "true";
            String courseQuickDescr = "Une stratégie qui marche vraiment (votre silhouette se transformera dès les premières semaines) et un mode de vie qui vous permettra de garder votre nouveau corps à vie.  Bref, l'autonomie...";
            String courseDescr = "Une stratégie qui marche vraiment (votre silhouette se transformera dès les premières semaines) et un mode de vie qui vous permettra de garder votre nouveau corps à vie.  Bref, l'autonomie...";
            String photoPresentationUri = "https://courses.example/resources/photocoursecoach.jpg";
            String videoPresentationUri = "https://courses.example/resources/vid%C3%A9o+introduction.mp4";
            createCourse(courseId, authorId, purchasableId, courseName, coursePosition, isBought, courseQuickDescr, courseDescr, photoPresentationUri, videoPresentationUri);

            // The purchasable row is written with the same id 1 that the course row points to.
            createPurchasableCourse(1, 77.0f, "sku_cours_coach_1");

            // resource_position orders all resources of the course (1, 2, 4, 5) while
            // resource_type_position counts within a type: the two mp4 files are 1 and 2, and so
            // are the two pdf files.
            int resourceId = 1;
            String resourceType = "mp4";
            int resourcePosition = 1;
            int resourceTypePosition = 1;
            String resourceName = "COMMENT MAIGRIR ET PERDRE DU VENTRE ?";
            String downloadUri = "https://courses.example/resources/mobile-maigrir-test.mp4";
            createCourseResource(resourceId, courseId, resourceType, resourcePosition, resourceTypePosition, resourceName, downloadUri);
            
            int resourceId4 = 2;
            String resourceType4 = "mp4";
            int resourcePosition4 = 2;
            int resourceTypePosition4 = 2;
            String resourceName4 = "VOTRE GÉNÉTIQUE EST-ELLE MAUVAISE ?";
            String downloadUri4 = "https://courses.example/resources/mobile-votre-ge%CC%81ne%CC%81tique-est-elle-mauvaise.mp4";
            createCourseResource(resourceId4, courseId, resourceType4, resourcePosition4, resourceTypePosition4, resourceName4, downloadUri4);

            int resourceId1 = 4;
            String resourceType1 = "pdf";
            int resourcePosition1 = 4;
            int resourceTypePosition1 = 1;
            String resourceName1 = "GUIDE: UN CORPS MUSCÉ ET SANS GRAISSE";
            String downloadUri1 = "https://courses.example/resources/Un+corps+muscl%C3%A9+et+sans+graisse.pdf";
            createCourseResource(resourceId1, courseId, resourceType1, resourcePosition1, resourceTypePosition1, resourceName1, downloadUri1);

            int resourceId6 = 5;
            String resourceType6 = "pdf";
            int resourcePosition6 = 5;
            int resourceTypePosition6 = 2;
            String resourceName6 = "PROGRAMME: INTERVAL TRAINING";
            String downloadUri6 = "https://courses.example/resources/Programme+remise+en+forme+interval+training.pdf";
            createCourseResource(resourceId6, courseId, resourceType6, resourcePosition6, resourceTypePosition6, resourceName6, downloadUri6);
        }
    }

    private void createTestCourseItems() {
        // The shelf comes first because the author is placed on shelf 1, then the course, which
        // names author 1.
        createTestShelf();
        createTestAuthor();
        createTestCourse();
    }

    // ****** END OF CREATE TEST

    class AsyncUpdatePreciseWorkoutOnPARSE extends AsyncTask<String, Void, Boolean> {

        /**
         * Id of the workout this task uploads, taken from the first argument.
         */
        String workoutId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            workoutId = params[0];

            // Online, the workout is sent now; offline, it is queued once in the updated-data
            // table and replayed by checkWorkoutToUploadOnPARSE on a later start.
            if (isOnline()) {
                connectToParse();
                updateWorkoutOnServer(workoutId);
            }
            // offline: remember the workout so it gets uploaded later
            else {
                notifyWorkoutUpdated(workoutId);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {

        }
    }

    private void createCourse(int courseId, int authorId, int purchasableId, String courseName, int coursePosition,
            String isBought, String courseQuickDescr, String courseDescr, String photoPresentationUri,
            String videoPresentationUri) {

        // Writes one course row; its purchasable_id points at the row createPurchasableCourse
        // writes in createTestCourse.
        ContentValues course = new ContentValues();
        course.put("course_id", courseId);
        course.put("author_id", authorId);
        course.put("course_name", courseName);
        course.put("course_position", coursePosition);
        course.put("course_quick_descr", courseQuickDescr);
        course.put("purchasable_id", purchasableId);
        course.put("is_bought", isBought);
        course.put("course_descr", courseDescr);
        course.put("uri_photo_presentation", photoPresentationUri);
        course.put("uri_video_presentation", videoPresentationUri);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_COURSE, course);


    }

    private void createCourseResource(int resourceId, int courseId, String resourceType, int resourcePosition,
            int resourceTypePosition, String resourceName, String downloadUri) {

        // Writes one downloadable resource of a course, ordered by resource_position and, within
        // its type, by resource_type_position.
        ContentValues resource = new ContentValues();
        resource.put("resource_id", resourceId);
        resource.put("course_id", courseId);
        resource.put("resource_position", resourcePosition);
        resource.put("resource_type_position", resourceTypePosition);
        resource.put("uri_download", downloadUri);
        resource.put("resource_type", resourceType);
        resource.put("resource_name", resourceName);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_RESOURCE, resource);


    }

    private void createPurchasableCourse(int programPurchasableId, float purchasablePrice, String purchasableSKU) {

        ContentValues purchasable = new ContentValues();
        purchasable.put("purchasable_id", programPurchasableId);
        purchasable.put("purchasable_price", purchasablePrice);
        purchasable.put("purchasable_sku", purchasableSKU);
        purchasable.put("purchasable_date", "2015-06-08");

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_PURCHASABLE, purchasable);


    }

    private void createShelf(int programPartId, String programPartName) {

        // The shelf goes into the programpart columns, which createTestShelf queries by
        // programpart_id.
        ContentValues newShelf = new ContentValues();
        newShelf.put("programpart_id", programPartId);
        newShelf.put("programpart_name", programPartName);
        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SHELF, newShelf);

    }

    private void assignAuthorToShelf(int programPartId, int authorId, int shelfPosition) {

        ContentValues shelfProgram = new ContentValues();
        // The author id goes into the program_id column of the shelf link.
        shelfProgram.put("shelf_id", programPartId);
        shelfProgram.put("program_id", authorId);
        shelfProgram.put("program_position", shelfPosition);

        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_SHELF_HAS_PROGRAM, shelfProgram);


    }

    private void createProWorkout(int programID, int modelId, int proWorkoutPosition, int proWorkoutPriority, String proWorkoutName, String proWorkoutCategory, String proWorkoutDescr, String proWorkoutDuration, String photoBeforeAfter) {

        // A pro workout row: the pro flag is written into both is_proworkout and workout_category.
        ContentValues proworkout = new ContentValues();
        proworkout.put("proworkout_program_id", programID);
        proworkout.put("workout_id", modelId);
        proworkout.put("proworkout_position", proWorkoutPosition);
        proworkout.put("workout_priority", proWorkoutPriority);
        proworkout.put("is_proworkout", getString(R.string.is_proworkout_true));
        proworkout.put("workout_name", proWorkoutName);
        proworkout.put("workout_descr", proWorkoutDescr);
        proworkout.put("workout_category", getString(R.string.is_proworkout_true));
        proworkout.put("uri_photo_before_after", photoBeforeAfter);


        getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_WORKOUT, proworkout);


    }

    public void updateWorkoutOnPARSE(String workoutId) {

        // Entry point for screens that changed a workout; the upload or the queueing happens off
        // the UI thread.
        new AsyncUpdatePreciseWorkoutOnPARSE().execute(workoutId);
    }

    private void updateWorkoutOnServer(final String workoutId) {

        // With a cached Parse user the workout is synced now. Otherwise a login with the stored
        // credentials is tried first and, once it succeeds, this method runs again and takes the
        // cached-user branch; a failed login ends it.
        ParseUser currentUser = ParseUser.getCurrentUser();


        if (currentUser != null) {

            String userId = currentUser.getObjectId();

            // A workout with no local non-pro row is treated as deleted; this is how a queued id
            // whose local row is gone ends up deleted on the server.
            if (isWorkoutDeleted(workoutId)) {

                deleteOneWorkoutOnPARSE(workoutId);

            } else {

                // The Workout row and the WorkoutExo rows are synced by two independent request
                // chains.
                createOrUpdateWorkoutRow(userId, workoutId);
                clearAndCreateWorkoutExoRows(userId, workoutId);

            }

        } else {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));

            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {

                        updateWorkoutOnServer(workoutId);

                    }
                }
            });
        }
    }

    private boolean isWorkoutDeleted(String workoutId) {

        // True unless a non-pro workout row with this id exists locally.
        boolean isDeleted = true;

        String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {

            isDeleted = false;
        }

        cursor.close();

        return isDeleted;

    }

    private void createOrUpdateWorkoutRow(final String userId, final String workoutId) {

        // Looks up this user's server Workout row for the local id; with none, a row is created,
        // otherwise the first match is updated.
        ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("Workout");
        checkIfWorkoutExist.whereEqualTo("userId", userId);
        checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
        checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {

                    if (scoreList.size() == 0) {

                        createWorkoutRow(userId, workoutId);

                    } else {

                        String objectId = scoreList.get(0).getObjectId();
                        updateWorkoutRow(objectId, workoutId);
                    }
                }
            }
        });
    }

    private void createWorkoutRow(String userId, String workoutId) {

        String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, null);

        // The local row can be gone by the time the server answers: the workout was deleted in
        // the meantime, and that delete reaches the server on its own.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        String workoutName = cursor.getString(cursor.getColumnIndex("workout_name"));

        cursor.close();

        // A new server row always gets the user category, while updateWorkoutRow copies the local
        // workout_category.
        String workoutCategory = getString(R.string.workout_category_user);

        ParseObject userWorkout = new ParseObject("Workout");

        userWorkout.put("userId", userId);
        userWorkout.put("workoutId", workoutId);
        userWorkout.put("workoutName", workoutName);
        userWorkout.put("workoutState", workoutCategory);

        saveInBackgroundAndShowError(userWorkout, "Create Workout");
    }


    private void updateWorkoutRow(String objectId, String workoutId) {

        String[] projection = WorkoutTable.TABLE_WORKOUT_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT, projection, selection, selectionArgs, sortOrder);

        // The local row may be gone by the time the server answers, and the update is then
        // skipped.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        final String workoutName = cursor.getString(cursor.getColumnIndex("workout_name"));
        final String workoutState = cursor.getString(cursor.getColumnIndex("workout_category"));

        cursor.close();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject workoutToUpdate, ParseException e) {
                if (e == null) {

                    // Only the name and state are updated; userId and workoutId stay as created.
                    workoutToUpdate.put("workoutName", workoutName);
                    workoutToUpdate.put("workoutState", workoutState);

                    saveInBackgroundAndShowError(workoutToUpdate, "update Workout");
                }
            }
        });
    }

    private void clearAndCreateWorkoutExoRows(final String userId, final String workoutId) {

        // The server exercise links are rebuilt from scratch: this workout's existing rows are
        // deleted first and then recreated from the local table, so positions and removed
        // exercises match the local state.
        ParseQuery<ParseObject> findWorkoutExoRows = ParseQuery.getQuery("WorkoutExo");
        findWorkoutExoRows.whereEqualTo("userId", userId);
        findWorkoutExoRows.whereEqualTo("workoutId", workoutId);
        findWorkoutExoRows.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {

                    if (scoreList.size() == 0) {

                        createWorkoutExoRows(userId, workoutId);

                    } else {

                        ParseObject.deleteAllInBackground(scoreList, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {

                                    Log.d("Deleting on Parse", "Delete all workoutExo Success");

                                    // New rows are created only after the delete succeeded; if it
                                    // fails, the error is logged and the old rows stay.
                                    createWorkoutExoRows(userId, workoutId);
                                } else {

                                    String error = e.toString();
                                    Log.d("Deleting on Parse", "Delete all workoutExo " + error);
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    private void createWorkoutExoRows(String userId, String workoutId) {

        // Collects one WorkoutExo object per local non-pro link and saves them all in a single
        // batch.
        List<ParseObject> objectsToSave = new ArrayList<>();

        String[] projection = WorkoutHasExerciseTable.TABLE_WORKOUT_HAS_EXERCISE_COLUMNS;
        String selection = "workout_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {workoutId, getString(R.string.is_proworkout_false)};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_WORKOUT_HAS_EXERCISE, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String exerciseId = cursor.getString(cursor.getColumnIndex("exercise_id"));
            String positionExercise = cursor.getString(cursor.getColumnIndex("exercise_position"));

            createWorkoutExoRows(objectsToSave, new String(userId), new String(workoutId), new String(exerciseId), new String(positionExercise));
            cursor.moveToNext();
        }

        cursor.close();

        // With no local links the batch is empty and the workout ends up with no server links.
        saveAllInBackgroundAndShowError(objectsToSave, "Save all workoutExo");
    }


    private void createWorkoutExoRows(List<ParseObject> objectsToSave, String userId, String workoutId, String exerciseId, String positionExercise) {

        // Adds one link object to the batch; nothing is saved here.
        ParseObject workoutExoItem = new ParseObject("WorkoutExo");

        workoutExoItem.put("userId", userId);
        workoutExoItem.put("workoutId", workoutId);
        workoutExoItem.put("exerciseId", exerciseId);
        workoutExoItem.put("positionExercise", positionExercise);

        objectsToSave.add(workoutExoItem);
    }


    private void notifyWorkoutUpdated(String idWorkout) {

        // Queues a workout once: an existing entry for this id and type is left as it is, so
        // repeated offline edits lead to a single upload.
        boolean isAlreadyInTable = false;

        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "object_id = ? AND action_type = ? ";
        String[] selectionArgs = {idWorkout, getString(R.string.PARSE_update_workout)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {
            isAlreadyInTable = true;
        }

        cursor.close();

        if (!isAlreadyInTable) {

            ContentValues updatedWorkout = new ContentValues();
            updatedWorkout.put("object_id", idWorkout);
            // The entry records the object id, today's date and the update-workout action type.
            updatedWorkout.put("action_date", getTodaysDate());
            updatedWorkout.put("action_type", getString(R.string.PARSE_update_workout));

            getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, updatedWorkout);

        }
    }

    private void checkWorkoutToUploadOnPARSE() {

        // Reads every queued workout id and syncs each through updateWorkoutOnServer.
        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_update_workout)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String workoutId = cursor.getString(cursor.getColumnIndex("object_id"));

            updateWorkoutOnServer(workoutId);

            cursor.moveToNext();

        }

        cursor.close();

        // All update-workout entries are deleted after the loop, while the uploads it started can
        // still be running.
        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection, selectionArgs);

    }

    private void checkSetsToUploadOnPARSE() {

        // User-set and pro-set entries are read together; the action type says which kind each is.
        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? OR action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_update_userset), getString(R.string.PARSE_update_proset)};
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection, selectionArgs, sortOrder);

        cursor.moveToFirst();

        // Entries are processed one at a time: each save or delete callback removes its entry and
        // moves the cursor on, so the cursor stays open until the chain reaches the end. With no
        // entries it is already past the end and is closed at once.
        uploadSetOnServer(cursor);

    }

    // uploads one row at a time; the save/delete callbacks move the cursor on to the next row
    private void uploadSetOnServer(Cursor cursor) {

        // Ends the chain and closes the cursor once every entry has been handled.
        if (cursor.isAfterLast()) {

            cursor.close();

        } else {

            String setId = cursor.getString(cursor.getColumnIndex("object_id"));
            String isProWorkout = cursor.getString(cursor.getColumnIndex("action_type"));
            String executionDate = cursor.getString(cursor.getColumnIndex("action_date"));

            // The user-set action type maps to the non-pro flag and anything else to the pro flag;
            // action_date is used as the execution date of the performance.
            if (isProWorkout.contentEquals(getString(R.string.PARSE_update_userset))) {
                isProWorkout = getString(R.string.is_proworkout_false);
            } else {
                isProWorkout = getString(R.string.is_proworkout_true);
            }

            updateSetOnServer(cursor, setId, isProWorkout, executionDate);

        }
    }

    private SaveCallback saveCallBackMoveToNext(final Cursor cursor) {

        SaveCallback returnedCallback = new SaveCallback() {
            public void done(ParseException e) {
                // On an error the chain stops here, leaving this entry and the ones after it
                // queued for a later run.
                if (e == null) {

                    if (cursor.isAfterLast()) {

                        cursor.close();

                    } else {

                        String setId = cursor.getString(cursor.getColumnIndex("object_id"));

                        // The entry is removed before moveToNext, while the cursor still points at
                        // the row just uploaded. This delete matches its object_id and action_type.
                        deleteFromUpdatedData(setId, cursor.getString(cursor.getColumnIndex("action_type")));
                        cursor.moveToNext();
                        uploadSetOnServer(cursor);

                    }
                }
            }
        };

        return returnedCallback;
    }

    private DeleteCallback deleteCallBackMoveToNext(final Cursor cursor) {

        // Same as saveCallBackMoveToNext, for delete requests.
        DeleteCallback returnedCallback = new DeleteCallback() {
            public void done(ParseException e) {
                if (e == null) {

                    if (cursor.isAfterLast()) {

                        cursor.close();

                    } else {

                        String setId = cursor.getString(cursor.getColumnIndex("object_id"));

                        deleteFromUpdatedData(setId, cursor.getString(cursor.getColumnIndex("action_type")));
                        cursor.moveToNext();
                        uploadSetOnServer(cursor);

                    }
                }
            }
        };

        return returnedCallback;
    }

    private void deleteFromUpdatedData(String setId, String actionType) {

        // Removes the queue entry of one set and one action type only.
        String selection = "object_id = ? AND action_type = ? ";
        String[] selectionArgs = {setId, actionType};

        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection, selectionArgs);
    }

    private void updateSetOnServer(final Cursor cursor, final String setId, final String isProWorkout, final String userSetDate) {

        // Same cached-user or login-then-retry pattern as updateWorkoutOnServer; the open cursor
        // travels with the retry.
        ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {

            String userId = currentUser.getObjectId();

            // A set missing from the local table was deleted, so its server rows are removed;
            // otherwise its definition is created or updated.
            if (isSetDeleted(setId, isProWorkout)) {

                // Only user sets have their WorkoutSet row removed; for pro sets only the done
                // record is deleted.
                if (isProWorkout.contentEquals(getString(R.string.is_proworkout_false))) {
                    deleteRowInWorkoutSet(cursor, userId, setId, isProWorkout);
                }

                deleteRowInWorkoutSetDone(cursor, userId, setId, isProWorkout);
            } else {

                createOrUpdateSetRow(cursor, userId, setId, isProWorkout);

                // A done record is sent only when the set has a local user_do_set row on the
                // queued date, the row createSetDoneRow and updateSetDoneRow read.
                if (hasPerformance(setId, isProWorkout, userSetDate)) {
                    createOrUpdateSetDoneRow(cursor, userId, setId, isProWorkout, userSetDate);
                }
            }

        } else {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));

            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {

                        updateSetOnServer(cursor, setId, isProWorkout, userSetDate);

                    }
                }
            });
        }
    }

    private boolean isSetDeleted(String setId, String isProWorkout) {

        // True unless a local set with this id and flag exists.
        boolean isDeleted = true;

        String[] projection = SetTable.TABLE_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {setId, isProWorkout};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {

            isDeleted = false;
        }

        cursor.close();

        return isDeleted;

    }

    /**
     * The lookup is scoped by set id, flag and execution date, since user and pro sets are checked
     * separately.
     */
    private boolean hasPerformance(String setId, String isProWorkout, String executionDate) {

        boolean hasPerformance = false;

        String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? AND execution_date = ? ";
        String[] selectionArgs = {setId, isProWorkout, executionDate};

        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, selection, selectionArgs, null);

        cursor.moveToFirst();

        if (cursor.getCount() != 0) {

            hasPerformance = true;
        }

        cursor.close();

        return hasPerformance;

    }

    /**
     * Deletes only the first server WorkoutSet matching user, set and type; any duplicates stay.
     * With no match (a set never uploaded) the chain moves on; on an error nothing is deleted and
     * the callback from deleteCallBackMoveToNext is never handed to Parse.
     */
    private void deleteRowInWorkoutSet(final Cursor cursor, final String userId, final String setId,
                                       final String isProWorkout){
        ParseQuery<ParseObject> checkIfSetExist = ParseQuery.getQuery("WorkoutSet");
        checkIfSetExist.whereEqualTo("userId", userId);
        checkIfSetExist.whereEqualTo("setId", setId);
        checkIfSetExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() != 0){
                        // ParseObject already exists
                        ParseObject workoutSet = scoreList.get(0);
                        workoutSet.deleteInBackground(deleteCallBackMoveToNext(cursor));
                    } else {
                        deleteCallBackMoveToNext(cursor).done(null);
                    }
                }
            }
        });
    }

    private void deleteRowInWorkoutSetDone(final Cursor cursor, final String userId, final String setId,
                                           final String isProWorkout){
        // Matches by user, set and flag but not by date, so the first done record found, of any
        // date, is deleted.
        ParseQuery<ParseObject> checkIfSetDoneExist = ParseQuery.getQuery("WorkoutSetDone");
        checkIfSetDoneExist.whereEqualTo("userId", userId);
        checkIfSetDoneExist.whereEqualTo("setId", setId);
        checkIfSetDoneExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetDoneExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() != 0){
                        // ParseObject already exists
                        ParseObject workoutSetDone = scoreList.get(0);
                        workoutSetDone.deleteInBackground(deleteCallBackMoveToNext(cursor));
                    } else {
                        deleteCallBackMoveToNext(cursor).done(null);
                    }
                }
            }
        });
    }

    private void createOrUpdateSetRow(final Cursor cursor, final String userId, final String setId,
                                       final String isProWorkout){
        // Looks up this user's server WorkoutSet row for the set and flag; with none, a row is
        // created, otherwise the first match is updated.
        ParseQuery<ParseObject> checkIfSetExist = ParseQuery.getQuery("WorkoutSet");
        checkIfSetExist.whereEqualTo("userId", userId);
        checkIfSetExist.whereEqualTo("setId", setId);
        checkIfSetExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() == 0){
                        // no ParseObject yet
                        createSetRow(cursor, userId, setId, isProWorkout);
                    } else {
                        // ParseObject already exists
                        String ObjectId = scoreList.get(0).getObjectId();
                        updateSetRow(cursor, ObjectId, setId, isProWorkout);
                    }
                }
            }
        });
    }

    private void createSetRow(final Cursor cursor, final String userId, final String setId,
                              final String isProWorkout){
        // Reads the local set's values as strings for the new server row; the set row is expected
        // to exist.
        String[] projection = SetTable.TABLE_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {setId,
                isProWorkout};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
                selectionArgs, sortOrder);

        cursor1.moveToFirst();
        String workoutId = cursor1.getString(cursor1.getColumnIndex("workout_id"));
        String exerciseId = cursor1.getString(cursor1.getColumnIndex("exercise_id"));
        String position = cursor1.getString(cursor1.getColumnIndex("set_position"));
        String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        final ParseObject userSet = new ParseObject("WorkoutSet");
        userSet.put("setId", setId);
        userSet.put("userId", userId);
        userSet.put("workoutId", workoutId);
        userSet.put("isProWorkout", isProWorkout);
        userSet.put("exerciseId", exerciseId);
        userSet.put("position", position);
        userSet.put("repetitions", repetitions);
        userSet.put("weight", weight);
        userSet.put("restTime", restTime);

        // The save's callback removes the queue entry and moves on to the next one.
        userSet.saveInBackground(saveCallBackMoveToNext(cursor));
    }

    private void updateSetRow(final Cursor cursor, final String objectId, final String setId, final String isProWorkout){
        // Only position, repetitions, weight and rest are refreshed; workout, exercise and flag
        // stay as created.
        String[] projection = SetTable.TABLE_SET_COLUMNS;
        String selection = "set_id = ? AND is_proworkout = ? ";
        String[] selectionArgs = {setId,
                isProWorkout};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
                selectionArgs, sortOrder);

        cursor1.moveToFirst();
        final String position = cursor1.getString(cursor1.getColumnIndex("set_position"));
        final String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        final String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        final String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("WorkoutSet");
        // Retrieve the object by id
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject userSet, ParseException e) {
                if (e == null) {
                    userSet.put("position", position);
                    userSet.put("repetitions", repetitions);
                    userSet.put("weight", weight);
                    userSet.put("restTime", restTime);
                    userSet.saveInBackground(saveCallBackMoveToNext(cursor));
                }
            }
        });
    }

    private void createOrUpdateSetDoneRow(final Cursor cursor, final String userId, final String setId,
                                          final String isProWorkout, final String executionDate){
        // The execution date is part of the match, so each set keeps one done record per date on
        // the server.
        final ParseQuery<ParseObject> checkIfSetExist = ParseQuery.getQuery("WorkoutSetDone");
        checkIfSetExist.whereEqualTo("userId", userId);
        checkIfSetExist.whereEqualTo("setId", setId);
        checkIfSetExist.whereEqualTo("isProWorkout", isProWorkout);
        checkIfSetExist.whereEqualTo("executionDate", executionDate);
        checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (scoreList.size() == 0){
                        // no ParseObject yet
                        createSetDoneRow(cursor, userId, setId, isProWorkout, executionDate);
                    } else {
                        // ParseObject already exists
                        String ObjectId = scoreList.get(0).getObjectId();
                        updateSetDoneRow(cursor, ObjectId, setId, isProWorkout, executionDate);
                    }
                }
            }
        });
    }

    private void createSetDoneRow(final Cursor cursor, final String userId, final String setId,
                                  final String isProWorkout, final String executionDate){
        // Reads the local performance of that date for the new done record.
        String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
        String selection = "set_id = ?  AND is_proworkout = ?  AND execution_date = ? ";
        String[] selectionArgs = {setId,
                isProWorkout, executionDate};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, selection,
                selectionArgs, sortOrder);

        cursor1.moveToFirst();
        String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        final ParseObject userSet = new ParseObject("WorkoutSetDone");
        userSet.put("setId", setId);
        userSet.put("isProWorkout", isProWorkout);
        userSet.put("userId", userId);
        userSet.put("executionDate", executionDate);
        userSet.put("repetitions", repetitions);
        userSet.put("weight", weight);
        userSet.put("restTime", restTime);

        userSet.saveInBackground(saveCallBackMoveToNext(cursor));
    }

    private void updateSetDoneRow(final Cursor cursor, final String objectId, final String setId,
                                  final String isProWorkout, final String executionDate){
        // Refreshes repetitions, weight and rest of the existing done record from the local
        // performance of that date.
        String[] projection = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;
        String selection = "set_id = ?  AND is_proworkout = ?  AND execution_date = ? ";
        String[] selectionArgs = {setId,
                isProWorkout, executionDate};
        String sortOrder = null;
        Cursor cursor1 = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection, selection,
                selectionArgs, sortOrder);

        cursor1.moveToFirst();
        final String repetitions = cursor1.getString(cursor1.getColumnIndex("repetitions"));
        final String weight = cursor1.getString(cursor1.getColumnIndex("weight"));
        final String restTime = cursor1.getString(cursor1.getColumnIndex("rest_period"));
        cursor1.close();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("WorkoutSetDone");
        // Retrieve the object by id
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject userSet, ParseException e) {
                if (e == null) {
                    userSet.put("repetitions", repetitions);
                    userSet.put("weight", weight);
                    userSet.put("restTime", restTime);

                    userSet.saveInBackground(saveCallBackMoveToNext(cursor));
                }
            }
        });
    }

    private void checkUserDoWorkoutToUploadOnPARSE(){
        // Queued completed workouts of both kinds are read together; each is uploaded with the
        // flag its action type gives.
        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? OR action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_update_user_do_userworkout), getString(R.string.PARSE_update_user_do_proworkout)};
        String sortOrder = null;
        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection,
                selectionArgs, sortOrder);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String workoutId = cursor.getString(cursor.getColumnIndex("object_id"));
            String actionTypeIsProWorkout = cursor.getString(cursor.getColumnIndex("action_type"));
            String isProWorkout = getString(R.string.is_proworkout_false);
            if (actionTypeIsProWorkout.contentEquals(getString(R.string.PARSE_update_user_do_proworkout))){
                isProWorkout = getString(R.string.is_proworkout_true);
            }
            setWorkoutDoneOnServer(workoutId, isProWorkout);

            cursor.moveToNext();
        }
        // The entries are deleted after the loop, while the uploads it started can still be
        // running.
        cursor.close();
        // and delete the selected data
        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection,
                selectionArgs);
    }

    private void setWorkoutDoneOnServer(final String workoutId, final String isProWorkout){
        // Uploads the latest local completion of the workout; an existing server record for the
        // same date is left alone, so a replay does not duplicate it.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null){
            String userId = currentUser.getObjectId();
            String[] projection = UserDoWorkoutTable.TABLE_USER_DO_WORKOUT_COLUMNS;
            String selection = "workout_id = ? AND is_proworkout = ? ";
            String[] selectionArgs = {
                    workoutId, isProWorkout};
            // Sorting execution dates descending as text picks the newest one, given a year-first
            // format such as yyyy-MM-dd.
            String sortOrder = "execution_date DESC";
            Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_WORKOUT, projection, selection,
                    selectionArgs, sortOrder);
            cursor.moveToFirst();
            String executionDate = cursor.getString(cursor.getColumnIndex("execution_date"));
            cursor.close();

            final ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("UserDoWorkout");
            checkIfWorkoutExist.whereEqualTo("userId", userId);
            checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
            checkIfWorkoutExist.whereEqualTo("isProWorkout", isProWorkout);
            checkIfWorkoutExist.whereEqualTo("executionDate", executionDate);
            checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> scoreList, ParseException e) {
                    if (e == null) {
                        if (scoreList.size() == 0){
                            // no ParseObject yet
                            createWorkoutDoneRow(userId, workoutId, isProWorkout, executionDate);
                        }
                    }
                }
            });

        } else {
            // log in with the stored credentials, then retry
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        setWorkoutDoneOnServer(workoutId, isProWorkout);
                    }
                }
            });
        }
    }

    private void createWorkoutDoneRow(String userId, String workoutId, String isProWorkout, String executionDate){
        final ParseObject userWorkout = new ParseObject("UserDoWorkout");
        userWorkout.put("userId", userId);
        userWorkout.put("workoutId", workoutId);
        userWorkout.put("isProWorkout", isProWorkout);
        userWorkout.put("executionDate", executionDate);

        saveInBackgroundAndShowError(userWorkout, "createWorkoutDone");
    }

    private void checkSkypeSubscriptionToUploadOnPARSE(){
        // Only the first queued subscription is uploaded, then every subscription entry is
        // deleted.
        String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;
        String selection = "action_type = ? ";
        String[] selectionArgs = {getString(R.string.PARSE_Skype_subscription)};
        String sortOrder = null;
        Cursor cursor = getContentResolver().query(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection, selection,
                selectionArgs, sortOrder);
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            String subscriptionDate = cursor.getString(cursor.getColumnIndex("action_date"));
            uploadSkypeSubscriptionOnServer(subscriptionDate);
        }
        cursor.close();
        // and delete the selected data
        getContentResolver().delete(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, selection,
                selectionArgs);
    }

    private void uploadSkypeSubscriptionOnServer(final String subscriptionDate){
        // Same login-then-retry pattern as the other uploads.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null){
            String userId = currentUser.getObjectId();

            setSkypeSubscription(userId, subscriptionDate);
        } else {
            // log in with the stored credentials, then retry
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        uploadSkypeSubscriptionOnServer(subscriptionDate);
                    }
                }
            });
        }
    }

    private void setSkypeSubscription(String idUser, String subscriptionDate){
        // Create an object for skype Subscription
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(HomeActivity.this);
        // The stored user name and mail are sent with the subscription, falling back to the
        // default-name string.
        String userName = sp.getString("user_name", getString(R.string.user_default_name));
        String userMail = sp.getString("user_mail", getString(R.string.user_default_name));

        ParseObject skypeSubscriptionParse = new ParseObject("SkypeSubscription");
        skypeSubscriptionParse.put("userId", idUser);
        skypeSubscriptionParse.put("userName", userName);
        skypeSubscriptionParse.put("userMail", userMail);
        skypeSubscriptionParse.put("subscriptionDate", subscriptionDate);

        skypeSubscriptionParse.saveInBackground();
    }

    private void saveInBackgroundAndShowError(final ParseObject object, final String message){
        // Saves without waiting and only logs the outcome under the given label; nothing is
        // retried or queued again.
        object.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("Saving on Parse", message + " Success");
                } else {
                    String error = e.toString();
                    Log.d("Saving on Parse", message + " " + error);
                }
            }
        });
    }

    private void saveAllInBackgroundAndShowError(final List<ParseObject> objectList, final String message){
        // Batch form of saveInBackgroundAndShowError.
        ParseObject.saveAllInBackground(objectList, new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("Saving on Parse", message + " Success");
                } else {
                    String error = e.toString();
                    Log.d("Saving on Parse", message + " " + error);
                }
            }
        });
    }

    private void deleteOneWorkoutOnPARSE(String workoutId){
        // The id must parse as a long; otherwise Long.valueOf throws.
        long longWorkoutId = Long.valueOf(workoutId);
        // The deletion chain reads only the workout id of this object; the other constructor
        // arguments are empty or zero.
        Workout workoutToDelete = new Workout(0, longWorkoutId, "", "", "", "", "", 0);
        List<Workout> workoutList = new ArrayList<Workout>();
        workoutList.add(workoutToDelete);
        deleteManyWorkoutsOnServer(workoutList);
    }

    public void deleteManyWorkoutOnPARSE(List<Workout> workoutList) {
        // An empty list starts nothing; otherwise the workouts are copied into an array for the
        // task's varargs.
        if (workoutList.size() >= 1){
            Workout[] workoutArray = new Workout[workoutList.size()];
            for (int i = 0; i < workoutList.size(); i++){
                workoutArray[i] = workoutList.get(i);
            }
            new AsyncDeleteManyWorkoutsOnPARSE().execute(workoutArray);
        }
    }

    private void deleteManyWorkoutsOnServer(final List<Workout> workoutList){
        // Login-then-retry as elsewhere; the chain starts at the first workout of the list.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null){
            String userId = currentUser.getObjectId();
            if (workoutList.size() >= 1){
                clearAllWorkoutData(workoutList, 0, userId);
            }
        } else {
            // log in with the stored credentials, then retry
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(this);
            String userMail = sp.getString("user_mail", getString(R.string.user_default_name));
            String userPassword = sp.getString("user_password", getString(R.string.user_default_name));
            ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        deleteManyWorkoutsOnServer(workoutList);
                    }
                }
            });
        }
    }

    private void clearAllWorkoutData(final List<Workout> workoutLists, final int position, final String userId){
        // Handles one workout; the callbacks then move on to the next position, so the workouts
        // are cleared strictly one after another.
        final String workoutId = ""+ workoutLists.get(position).getWorkoutId();
        ParseQuery<ParseObject> findUserDoWorkoutRows = ParseQuery.getQuery("UserDoWorkout");
        findUserDoWorkoutRows.whereEqualTo("userId", userId);
        findUserDoWorkoutRows.whereEqualTo("workoutId", workoutId);
        // Checks whether the server still has non-pro completed sessions of this workout.
        findUserDoWorkoutRows.whereEqualTo("isProWorkout", getString(R.string.is_proworkout_false));
        findUserDoWorkoutRows.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    // With sessions left, the workout is kept and only marked; without, its links,
                    // sets and row are deleted in that order.
                    if (scoreList.size() != 0){
                        // still workout has performance
                        updateWorkoutHasPerfOnPARSE(workoutLists, position, userId, workoutId);
                    } else {
                        // workout has no performance left
                        clearExoRowOnPARSE(workoutLists, position, userId, workoutId);
                    }
                }
            }
        });
    }

	
	
   private void updateWorkoutHasPerfOnPARSE(final List<Workout> workoutLists, final int position, final String userId, String workoutId){
	   // The row, its links and its sets are kept and only workoutState changes to the
	   // performances-deleted category; with no row, the chain moves straight on to the next
	   // workout.
	   ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("Workout");
	   checkIfWorkoutExist.whereEqualTo("userId", userId);
	   checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
	   checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
		@Override
		public void done(List<ParseObject> scoreList, ParseException e) {
			if(e==null){
				if(scoreList.size()==0){
					launchNextToClear(workoutLists,position,userId);
				}else{
					String objectId = scoreList.get(0).getObjectId();
					ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
					query.getInBackground(objectId, new GetCallback<ParseObject>() {
						public void done(ParseObject workoutToUpdate, ParseException e) {
							if (e == null) {
								workoutToUpdate.put("workoutState",getString(R.string.workout_category_performances_deleted));
								workoutToUpdate.saveInBackground(saveWorkoutCallBackAndClearNext(workoutLists, position,userId));
							}
						}
					});	
				}
			}
		}
	});
   }
   
   private void clearExoRowOnPARSE(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   // Deletes all server links of the workout; the delete callback then goes on to its sets.
	   ParseQuery<ParseObject> findWorkoutExoRows = ParseQuery.getQuery("WorkoutExo");
	   findWorkoutExoRows.whereEqualTo("userId", userId);
	   findWorkoutExoRows.whereEqualTo("workoutId", workoutId);
	   findWorkoutExoRows.findInBackground(new FindCallback<ParseObject>() {
		public void done(final List<ParseObject> scoreList, ParseException e) {
			if(e==null){
				ParseObject.deleteAllInBackground(scoreList, deleteWorkoutExoCallBackAndClearSetRow(workoutLists, position,userId,workoutId));
			}
		}
	});
   }
   
   private DeleteCallback deleteWorkoutExoCallBackAndClearSetRow(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   DeleteCallback returnedCallback = new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								// Deletes the workout's non-pro WorkoutSet rows next; done records
								// are not touched.
								ParseQuery<ParseObject> findWorkoutSetRows = ParseQuery.getQuery("WorkoutSet");
								findWorkoutSetRows.whereEqualTo("userId", userId);
								findWorkoutSetRows.whereEqualTo("workoutId", workoutId);
								findWorkoutSetRows.whereEqualTo("isProWorkout", getString(R.string.is_proworkout_false));
								findWorkoutSetRows.findInBackground(new FindCallback<ParseObject>() {
									public void done(final List<ParseObject> scoreList, ParseException e) {
										if(e==null){
											ParseObject.deleteAllInBackground(scoreList, deleteSetCallBackAndDeleteWorkout(workoutLists, position,userId,workoutId));
										}
									}
								});
							}
						}
					};
					return returnedCallback;
   }
   
   private DeleteCallback deleteSetCallBackAndDeleteWorkout(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   DeleteCallback returnedCallback = new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								// Once links and sets are gone, the Workout row itself is deleted.
								clearWorkoutOnPARSE(workoutLists, position,userId,workoutId);
							}
						}
					};
					return returnedCallback;
   }
   
   private void clearWorkoutOnPARSE(final List<Workout> workoutLists, final int position, final String userId, final String workoutId){
	   // Deletes the first matching Workout row; with none, the chain moves on directly.
	   ParseQuery<ParseObject> checkIfWorkoutExist = ParseQuery.getQuery("Workout");
	   checkIfWorkoutExist.whereEqualTo("userId", userId);
	   checkIfWorkoutExist.whereEqualTo("workoutId", workoutId);
	   checkIfWorkoutExist.findInBackground(new FindCallback<ParseObject>() {
		@Override
		public void done(List<ParseObject> scoreList, ParseException e) {
			if(e==null){
				if(scoreList.size()==0){
					launchNextToClear(workoutLists,position,userId);
				}else{
					ParseObject workoutOnPARSE = scoreList.get(0);
					workoutOnPARSE.deleteInBackground(deleteWorkoutCallBackAndClearNext(workoutLists, position,userId));
				}
			}
		}
	});
   }
   
   private void launchNextToClear(final List<Workout> workoutLists, final int position, final String userId){
	   // Stops after the last workout: with three workouts, positions 0, 1 and 2 are cleared and
	   // position 3 is never started. An error at any step ends the chain early.
	   int nextPosition = position + 1;
	   if (nextPosition < workoutLists.size()) {
			clearAllWorkoutData(workoutLists, nextPosition, userId);
		}
   }
   
   private DeleteCallback deleteWorkoutCallBackAndClearNext(final List<Workout> workoutLists, final int position, final String userId){
	   DeleteCallback returnedCallback = new DeleteCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							launchNextToClear(workoutLists, position,userId);
						}
					}
				};
				return returnedCallback;
   }
   
   private SaveCallback saveWorkoutCallBackAndClearNext(final List<Workout> workoutLists, final int position, final String userId){
	   SaveCallback returnedCallback = new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if(e == null){
					launchNextToClear(workoutLists, position,userId);
				}
			}
		};
		return returnedCallback;
   }

   /**
    * Writes the course, author and shelf rows on a background thread; it is started once seeding
    * has finished.
    */
   class AsyncCreateTestProgramItem extends AsyncTask<Void,Void,Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... arg) {
			createTestCourseItems();
			return true;
		}
		@Override
		protected void onPostExecute(Boolean isConnected) {				
		}
	}
   
   /**
    * Online, the server rows are cleared now; offline, each workout id is queued as an update, and
    * the replay treats the missing local row as a deletion.
    */
   class AsyncDeleteManyWorkoutsOnPARSE extends AsyncTask<Workout[],Void,Boolean>{
		List<Workout> workoutList = new ArrayList<Workout>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Workout[]... workoutArray) {
			// Copies the array passed as the first argument into this task's list.
			for(int i = 0;i<workoutArray[0].length;i++){
				workoutList.add(workoutArray[0][i]);
			}
			if(isOnline()){
				connectToParse();
				deleteManyWorkoutsOnServer(workoutList);
			}else{
				for(int i = 0;i<workoutList.size();i++){
					String idWorkoutToDelete = workoutList.get(i).getWorkoutId()+"";
					notifyWorkoutUpdated(idWorkoutToDelete);
				}
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean isConnected) {				
		}
	}

    /**
     * Three pages in the order of the PAGER_POSITION_* constants; each page's fragment is created
     * once and kept in the static fields.
     */
    public static class CenterPagerAdapter extends FragmentPagerAdapter {
	        public CenterPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public int getCount() {
	        		return 3;
	        }

	        @Override
	        public Fragment getItem(int position) {
	        	// Creates a page's fragment only if its field is still empty, so a recreated
	        	// adapter reuses the existing instance.
	        	switch (position) {
		        case PAGER_POSITION_EXERCISELIST:
		            if(exerciseMuscleListFragment==null){
		        		exerciseMuscleListFragment = ExerciseListFragment.newInstance();
		        	}
		            return exerciseMuscleListFragment;
		        case PAGER_POSITION_START:
		        	if(startWorkoutFragment==null){
		        		startWorkoutFragment = StartWorkoutFragment.newInstance();
		        	}
		            return startWorkoutFragment;      
		        case PAGER_POSITION_WORKOUTLIST:
		        	if(workoutListFragment==null){
		        		workoutListFragment = WorkoutListFragment.newInstance();
		        	}
		            return workoutListFragment;
		        }
	        		// With getCount at 3 and all three positions handled above, this return is not
	        		// reached.
	        		return StartWorkoutFragment.newInstance();      
	        }

	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	        	// After a recreation the manager hands back the pages it restored without calling
	        	// getItem, so the fields are pointed at the pages on screen.
	        	Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        	// Whatever fragment the manager returns for a position replaces the field, so the
	        	// fields hold the fragments the pager actually shows.
	        	switch (position) {
	        	case PAGER_POSITION_EXERCISELIST: exerciseMuscleListFragment = fragment; break;
	        	case PAGER_POSITION_START: startWorkoutFragment = fragment; break;
	        	case PAGER_POSITION_WORKOUTLIST: workoutListFragment = fragment; break;
	        	}
	        	return fragment;
	        }
	    }
	
	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	  selectDrawerItem(position);
	    }
	}

}
