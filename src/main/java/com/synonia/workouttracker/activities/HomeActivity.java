package com.synonia.workouttracker.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.fragments.ExerciseListFragment;
import com.synonia.workouttracker.fragments.StartWorkoutFragment;
import com.synonia.workouttracker.fragments.WorkoutListFragment;
import com.synonia.workouttracker.util.FontsOverride;
import com.synonia.workouttracker.util.WrapContentViewPager;

import org.apache.commons.net.ftp.FTPClient;

public class HomeActivity extends FragmentActivity implements StartWorkoutFragment.StartWorkoutListener {

	private ActionMode mActionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before setContentView, so views inflated from the layout are created after the
		// font override.
		setAppFonts();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		getActionBar().setBackgroundDrawable (getResources().getDrawable(R.drawable.shape_actionbar_background));

		initDrawer();
		initSwitchAnimations();
		initViewPager();
		initClicklisteners();

		// The preference defaults to true, so a fresh install always goes to sign-in. The database
		// load is then deferred until sign-in returns RESULT_SIGN_IN_DONE.
		if (isFirstConnection()) {
			Intent intent = new Intent(this, SignInActivity.class);
			startActivityForResult(intent, REQUEST_SIGN_IN);

		} else {
			// The flag defaults to false when the key is absent. AsyncUpdateDatabase calls
			// notifyDatabaseUpdate(true) before its work and notifyDatabaseUpdate(false) after it,
			// so a flag still set here means the earlier load did not reach onPostExecute. The
			// database is then wiped and reloaded instead of being checked for a version change.
			if (isDatabaseLoadingNotified()) {
				// continue the update started at first connection
				resetingDatabase();
			} else {
				// These checks and uploads run only when no reload is pending. A launch that
				// resumes an interrupted load skips them.
				checkDatabaseUpdate();
				checkExoPersoUpdateForPARSE();
				new AsyncUpdateNotifiedWorkoutOnPARSE().execute();
				uploadAnalytics();
			}
		}
	}


	public boolean isDatabaseLoadingNotified() {
		boolean isNotified = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_IS_DATABASE_UPDATING, false);
		return isNotified;
	}


	private void checkDatabaseUpdate() {
		boolean isDatabaseUpToDate = true;
		// A version that was never stored reads as 1. Any stored value below DATABASE_VERSION
		// triggers a full reset, so a stored 2 against 4 resets. Raising DATABASE_VERSION forces
		// every installed copy to reload.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_DATABASE_VERSION, 1) < DATABASE_VERSION) {
			isDatabaseUpToDate = false;
		}

		if(!isDatabaseUpToDate) {
			resetingDatabase();
		}
	}

	/**
	 * The query is made only for its effect on the provider, and its cursor is discarded. It runs
	 * on the UI thread before the background load starts, so the load always begins from the reset
	 * state.
	 */
	private void resetingDatabase() {
		//reseting database to be sure it is empty
		getContentResolver().query(WorkoutContentProvider.CONTENT_URI_RESET_DATABASE, null, null, null, null);
		new AsyncUpdateDatabase().execute();
	}

	private void setAppFonts() {
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/AvantGarde-Livre.otf");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/AvantGarde-Livre.otf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/AvantGarde-ExtraLeger.otf");
	}


	/**
	 * The three updates run in this order on a background thread and the result is always true.
	 * The updating flag is cleared, and the test program item is created, only after all three
	 * return.
	 */
	class AsyncUpdateDatabase extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			notifyDatabaseUpdate(true);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			updateLocalDatabase();
			updateExoPersoAndRetrieveWorkout();
			updatePerformances();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyDatabaseUpdate(false);
			notifyDatabaseUpToDate();
			new AsyncCreateTestProgramItem().execute();
		}
	}


	class AsyncUpdateNotifiedWorkoutOnPARSE extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// When offline nothing is uploaded and the task still returns true. Pending items wait
			// for the next launch.
			if (isOnline()) {
				connectToParse();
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
	 * The workout is created off the UI thread. Its returned id is then selected on the UI thread
	 * in onPostExecute.
	 */
	class CreateAndSelectNewWorkout extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			return ((WorkoutListFragment) workoutListFragment).createNewUserWorkout();
		}

		@Override
		protected void onPostExecute(String newWorkoutId) {
			((WorkoutListFragment) workoutListFragment).selectNewlyCreatedWorkout(newWorkoutId);
		}
	}


	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_MAIL = "user_mail";
	public static final String KEY_USER_PASSWORD = "user_password";
	public static final String KEY_IS_FIRST_CONNECTION = "is_first_connection";
	public static final String KEY_DATABASE_VERSION = "database_version";
	public static final String KEY_IS_DATABASE_UPDATING = "is_database_updating";
	public static final String KEY_IS_PERF_RETRIEVING = "is_perf_retrieving";
	public static final String KEY_ANALYTICS_EXERCISES_TRACKED = "exercises_tracked";
	public static final String KEY_ANALYTICS_COACHTIPS_TRACKER = "coachtips_tracker";
	public static final String KEY_ANALYTICS_VIDEOTIPS_TRACKER = "videotips_tracker";
	public static final String KEY_ANALYTICS_COACHTIPS_EXERCISEPAGE = "coachtips_exercisepage";
	public static final String KEY_ANALYTICS_VIDEOTIPS_EXERCISEPAGE = "videotips_exercisepage";

	private static final int DATABASE_VERSION = 4;

	public FTPClient mFTPClient = null;

	private boolean isAnalyticsUpdated = false;

	private final String DISPLAY_TUTO_FIRST_WORKOUT_LIST = "display_tuto_first_workout_list";
	private final String DISPLAY_TUTO_FIRST_EXERCISE_LIST = "display_tuto_first_exercise_list";

	// DRAWER MENU
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	private String[] mDrawerMenuTitles;

	public static final int DRAWER_POSITION_HOME = 0;
	public static final int DRAWER_POSITION_PERFORMANCES = 1;
	public static final int DRAWER_POSITION_THE_COACH = 2;
	public static final int DRAWER_POSITION_COACHING_SKYPE = 3;

	// HOMEACTIVITY CENTER PAGER
	private WrapContentViewPager centerViewPager;
	private Animation makeAppear;
	private Animation makeDisappear;
	/**
	 * These fragments are static and shared by every instance of this activity. The casts below
	 * assume each one holds the fragment type it is cast to.
	 */
	static Fragment startWorkoutFragment;
	static Fragment workoutListFragment;
	static Fragment exerciseMuscleListFragment;

	/**
	 * These values must match the literal cases in the page listener of initViewPager and the page
	 * order of CenterPagerAdapter.
	 */
	public static final int  PAGER_POSITION_EXERCISELIST = 0;
	public static final int  PAGER_POSITION_START = 1;
	public static final int  PAGER_POSITION_WORKOUTLIST = 2;

	public static final int REQUEST_EXERCISE_ACTIVITY = 2;

	public static final int REQUEST_SELECT_WOROUT = 1;
	public static final int RESULT_WORKOUT_SELECTED = 1992;
	public static final int REQUEST_SPECIFIC_WORKOUT = 3;

	public static final int REQUEST_SIGN_IN = 0;
	public static final int RESULT_SIGN_IN_DONE = 0;
	public static final int RESULT_SIGN_IN_ABORTED = 1;
	public static final int RESULT_RELOAD_LIST = 2;

	public static final int REQUEST_SELECT_WORKOUT_EXERCISES = 4;

	private String idSelectedWorkout = "0";
	private String nameSelectedWorkout = "";

	private int idSet;
	private int tipId = 0;

	private final int MUSCLE_ID_CHEST = 1;
	private final int MUSCLE_ID_BACK = 2;
	private final int MUSCLE_ID_LEGS = 3;
	private final int MUSCLE_ID_ABS = 4;
	private final int MUSCLE_ID_BICEPS = 5;
	private final int MUSCLE_ID_TRICEPS = 6;
	private final int MUSCLE_ID_SHOULDER = 7;

	private final int WORKOUT_ID_PART1_WORKOUT1 = 1;
	private final int WORKOUT_ID_PART1_WORKOUT2 = 4;
	private final int WORKOUT_ID_PART2_WORKOUT1 = 7;
	private final int WORKOUT_ID_PART2_WORKOUT2 = 10;
	private final int WORKOUT_ID_WEEKLY_WORKOUT_MONDAY = 13;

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

	private int positionTip = 0;
	private int[] positionExerciseByDuration = new int[3];
	private int[] positionSetByDuration = new int[3];

	private final int REST_TIME = 60;

	public static final int REQUEST_CREATE_EXERCISE_FROM_EXERCISELIST = 6;
	public static final int REQUEST_CREATE_EXERCISE_FROM_MUSCLELIST = 5;

	private int idExercise = 0;

	private Menu menu;


	private void initDrawer() {
		mTitle = getTitle();
		mDrawerMenuTitles = getResources().getStringArray(R.array.newDrawerMenuArray);
		setTitle(mDrawerMenuTitles[0]);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_row, mDrawerMenuTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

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
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actionbar_background));
	}

	private void initViewPager() {
		CenterPagerAdapter centerPagerAdapter = new CenterPagerAdapter(getSupportFragmentManager());
		centerViewPager = (WrapContentViewPager) findViewById(R.id.center_viewpager);
		centerViewPager.setAdapter(centerPagerAdapter);
		centerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageSelected(int position) {
				switch (position) {
				case 0 : switchToExerciseList(); break;
				case 1 : switchToStartWorkout(); break;
				case 2 : switchToWorkoutList(); break;
				default : break;
				}
			}
		});
		// initial position
		centerViewPager.setCurrentItem(PAGER_POSITION_START);
	}

	private void initSwitchAnimations() {
		((ImageView) findViewById(R.id.background_image)).setVisibility(View.INVISIBLE);
		makeAppear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.appear);
		makeDisappear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.disappear);
	}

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

	private boolean isFirstConnection() {
		boolean isFirstConnection = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_IS_FIRST_CONNECTION, true);
		return isFirstConnection;
	}

	@Override
	protected void onResume() {
		// Every resume marks the first drawer entry as checked and restores its title, whatever
		// entry was picked before.
		mDrawerList.setItemChecked(0, true);
		mDrawerList.setSelection(0);
		setTitle(mDrawerMenuTitles[0]);

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SIGN_IN) {
			switch (resultCode) {
			case RESULT_SIGN_IN_DONE :
				String coach_welcome_part1 = getString(R.string.coach_welcome);
				String coach_welcome_part2 = getString(R.string.coach_welcome_tuto);
				String coach_speach = coach_welcome_part1 + userName() + coach_welcome_part2;
				showDialogCoach(coach_speach);
				// After sign-in the database is loaded without a reset, unlike the version upgrade
				// path.
				new AsyncUpdateDatabase().execute();
				uploadAnalytics();
				break;
			case RESULT_SIGN_IN_ABORTED :
				finish();
				break;
			default :
				break;
			}

		} else if (requestCode == REQUEST_SELECT_WOROUT) {
			// The extras are read only for RESULT_WORKOUT_SELECTED, so other result codes leave
			// the current selection unchanged.
			if (resultCode == RESULT_WORKOUT_SELECTED) {
				idSelectedWorkout = data.getStringExtra("id_selected_workout");
				nameSelectedWorkout = data.getStringExtra("name_selected_workout");
				StartWorkoutFragment startFragment = (StartWorkoutFragment) startWorkoutFragment;
				startFragment.setWorkoutName(nameSelectedWorkout);
			}
		} else if (requestCode == REQUEST_EXERCISE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				switchToExerciseList();
			}
		} else if (requestCode == REQUEST_SELECT_WORKOUT_EXERCISES) {
			((WorkoutListFragment) workoutListFragment).displayExerciseList();
			updateWorkoutOnPARSE(((WorkoutListFragment) workoutListFragment).getIdSelectedWorkout());
		} else if (resultCode == 2015) {

			switchToExerciseList();
			((ExerciseListFragment) exerciseMuscleListFragment).setIdSelectedMuscle("0");
			((ExerciseListFragment) exerciseMuscleListFragment).reloadMuscleList();
		} else if ((requestCode == REQUEST_CREATE_EXERCISE_FROM_EXERCISELIST) && (resultCode == 2)) {

			((ExerciseListFragment) exerciseMuscleListFragment).initExerciseList();
		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectDrawerItem(position);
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
	        // Returning false means the menu is not changed after it is first inflated.
	        return false;
	    }

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        boolean handled = false;
	        switch (item.getItemId()) {
	        	case R.id.menu_add_workout : 
	        		displayMenuEditedWorkoutDetails();
					// The action mode finishes right away, before the background task has created
					// and selected the new workout.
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
			WorkoutListFragment fragment = (WorkoutListFragment) workoutListFragment;
			fragment.setEditModeForWorkoutList(false);
	    }
    };


    private ActionMode.Callback mEditExerciseListCABCallback = new ActionMode.Callback() {
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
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
			// A newly created workout goes through closeOrSaveIfNotEmpty. The flag is cleared
			// first so a later destroy of the mode takes the plain save path.
			if (fragment.isNewlyCreatedWorkout()) {
				fragment.setNewlyCreatedWorkout(false);
				((WorkoutListFragment) workoutListFragment).closeOrSaveIfNotEmpty();
			} else {
				fragment.saveAndCloseEditMode();
			}
			// The workout details menu is restored only while the workout list page is visible.
			if (centerViewPager.getCurrentItem() == PAGER_POSITION_WORKOUTLIST) {
				displayMenuWorkoutDetails();
			}
	    }
    };

}
