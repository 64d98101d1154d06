/*
 * Shows the sets of one exercise during a workout and lets the user validate, edit, add and delete
 * them. onResume reads three lists from the arguments: planned sets, done sets (with a null for
 * each set not yet performed) and earlier performances. It hands them to an inner adapter that
 * draws each row in a default, selected, edited or done state. Each user action runs an AsyncTask
 * that writes the local content provider, updates the shared lists on the UI thread and rebuilds
 * the adapter. It then sends the set to Parse when online, or otherwise records the set id in an
 * updated-data table. Editing happens inside an action mode whose destroy callback saves the typed
 * values, and the flags isSetEdited, isFastEdit and isSetDeleted carry state between the
 * listeners, the action mode and the tasks.
 */
package com.synonia.workouttracker.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.TrackingUserWorkoutActivity;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.database.SetTable;
import com.synonia.workouttracker.database.UpdatedDataTable;
import com.synonia.workouttracker.database.UserDoSetTable;
import com.synonia.workouttracker.objects.Set;
import com.synonia.workouttracker.util.BlockableScrollListView;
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

public class TrackingCurrentSetsFragment extends Fragment {

	// Bundle specifics
	private static final String KEY_EXERCISE_POSITION = "exercise_position";
	/**
	 * Argument keys shared by newInstance, which writes them, and onResume, which reads them back,
	 * so each value must use the same key in both places.
	 */
	private static final String KEY_EXERCISE_SETS_TODO = "exercise_sets_todo";
	private static final String KEY_EXERCISE_SETS_DONE = "exercise_sets_done";
	private static final String KEY_EXERCISE_SETS_PERF = "exercise_sets_perf";
	private static final String KEY_STRING_RESOURCE_TITLE_LIST = "resourceTitleList";
	private static final String KEY_STRING_RESOURCE_IS_PROWORKOUT = "isProWorkout";

	// Sets data
	private long exercisePosition;
	/**
	 * Used as a selection argument in every Set and UserDoSet query and stored as a column on each
	 * insert, so rows are always filtered by it; it stays empty until onResume reads the
	 * arguments.
	 */
	private String is_proworkout = "";
	/**
	 * Planned sets in row order; the adapter's row count is its size and a row's index is its
	 * position in this list.
	 */
	private ArrayList<Set> exerciseSetsToDo;
	/**
	 * Parallel to the planned list: index i holds the performed copy of row i or null; the inserts
	 * and deletes in this class add or remove the same index in both lists so their lengths stay
	 * equal.
	 */
	private ArrayList<Set> exerciseSetsDone;
	/**
	 * Earlier performances, matched to planned rows by set id only, to compute the rep and weight
	 * difference badges.
	 */
	private ArrayList<Set> exerciseSetsPerf;

	// Sets sates
	private final int KEY_SET_STATE_DEFAULT = 0;
	/**
	 * Row display states switched on by displayModeSet: EDITED is the row open in the editor,
	 * SELECTED is the first row not yet done, DONE is any row before it.
	 */
	private final int KEY_SET_STATE_EDITED = 1;
	private final int KEY_SET_STATE_SELECTED = 2;
	private final int KEY_SET_STATE_DONE = 3;
	/**
	 * Row index opened by editSet; read again when the action mode ends to save, delete or scroll
	 * to that row.
	 */
	private int positionEditedSet;
	/**
	 * Row that getView should open in the editor on its next pass, set to positionEditedSet + 1 by
	 * the fast-edit arrow.
	 */
	private int positionFastEdit;

	// Activity & Views
	private Activity mActivity;
	/**
	 * Root view stored in onViewCreated; the list, title and add-set button are looked up through
	 * it, so those methods need the view to exist.
	 */
	private View fragmentView;

	// Title Goals
	private ArrayList<String> titleStringList = new ArrayList<String>();

	// Boolean
	private boolean isSetEdited = false;
	/**
	 * isFastEdit is raised by the fast-edit arrow and lowered by getView once it opens row
	 * positionFastEdit; isSetDeleted is raised by the delete icon and lowered by
	 * AsyncDeleteSelectedSet.
	 */
	private boolean isFastEdit = false;
	private boolean isSetDeleted = false;

	// Action bar
	private ActionMode mActionMode;

	// Setting Shared Preferences
	public static final String KEY_DISPLAY_TUTO = "display_tuto";

	// Object to edit
	private Set editedSet;

	// ****************
	// INTITIALIZATION
	// ****************

	/**
	 * Static Instance Initialization
	 */
	public static Fragment newInstance(long exercisePosition,
			String isProWorkout, ArrayList<String> titleStrings,
			ArrayList<Set> exerciseSetsToDo, ArrayList<Set> exerciseSetsDone,
			ArrayList<Set> exerciseSetsPerf) {
		// All values go into the arguments Bundle so that they survive re-creation of the
		// fragment; onResume reads them back under the same keys.
		Bundle args = new Bundle();

		args.putLong(KEY_EXERCISE_POSITION, exercisePosition);
		args.putString(KEY_STRING_RESOURCE_IS_PROWORKOUT, isProWorkout);
		args.putStringArrayList(KEY_STRING_RESOURCE_TITLE_LIST,
				titleStrings);
		args.putParcelableArrayList(KEY_EXERCISE_SETS_TODO, exerciseSetsToDo);
		args.putParcelableArrayList(KEY_EXERCISE_SETS_DONE, exerciseSetsDone);
		args.putParcelableArrayList(KEY_EXERCISE_SETS_PERF, exerciseSetsPerf);

		Fragment fragment = new TrackingCurrentSetsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_tracking_sets, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept for the findViewById calls made later from onResume, the tasks and the scroll
		// helpers.
		fragmentView = view;
	}

	@Override
	public void onAttach(Activity activity) {
		// Retrieve Activity
		mActivity = activity;
		// The activity is stored before super runs; later code casts it to
		// TrackingUserWorkoutActivity, so the fragment needs that host.
		super.onAttach(activity);

	}

	@Override
	public void onResume() {

		// GET BUNDLE ELEMENTS
		Bundle args = getArguments();

		// Arguments are read again on every resume, so the fields are reassigned from the Bundle
		// each time the fragment comes back.
		if (args != null) {

			exercisePosition = args.getLong(KEY_EXERCISE_POSITION);
			exerciseSetsToDo = args.getParcelableArrayList(KEY_EXERCISE_SETS_TODO);
			exerciseSetsDone = args.getParcelableArrayList(KEY_EXERCISE_SETS_DONE);
			exerciseSetsPerf = args.getParcelableArrayList(KEY_EXERCISE_SETS_PERF);
			is_proworkout = args.getString(KEY_STRING_RESOURCE_IS_PROWORKOUT);

			titleStringList = args.getStringArrayList(KEY_STRING_RESOURCE_TITLE_LIST);
		}

		// INTITIALIZE VIEWS
		updateTopTitle();

		// With no planned set, three default sets are created in the background and the first-run
		// coaching bubble is offered. The add-set button is hidden in both branches; it only
		// becomes visible after AsyncDeleteSelectedSet empties the list.
		if (exerciseSetsToDo.size() == 0) { // No set yet

			new AsyncAddFirstThreeSet().execute();

			// Hide the add set button
			TextView additemButton = (TextView) fragmentView.findViewById(R.id.add_set_if_empty);
			additemButton.setVisibility(View.GONE);

			// Display coaching bubble
			launchTutoIfFirst();

		} else {
			TextView additemButton = (TextView) fragmentView.findViewById(R.id.add_set_if_empty);
			additemButton.setVisibility(View.GONE);
		}

		// INITIALIZE LIST
		initList();

		// SET VALUE IN REST METER (1st set to do)
		setRestNextTime();

		// DISPLAY EXERCISE IMAGE
		TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) this.mActivity;
		// Asks the host activity to show the image of the exercise at this position.
		mActivity.displaySelectedExerciseImage(exercisePosition);

		super.onResume();
	}

	// *************
	// HELPER METHOD
	// *************
	public int getSetPosition() {
		// Returns the constant 1 whatever the state of the fragment.
		return 1;
	}

	/**
	 * Calculate the number of set already done corresponding to the size of the
	 * list
	 */
	private int calcNbSetDone(ArrayList<Set> myList) {

		// The result is the index of the last non-null entry plus one, not the number of non-null
		// entries. For example, [A, B, null] gives 2 and [A, null, B] gives 3, while an empty list
		// gives 0. Validation fills exactly this index, which keeps the done entries a prefix of
		// the list.
		int count = 0;

		for (int i = 0; i < myList.size(); i++) {

			if (myList.get(i) != null) {
				count = i + 1;
			}
		}
		return count;
	}

	/**
	 * Listener for the add-set button shown after every set is deleted; it creates a single
	 * default set instead of three.
	 */
	private OnClickListener addFirstSet() {

		OnClickListener returnedListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncAddFirstSet().execute();
			}
		};

		return returnedListener;
	}

	private void initList() {

		// A new adapter is built on every refresh rather than notifying the old one; it wraps the
		// same list objects, so it always shows their current content.
		BlockableScrollListView setsListView = (BlockableScrollListView) fragmentView.findViewById(R.id.listview);

		// SetAdapter for the listView
		SetsListBaseAdapter setsListAdapter = new SetsListBaseAdapter(
				mActivity, exerciseSetsToDo, exerciseSetsDone, exerciseSetsPerf);

		setsListView.setAdapter(setsListAdapter);

		setsListView.setDivider(null);
		setsListView.setDividerHeight(0);
	}

	/**
	 * Holds references to the fragment's three lists, not copies; its fields shadow the fragment
	 * fields of the same names.
	 */
	class SetsListBaseAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * These empty lists are replaced in the constructor by the lists passed in.
		 */
		ArrayList<Set> exerciseSetsToDo = new ArrayList<Set>();
		ArrayList<Set> exerciseSetsDone = new ArrayList<Set>();
		ArrayList<Set> exerciseSetsPerf = new ArrayList<Set>();

		public SetsListBaseAdapter(Context context,
				ArrayList<Set> exerciseSetsToDo,
				ArrayList<Set> exerciseSetsDone,
				ArrayList<Set> exerciseSetsPerf) {

			inflater = LayoutInflater.from(context);

			this.exerciseSetsToDo = exerciseSetsToDo;
			this.exerciseSetsDone = exerciseSetsDone;
			this.exerciseSetsPerf = exerciseSetsPerf;
		}

		@Override
		public int getCount() {
			// Only the planned list sets the count, so the done list must be at least as long or
			// getView fails in exerciseSetsDone.get.
			return exerciseSetsToDo.size();
		}

		@Override
		public Object getItem(int position) {
			return exerciseSetsToDo.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row index, so ids shift when a set is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder mHolder;

			// General ListView optimization code. Here is where we inflate our
			// views
			if (convertView != null) {

				// A recycled row may still carry another state's visibility and listeners, which
				// is why every branch below calls displayModeSet and sets the listeners again.
				mHolder = (ViewHolder) convertView.getTag();

			} else {

				ViewGroup vg = (ViewGroup) inflater.inflate(
						R.layout.row_tracking_sets, parent, false);

				mHolder = new ViewHolder();

				mHolder.holderView = vg;
				mHolder.buttonValidate = (Button) vg
						.findViewById(R.id.button_validate);
				mHolder.setValue = (TextView) vg.findViewById(R.id.set_value);
				mHolder.setRest = (TextView) vg.findViewById(R.id.rest_time);

				mHolder.perfRep = (TextView) vg.findViewById(R.id.set_perf_rep);
				mHolder.perfWeight = (TextView) vg
						.findViewById(R.id.set_perf_weight);

				mHolder.arrowLeft = (ImageView) vg
						.findViewById(R.id.ic_arrow_left);
				mHolder.arrowRight = (ImageView) vg
						.findViewById(R.id.ic_arrow_right);
				mHolder.editSet = (ImageView) vg.findViewById(R.id.ic_edit_set);

				vg.setTag(mHolder);

			}

			// A position past the end returns the row view without binding any data.
			if (position > exerciseSetsToDo.size() - 1) {

				return mHolder.holderView;

			}

			else {

				// The done copy is preferred, so a performed row shows what was performed;
				// otherwise the planned values are shown.
				Set currentSet = exerciseSetsDone.get(position);
				// In case of the set was not yet done, I display suggested data set from exerciseSetsToDo
				if (currentSet == null) {
					currentSet = exerciseSetsToDo.get(position);
				}

				int reps = currentSet.getRepetitions();
				float weight = currentSet.getWeight();
				long rest = currentSet.getRestPeriod();

				// For example, row index 0 with 10 reps and a weight of 22.5 reads "1. 10 x 22.5
				// KG"; a weight of 30.0 reads "30" through formatedFloat.
				String setValue = (position + 1) + ". " + reps + " x "
						+ formatedFloat(weight) + " KG";

				String restValue = rest + " sec";

				mHolder.setValue.setText(setValue);
				mHolder.setRest.setText(restValue);

				// Fast edition
				if (isFastEdit && position == positionFastEdit) {

					isFastEdit = false;
					displayModeSet(mHolder, KEY_SET_STATE_EDITED);
					editSet(position);

				}

				else if (calcNbSetDone(exerciseSetsDone) == position) {

					displayModeSet(mHolder, KEY_SET_STATE_SELECTED);
					mHolder.buttonValidate
							.setOnClickListener(validateListener(exerciseSetsToDo
									.get(position)));
					mHolder.editSet
							.setOnClickListener(editSetListener(mHolder,
									position));

				} else if (calcNbSetDone(exerciseSetsDone) > position) {

					displayModeSet(mHolder, KEY_SET_STATE_DONE);
					mHolder.editSet
							.setOnClickListener(editSetListener(mHolder,
									position));
				}

				else {

					displayModeSet(mHolder, KEY_SET_STATE_DEFAULT);
					mHolder.editSet
							.setOnClickListener(editSetListener(mHolder,
									position));
				}

				// The badge shows the planned reps minus the earlier reps, so a plan of 10 against
				// an earlier 8 shows "+2 REP" in green. Only the DONE state makes the badge
				// visible, and a difference of 0 hides it even there.
				int RepDiff = getRepDifference(position);
				if (RepDiff == 0) {
					mHolder.perfRep.setVisibility(View.GONE);

				} else if (RepDiff > 0) {
					mHolder.perfRep.setText("+" + RepDiff + " REP");
					mHolder.perfRep.setTextColor(getResources().getColor(
							android.R.color.holo_green_dark));

				} else if (RepDiff < 0) {
					mHolder.perfRep.setText(RepDiff + " REP");
					mHolder.perfRep.setTextColor(getResources().getColor(
							android.R.color.holo_red_dark));
				}

				// The weight badge works the same way: a plan of 32.5 against an earlier 30 shows
				// "+2.5KG", while a negative difference keeps the minus sign that formatedFloat
				// produces.
				float weightDiff = getWeightDifference(position);
				if (weightDiff == 0) {
					mHolder.perfWeight.setVisibility(View.GONE);

				} else if (weightDiff > 0) {
					mHolder.perfWeight.setText("+"
							+ formatedFloat(weightDiff) + "KG");
					mHolder.perfWeight.setTextColor(getResources().getColor(
							android.R.color.holo_green_dark));

				} else if (weightDiff < 0) {
					mHolder.perfWeight.setText(formatedFloat(weightDiff)
							+ "KG");
					mHolder.perfWeight.setTextColor(getResources().getColor(
							android.R.color.holo_red_dark));
				}

				// Add set button in the last row
				if (position == exerciseSetsToDo.size() - 1) {
					mHolder.setRest.setText("+");
					mHolder.setRest.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							25);
					mHolder.setRest
							.setOnClickListener(addSetListener(exerciseSetsToDo
									.get(position)));

				} else {
					mHolder.setRest.setOnClickListener(null);
					mHolder.setRest.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							15);
				}

				return mHolder.holderView;
			}
		}

	}

	/**
	 * The captured set is the template that the new set copies, with its position increased by
	 * one.
	 */
	private OnClickListener addSetListener(final Set previousSet) {

		OnClickListener returnedListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AsyncAddNewSet().execute(previousSet);
			}
		};

		return returnedListener;
	}

	private OnClickListener validateListener(final Set validatedSet) {

		OnClickListener returnedListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicks are ignored while an edit action mode is open; isSetEdited is true from
				// onPrepareActionMode until onDestroyActionMode.
				if (!isSetEdited) {
					// UPDATE DB & LISTS
					new AsyncValidateSet().execute(validatedSet);
				}

			}

		};

		return returnedListener;
	}

	private OnClickListener editSetListener(final ViewHolder mHolder,
			final int position) {

		OnClickListener returnedListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This has the same guard as validation, so only one row can be in the editor at a
				// time.
				if (!isSetEdited) {
					displayModeSet(mHolder, KEY_SET_STATE_EDITED);
					editSet(position);
				}
			}
		};

		return returnedListener;
	}

	/**
	 * Starts the edition of the set at the given position
	 */
	private void editSet(final int position) {

		// The planned Set at this index becomes the edit target; saveDataSetModification later
		// reads its set id and positionEditedSet.
		positionEditedSet = position;
		editedSet = exerciseSetsToDo.get(position);

		// The three edit fields belong to the activity layout, not to this fragment's view, so
		// they are found through mActivity.
		final EditText editTextRepetitions = (EditText) mActivity
				.findViewById(R.id.edittext_repetitions);
		final EditText editTextWeight = (EditText) mActivity
				.findViewById(R.id.edittext_weight);
		final EditText editTextRestTime = (EditText) mActivity
				.findViewById(R.id.edittext_resttime);

		// List scrolling and pager swiping are blocked while editing; onDestroyActionMode turns
		// both back on.
		setScrollable(false);
		((TrackingUserWorkoutActivity) mActivity).setViewPagerSwipeMode(false);

		// *******************************
		// Mettre en focus les bons views
		// *******************************

		final Handler handler = new Handler();
		// Focus and the keyboard are posted 100 ms later on the handler of the calling thread
		// instead of being applied at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Do something after 100ms

				final EditText editTextRepetitions = (EditText) mActivity
						.findViewById(R.id.edittext_repetitions);

				editTextRepetitions.requestFocus();
				showSoftKeyboard();
			}
		}, 100);

		// Set the suggested data value as Hint
		editTextRepetitions.setHint(editedSet.getRepetitions() + "");
		// Hints show the current values, and a field left empty is treated as unchanged when
		// saving, so an untouched field keeps its hint value.
		editTextWeight.setHint(formatedFloat(editedSet.getWeight()) + "");
		editTextRestTime.setHint(editedSet.getRestPeriod() + "");

		// ***************************************************************
		// METTRE LES ICONES ACTION BAR EDIT
		// ***************************************************************
		mActionMode = mActivity.startActionMode(actionModeEditSet);

		// ***************************************************************
		// FREE EDITION
		// ***************************************************************

		// SET THE FOCUS TO THE NEXT FIELD ON VALIDATION
		editTextRepetitions
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Enter or IME Next moves focus to the weight field 100 ms later;
						// returning false lets the default editor action still run.
						if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_NEXT) {

							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Do something after 100ms

									final EditText editTextWeight = (EditText) mActivity
											.findViewById(R.id.edittext_weight);
									editTextWeight.requestFocus();
								}
							}, 100);

						}

						// Returning false does not consume the action, so the keyboard's own
						// handling also runs.
						return false;
					}

				});

		// SET THE FOCUS TO THE NEXT FIELD ON VALIDATION
		editTextWeight
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_NEXT) {

							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Do something after 100ms

									final EditText editTextRestTime = (EditText) mActivity
											.findViewById(R.id.edittext_resttime);
									editTextRestTime.requestFocus();
								}
							}, 100);

						}

						return false;
					}

				});

		// SET THE FOCUS TO THE NEXT FIELD ON VALIDATION
		editTextRestTime
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Done or Enter in the last field finishes the action mode, and
						// onDestroyActionMode then saves the values.
						if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {

							mActionMode.finish();

						}

						return false;
					}
				});

		// ***************************************************************
		// AUTO FOCUS THE NEXT FIELD AFTER 3 CHARACTERS
		// ***************************************************************

		editTextRepetitions.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Focus moves on when the text reaches exactly three characters, so typing "100"
				// reps jumps to the weight field; a fourth character does not trigger it again.
				if (s.length() == 3) {

					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Do something after 100ms

							final EditText editTextWeight = (EditText) mActivity
									.findViewById(R.id.edittext_weight);
							editTextWeight.requestFocus();
						}
					}, 100);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editTextWeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The same three-character rule moves focus from weight to rest time, so "2.5" or
				// "100" both advance.
				if (s.length() == 3) {

					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Do something after 100ms

							final EditText editTextRestTime = (EditText) mActivity
									.findViewById(R.id.edittext_resttime);
							editTextRestTime.requestFocus();
						}
					}, 100);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Any row but the last shows the chevron that opens the next row; the last row shows the
		// accept icon, which only closes the editor.
		if (position != exerciseSetsToDo.size() - 1) {
			setFastEditListener(true);

		} else {
			setFastEditListener(false);
		}

		setDeleteSetListener();
	}

	private void setFastEditListener(final boolean isSet) {

		final ImageView arrowFastEdit = (ImageView) mActivity
				.findViewById(R.id.middle_section_ic_next_set);

		if (isSet) {

			arrowFastEdit.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_chevron_right_blanc));
			arrowFastEdit.setVisibility(View.VISIBLE);
			arrowFastEdit.setOnClickListener(fastEditListener());

		} else {
			arrowFastEdit.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_accept_jaune));
			// On the last row there is no next row, so the icon only finishes the mode, which
			// saves the values.
			arrowFastEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mActionMode.finish();
				}
			});

		}
	}

	private OnClickListener fastEditListener() {

		OnClickListener returnedListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				isFastEdit = true;

				// Editing row 1 sets the target to row 2; finishing the mode saves and rebuilds
				// the list, and getView then opens row 2 in the editor.
				positionFastEdit = Integer.valueOf(positionEditedSet) + 1;

				mActionMode.finish();
			}
		};

		return returnedListener;
	}

	private void setDeleteSetListener() {

		final ImageView deleteSetIcon = (ImageView) mActivity
				.findViewById(R.id.middle_section_ic_discard);

		deleteSetIcon.setOnClickListener(deleteSetListener());
	}

	private OnClickListener deleteSetListener() {

		OnClickListener returnedListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag is raised before the mode finishes, so the save path that runs on
				// destroy sees it and starts the deletion.
				isSetDeleted = true;

				mActionMode.finish();

			}
		};

		return returnedListener;
	}

	// ***********************************
	// CALCULATE SUGGESTIONS VS PERF SETS
	// ***********************************

	private float getWeightDifference(int position) {

		// The loop keeps the last performance with the same set id. A performance weight of 0
		// counts as no record and gives 0; otherwise the result is planned minus earlier, for
		// example 30 - 25 = 5.
		float weightToDo = exerciseSetsToDo.get(position).getWeight();
		float weightPerf = 0;
		long set_id = exerciseSetsToDo.get(position).getSetId();

		for (int i = 0; i < exerciseSetsPerf.size(); i++) {

			if (exerciseSetsPerf.get(i).getSetId() == set_id) {
				weightPerf = exerciseSetsPerf.get(i).getWeight();
			}
		}

		if (weightPerf == 0) {
			return 0;
		} else {
			return weightToDo - weightPerf;
		}

	}

	/**
	 * This uses the same matching as the weight difference; an earlier rep count of 0 counts as no
	 * record and gives 0.
	 */
	private int getRepDifference(int position) {

		int repPerf = 0;
		long set_id = exerciseSetsToDo.get(position).getSetId();

		for (int i = 0; i < exerciseSetsPerf.size(); i++) {

			if (exerciseSetsPerf.get(i).getSetId() == set_id) {
				repPerf = exerciseSetsPerf.get(i).getRepetitions();
			}
		}

		if (repPerf == 0) {
			return 0;
		} else {
			return exerciseSetsToDo.get(position).getRepetitions() - repPerf;
		}
	}

	// *******************************************************
	// INSERT THE FIRST THREE SETS IN THE DB & IN THE VIEWLIST
	// *******************************************************

	private void insertFirstThreeSetInDatabaseAndList(Set lastSet) {

		// **************************************************
		// DATABASE MANAGEMENT
		// **************************************************

		// ************************
		// Set Table
		// ************************

		long id_lastUserSet = 0;
		// Set rows of the same is_proworkout value are sorted by set_id cast to an integer, so the
		// last row holds the highest id across all exercises with that flag.
		String[] projection = SetTable.TABLE_SET_COLUMNS;

		String selection = "is_proworkout = ? ";
		String[] selectionArgs = { is_proworkout };
		String sortOrder = "CAST(set_id AS INTEGER)";

		// Get the highest set id, 0 when there is no set yet
		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
				selectionArgs, sortOrder);

		// With no matching row the id stays 0, so the new ids start at 1.
		if (cursor.moveToLast()) {
			id_lastUserSet = cursor.getLong(cursor
					.getColumnIndex("set_id"));
		}

		cursor.close();

		for (int i = 0; i < 3; i++) {

			// Add Row in Database
			ContentValues values_setToInsert = new ContentValues();

			// The ids run from the highest id plus 1 to plus 3; for example, a highest id of 41
			// gives 42, 43 and 44.
			values_setToInsert.put("set_id",
					(id_lastUserSet + 1) + i);

			values_setToInsert.put("exercise_id",
					lastSet.getIdExercise());

			values_setToInsert.put("workout_id",
					lastSet.getIdWorkout());

			values_setToInsert.put("is_proworkout",
					is_proworkout);

			values_setToInsert.put("repetitions",
					lastSet.getRepetitions());

			values_setToInsert.put("rest_period",
					lastSet.getRestPeriod());

			values_setToInsert.put("set_duration",
					lastSet.getSetDuration());

			// Positions run from the template's position plus 1 to plus 3, and the list copies
			// below are given the same numbers.
			values_setToInsert.put("set_position",
					(lastSet.getSetPosition() + 1) + i);

			values_setToInsert.put("weight",
					lastSet.getWeight());

			// Inserting a row in Set Table
			mActivity.getContentResolver().insert(
					WorkoutContentProvider.CONTENT_URI_SET, values_setToInsert);

			// *****************************
			// LIST MANAGEMENT
			// *****************************

			Set setToInsert = new Set(lastSet);
			setToInsert.setSetId((id_lastUserSet + 1) + i);
			setToInsert.setPosition((setToInsert.getSetPosition() + 1) + i);

			exerciseSetsToDo.add(setToInsert);

			// A null is added to the done list for each new planned row to keep both lists the
			// same length.
			exerciseSetsDone.add(null);
		}
	}

	// ********************************************
	// INSERT THE FIRST SET IN THE DB & IN THE LIST
	// ********************************************

	private void insertFirstSetInDatabaseAndList(Set lastSet) {

		// **************************************************
		// DATABASE MANAGEMENT
		// **************************************************

		// ************************
		// Set Table
		// ************************

		long id_lastSet = 0;
		// This is the same highest-id lookup as above, followed by a single insert that uses
		// highest id + 1.
		String[] projection = SetTable.TABLE_SET_COLUMNS;

		String selection = "is_proworkout = ? ";
		String[] selectionArgs = { is_proworkout };
		String sortOrder = "CAST(set_id AS INTEGER)";

		// Get the highest set id, 0 when there is no set yet
		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
				selectionArgs, sortOrder);

		if (cursor.moveToLast()) {
			id_lastSet = cursor.getLong(cursor
					.getColumnIndex("set_id"));
		}

		cursor.close();

		// *******************
		// Database Update
		// *******************

		ContentValues values_setToInsert = new ContentValues();

		values_setToInsert.put("set_id", id_lastSet + 1);

		values_setToInsert.put("exercise_id", lastSet.getIdExercise());

		values_setToInsert.put("workout_id", lastSet.getIdWorkout());

		values_setToInsert.put("is_proworkout", is_proworkout);

		values_setToInsert.put("repetitions", lastSet.getRepetitions());

		values_setToInsert.put("rest_period", lastSet.getRestPeriod());

		values_setToInsert.put("set_duration", lastSet.getSetDuration());

		// The new row's position is the template's position plus one.
		values_setToInsert.put("set_position", lastSet.getSetPosition() + 1);

		values_setToInsert.put("weight", lastSet.getWeight());

		// Inserting a row in Set Table
		mActivity.getContentResolver().insert(
				WorkoutContentProvider.CONTENT_URI_SET, values_setToInsert);

		// *****************************
		// LIST MANAGEMENT
		// *****************************

		Set setToInsert = new Set(lastSet);
		setToInsert.setSetId(id_lastSet + 1);
		setToInsert.setPosition(setToInsert.getSetPosition() + 1);

		exerciseSetsToDo.add(setToInsert);

		// The null keeps the done list aligned with the planned list.
		exerciseSetsDone.add(null);
	}

	// ***************************************
	// INSERT A NEW SET IN DATABASE AND STORE
	// ***************************************

	private void insertNewSetInDatabaseAndLists(Set lastSet) {

		// **************************************************
		// DATABASE MANAGEMENT
		// **************************************************

		// ************************
		// Set Table
		// ************************

		long id_lastSet = 0;
		// A new set copies every field of the last row, takes highest id + 1 and position + 1. For
		// example, if the last row has position 3 and the table's highest id is 50, the new set
		// gets id 51 and position 4.
		String[] projection = SetTable.TABLE_SET_COLUMNS;

		String selection = "is_proworkout = ? ";
		String[] selectionArgs = { is_proworkout };
		String sortOrder = "CAST(set_id AS INTEGER)";

		// Get the highest set id, 0 when there is no set yet
		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection, selection,
				selectionArgs, sortOrder);

		if (cursor.moveToLast()) {
			id_lastSet = cursor.getLong(cursor
					.getColumnIndex("set_id"));
		}

		cursor.close();

		// *******************
		// Database Update
		// *******************

		ContentValues values_setToInsert = new ContentValues();

		values_setToInsert.put("set_id", id_lastSet + 1);

		values_setToInsert.put("exercise_id", lastSet.getIdExercise());

		values_setToInsert.put("workout_id", lastSet.getIdWorkout());

		values_setToInsert.put("is_proworkout", is_proworkout);

		values_setToInsert.put("repetitions", lastSet.getRepetitions());

		values_setToInsert.put("rest_period", lastSet.getRestPeriod());

		values_setToInsert.put("set_duration", lastSet.getSetDuration());

		values_setToInsert.put("set_position", lastSet.getSetPosition() + 1);

		values_setToInsert.put("weight", lastSet.getWeight());

		// Inserting a row in Set Table
		mActivity.getContentResolver().insert(
				WorkoutContentProvider.CONTENT_URI_SET, values_setToInsert);

		// *****************************
		// LIST MANAGEMENT
		// *****************************

		Set setToInsert = new Set(lastSet);
		setToInsert.setSetId(id_lastSet + 1);
		setToInsert.setPosition(setToInsert.getSetPosition() + 1);

		exerciseSetsToDo.add(setToInsert);

		// The null keeps the lists aligned, and it also makes the new row the last, not-yet-done
		// one.
		exerciseSetsDone.add(null);
	}

	// ****************************
	// INSERT THE VALIDATED SET IN
	// THE UserDoSet DATABASE TABLE
	// ****************************

	private void insertInUserDoSetTable(Set validatedSet) {

		// Todays date
		String todays_date = getTodaysDate();

		// The user id is the fixed value 1, and the execution date is today's yyyy-MM-dd string.
		// updateEditedSet and hasPerformance later match the row by this date.
		ContentValues emptySetDone = new ContentValues();

		emptySetDone.put("user_id", 1);
		emptySetDone.put("set_id", validatedSet.getSetId());
		emptySetDone.put("is_proworkout", is_proworkout);
		emptySetDone.put("execution_date", todays_date);
		emptySetDone.put("repetitions", validatedSet.getRepetitions());
		emptySetDone.put("weight", validatedSet.getWeight());
		emptySetDone.put("rest_period", validatedSet.getRestPeriod());
		emptySetDone.put("set_duration", validatedSet.getSetDuration());

		// Inserting a row in UserDoSet Table
		mActivity.getContentResolver().insert(
				WorkoutContentProvider.CONTENT_URI_USER_DO_SET, emptySetDone);

	}

	// ***********************
	// UPDATE SETSDONE LIST
	// ***********************

	private void updateSetsDoneList(Set validatedSet) {

		// A copy is stored at the first not-done index; the validate listener is only attached to
		// that row, so the index and the validated set refer to the same row.
		Set updatedSet = new Set(validatedSet);

		int positionToUpdate = calcNbSetDone(exerciseSetsDone);

		exerciseSetsDone.set(positionToUpdate, updatedSet);
	}

	// ***************************************
	// SET THE REST METER FILL NEXT TIME
	// **************************************

	private void setRestNextTime() {

		// The rest period of the next set is sent in milliseconds, so 60 becomes 60000; when every
		// set is done the index equals the size and nothing is sent.
		int positionNextSetToDo = calcNbSetDone(exerciseSetsDone);

		if (positionNextSetToDo < exerciseSetsToDo.size()) {

			long nextRestTime = exerciseSetsToDo.get(positionNextSetToDo)
					.getRestPeriod();

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) this.mActivity;
			mActivity.setRestTime(nextRestTime * 1000);

		}
	}

	// *********************************
	// UPDATE THE EDITED SET IN DATABASE
	// *********************************

	private void updateEditedSet(String setId, String position, String rep,
			String weight, String rest) {

		// A row already done also has a performance row for today, which is updated too; empty
		// strings are left out, so only the fields that were typed change.
		if (Integer.valueOf(position) < calcNbSetDone(exerciseSetsDone)) {

			// Get todays date
			String todays_date = getTodaysDate();

			// Define new layout
			ContentValues values_setDone = new ContentValues();

			if (!rep.contentEquals("")) {
				values_setDone.put("repetitions", rep);
			}

			if (!weight.contentEquals("")) {
				values_setDone.put("weight", weight);
			}

			if (!rest.contentEquals("")) {
				values_setDone.put("rest_period", rest);
			}

			String selection = "set_id = ? AND is_proworkout = ? AND execution_date = ? ";
			String[] selectionArgs = { setId, is_proworkout, todays_date };

			// Getting the data
			mActivity.getContentResolver().update(
					WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
					values_setDone, selection, selectionArgs);
		}

		// The planned Set row is always updated with the same fields, so the next session starts
		// from the edited values.
		ContentValues values_set = new ContentValues();

		if (!rep.contentEquals("")) {
			values_set.put("repetitions", rep);
		}

		if (!weight.contentEquals("")) {
			values_set.put("weight", weight);
		}

		if (!rest.contentEquals("")) {
			values_set.put("rest_period", rest);
		}

		String selection = "set_id = ? AND is_proworkout = ? ";
		String[] selectionArgs = { setId, is_proworkout };

		// Getting the data
		mActivity.getContentResolver().update(
				WorkoutContentProvider.CONTENT_URI_SET, values_set, selection,
				selectionArgs);

	}

	// *******************
	// UPDATE DATA SET IN
	// SETS LIST
	// ******************

	private void updateDataSetInList(String position, String rep,
			String weight, String rest) {

		// The list copies are updated the same way. A non-numeric field makes Integer.valueOf,
		// Float.valueOf or Long.valueOf throw NumberFormatException.
		if (Integer.valueOf(position) < calcNbSetDone(exerciseSetsDone)) {

			if (!rep.contentEquals("")) {
				exerciseSetsDone.get(Integer.valueOf(position))
						.setRepetitions(Integer.valueOf(rep));
			}

			if (!weight.contentEquals("")) {
				exerciseSetsDone.get(Integer.valueOf(position)).setWeight((Float.valueOf(weight)));
			}

			if (!rest.contentEquals("")) {
				exerciseSetsDone.get(Integer.valueOf(position)).setRestPeriod((Long.valueOf(rest)));
			}

		}

		// The planned entry is changed in place, so the adapter shows the new values on its next
		// rebuild.
		if (!rep.contentEquals("")) {
			exerciseSetsToDo.get(Integer.valueOf(position)).setRepetitions(Integer.valueOf(rep));
		}

		if (!weight.contentEquals("")) {
			exerciseSetsToDo.get(Integer.valueOf(position)).setWeight((Float.valueOf(weight)));
		}

		if (!rest.contentEquals("")) {
			exerciseSetsToDo.get(Integer.valueOf(position)).setRestPeriod((Long.valueOf(rest)));
		}

	}

	// ********************************
	// DELETE SELECTED SET IN DATABASE
	// ********************************

	private void deleteSetInDatabase(int positionSet) {

		// The id is read before the lists change; this runs in doInBackground, before
		// onPostExecute removes the row from the lists.
		long idSetToDelete = exerciseSetsToDo.get(positionSet).getSetId();

		// 1. Delete row from UserDoSet table
		// -------------------------------------------------------

		String selection1 = "set_id = ? AND is_proworkout = ? ";

		// Performance rows for this set id are deleted for every execution date, not just today.
		String[] selectionArgs1 = { String.valueOf(idSetToDelete), is_proworkout };

		// Getting the data
		mActivity.getContentResolver().delete(
				WorkoutContentProvider.CONTENT_URI_USER_DO_SET, selection1,
				selectionArgs1);

		// 2. Delete row from Set table
		// -------------------------------------------------------

		String selection2 = "set_id = ? AND is_proworkout = ? ";

		// The Set row goes after its performance rows; once it is gone, isSetDeleted reports the
		// set as deleted during the Parse sync.
		String[] selectionArgs2 = { String.valueOf(idSetToDelete), is_proworkout };

		// Getting the data
		mActivity.getContentResolver().delete(
				WorkoutContentProvider.CONTENT_URI_SET, selection2, selectionArgs2);
	}

	// ********************************
	// DELETE SELECTED SET FROM LISTS
	// ********************************

	private void deleteSetInList(int positionSet) {

		// The same index is removed from both lists so they stay aligned; later entries move down
		// one place.
		exerciseSetsDone.remove(positionSet);
		exerciseSetsToDo.remove(positionSet);
	}

	// ********************************
	// UPDATE THE POSITION IN THE LISTS
	// ********************************

	private void updatePositionsInList() {

		// Positions are renumbered from 1 in list order; for example, after deleting row 1 of
		// three rows, the remaining rows get positions 1 and 2.
		for (int i = 0; i < exerciseSetsToDo.size(); i++) {
			exerciseSetsToDo.get(i).setPosition(i + 1);
		}

		for (int i = 0; i < exerciseSetsDone.size(); i++) {
			if (exerciseSetsDone.get(i) != null) {
				exerciseSetsDone.get(i).setPosition(i + 1);
			}
		}
	}

	// ***********************************
	// UPDATE THE POSITION IN THE DATABASE
	// ***********************************

	private void updatePositionsInDatabase() {

		// Each remaining row's position is written back, one update per row, matched by set id and
		// the workout flag.
		for (int i = 0; i < exerciseSetsToDo.size(); i++) {

			long setId = exerciseSetsToDo.get(i).getSetId();
			int updatedPosition = exerciseSetsToDo.get(i).getSetPosition();

			ContentValues values_set = new ContentValues();

			values_set.put("set_position", updatedPosition);

			String selection = "set_id = ? AND is_proworkout = ? ";
			String[] selectionArgs = { String.valueOf(setId), is_proworkout };

			// Getting the data
			mActivity.getContentResolver().update(
					WorkoutContentProvider.CONTENT_URI_SET, values_set,
					selection, selectionArgs);

		}

	}

	// *************************************
	// RESET EDIT TEXTVIEW AFTER VALIDATION
	// *************************************

	private void resetTextView() {

		// The fields are cleared after each save so that the next edit starts empty and shows its
		// hints.
		EditText editTextRepetitions = (EditText) mActivity.findViewById(R.id.edittext_repetitions);
		EditText editTextWeight = (EditText) mActivity.findViewById(R.id.edittext_weight);
		EditText editTextRestTime = (EditText) mActivity.findViewById(R.id.edittext_resttime);

		editTextRepetitions.setText("");
		editTextWeight.setText("");
		editTextRestTime.setText("");

	}

	// **************************
	// SAVE AND UPDATE EDIT SET
	// **************************

	private void saveDataSetModification() {

		EditText editTextRepetitions = (EditText) mActivity.findViewById(R.id.edittext_repetitions);
		EditText editTextWeight = (EditText) mActivity.findViewById(R.id.edittext_weight);
		EditText editTextRestTime = (EditText) mActivity.findViewById(R.id.edittext_resttime);

		String stringRep = editTextRepetitions.getText().toString();
		String stringWeight = editTextWeight.getText().toString();
		String stringRestTime = editTextRestTime.getText().toString();

		// The set id and row index come from editSet; they travel to AsyncUpdateDataSet as
		// strings.
		String setId = "" + this.editedSet.getSetId();

		String position = new String(positionEditedSet + "");

		// With all three fields empty nothing is written; the list is only refreshed and, if the
		// delete icon was pressed, the set is deleted.
		if (stringRep.contentEquals("") && stringWeight.contentEquals("")
				&& stringRestTime.contentEquals("")) {

			// Save the statt of the isFastEdit boolean to use it on the UI
			boolean isFastEditionMode = Boolean.valueOf(isFastEdit);

			// Update Ui with or without fast edition.
			initList();
			// The fast-edit state is copied before initList, because drawing the target row clears
			// isFastEdit.
			scrollToRightPosition(isFastEditionMode);

			// If set has been deleted in this mode
			if (isSetDeleted) {

				new AsyncDeleteSelectedSet().execute(positionEditedSet);
			}

		} else {

			// The five strings are passed in the order set id, row index, reps, weight and rest,
			// which AsyncUpdateDataSet unpacks by index.
			new AsyncUpdateDataSet()
					.execute(setId, position, stringRep /* reps */, stringWeight /* weight */, stringRestTime /* rest */);

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) this.mActivity;
			// Reports a change to the workout duration to the host activity after the edit is
			// saved.
			mActivity.updateWorkoutDuration(1);
		}

	}

	// ***************************
	// SCROLL TO THE RIGHT POSITION
	// ***************************

	private void scrollToRightPosition(boolean isFastEditionMode) {

		// In fast edit the list selects the row above the target, that is the row just edited; for
		// example, a fast edit from row 1 gives positionFastEdit 2 and selects row 1. A normal
		// save selects the edited row, and a pending delete skips scrolling.
		if (isFastEditionMode && !isSetDeleted) {

			// What happens if fast edit from last edition and next set to edit doesn't exist
			// Ex: exerciseSetsToDo.size() = 2 & fast edit dur 1 to 2
			if (positionFastEdit > 0) {
				BlockableScrollListView setsListView = (BlockableScrollListView) fragmentView.findViewById(R.id.listview);
				setsListView.setSelection(positionFastEdit - 1);
			}

		} else if (!isSetDeleted) {

			BlockableScrollListView setsListView = (BlockableScrollListView) fragmentView.findViewById(R.id.listview);
			setsListView.setSelection(positionEditedSet);
		}

	}

	// ********************
	// TODAYS DATE
	// ********************

	private String getTodaysDate() {

		// Today's date uses the device's default time zone through Calendar; Locale.US keeps the
		// digits ASCII so the strings match those stored earlier.
		String date_format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.US);
		String todays_date = sdf.format(Calendar.getInstance().getTime());

		return todays_date;
	}

	// ********************
	// TUTO
	// ********************

	private void launchTutoIfFirst() {

		// The preference defaults to true, so the bubble shows the first time and the flag is then
		// stored as false; commit writes it synchronously.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);

		boolean isTutoDisplayed = sp.getBoolean(KEY_DISPLAY_TUTO, true);

		if (isTutoDisplayed) {

			String textTuto = getString(R.string.tuto_first_tracking);

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) this.mActivity;
			mActivity.showDialogCoach(textTuto);

			SharedPreferences.Editor editeur = sp.edit();
			editeur.putBoolean(KEY_DISPLAY_TUTO, false);
			editeur.commit();
		}

	}

	// ********************
	// INITIALIZE TOP TITLE
	// ********************

	private void updateTopTitle() {

		// When every slot is done (including both lists being empty, where 0 == 0) the first title
		// is shown. Otherwise titles 1 and 2 are joined with an "S" suffix when more than one set
		// is done, followed by done/total; for example, 2 of 4 gives title1 + "S " + title2 + "S
		// 2/4". The list needs at least three entries.
		int setsDone = calcNbSetDone(exerciseSetsDone);

		String mainTitle;

		if (setsDone == exerciseSetsDone.size()) {

			mainTitle = titleStringList.get(0);

		} else {

			String goalTitle = titleStringList.get(1);

			if (setsDone > 1) {

				goalTitle = goalTitle + "S " + titleStringList.get(2) + "S";

			} else {
				goalTitle = goalTitle + " " + titleStringList.get(2);
			}

			mainTitle = goalTitle + " " + setsDone + "/" + exerciseSetsToDo.size();
		}

		TextView programTitle = (TextView) fragmentView
				.findViewById(R.id.main_title);
		programTitle.setText(mainTitle);
	}

	// **********************************
	// DISPLAY SET MODES AS GIVEN BY SELECTED MODE
	// Default / Edit / Selected / Done
	// ********************************

	private void displayModeSet(ViewHolder holder, int keyDisplayMode) {

		// Each state sets the visibility of every cached view, because a recycled row may come
		// from any other state.
		switch (keyDisplayMode) {

		case KEY_SET_STATE_DEFAULT:

			holder.buttonValidate.setVisibility(View.GONE);

			holder.perfRep.setVisibility(View.GONE);
			holder.perfWeight.setVisibility(View.GONE);

			holder.arrowLeft.setVisibility(View.GONE);
			holder.arrowRight.setVisibility(View.GONE);

			holder.editSet.setVisibility(View.VISIBLE);
			holder.editSet.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_edit_blanc));

			holder.setValue.setTextColor(getResources().getColor(R.color.white));

			holder.buttonValidate.setOnClickListener(null);
			break;

		case KEY_SET_STATE_EDITED:

			holder.buttonValidate.setVisibility(View.GONE);

			holder.perfRep.setVisibility(View.GONE);
			holder.perfWeight.setVisibility(View.GONE);

			holder.arrowLeft.setVisibility(View.VISIBLE);
			holder.arrowRight.setVisibility(View.VISIBLE);

			holder.editSet.setVisibility(View.GONE);

			holder.setRest.setVisibility(View.GONE);

			// The edited row replaces its text with "?" and hides the rest label while the values
			// are typed below.
			holder.setValue.setText("?");
			break;

		case KEY_SET_STATE_SELECTED:

			holder.buttonValidate.setVisibility(View.VISIBLE);

			holder.perfRep.setVisibility(View.GONE);
			holder.perfWeight.setVisibility(View.GONE);

			holder.arrowLeft.setVisibility(View.GONE);
			holder.arrowRight.setVisibility(View.GONE);

			holder.editSet.setVisibility(View.VISIBLE);
			holder.editSet.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_edit_blanc));

			holder.setValue.setTextColor(getResources().getColor(R.color.white));

			break;

		case KEY_SET_STATE_DONE:

			holder.buttonValidate.setVisibility(View.GONE);

			holder.perfRep.setVisibility(View.VISIBLE);
			holder.perfWeight.setVisibility(View.VISIBLE);

			holder.arrowLeft.setVisibility(View.GONE);
			holder.arrowRight.setVisibility(View.GONE);

			holder.editSet.setVisibility(View.VISIBLE);
			holder.editSet.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_edit_jaune));

			holder.setValue.setTextColor(getResources().getColor(
					R.color.yellow_lion));

			holder.buttonValidate.setOnClickListener(null);
			break;
		}
	}

	// ***********************
	// FORMAT FLOAT
	// *********************

	public String formatedFloat(float input_float) {

		// Whole values print without decimals and others with one rounded decimal, for example
		// 30.0 gives "30" and 22.5 gives "22.5"; the minus sign of a negative value is kept.
		if (input_float == (long) input_float)
			return String.format(Locale.US, "%d", (long) input_float);
		else
			return String.format(Locale.US, "%.1f", input_float);

	}

	// ***********************
	// SHOW SOFT KEYBOARD
	// *********************

	private void showSoftKeyboard() {

		// The keyboard is toggled with SHOW_FORCED against the window token of the activity's
		// global layout.
		InputMethodManager keyboardManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		LinearLayout globalLayout = (LinearLayout) mActivity.findViewById(R.id.global_layout);
		keyboardManager.toggleSoftInputFromWindow(globalLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	// ***********************
	// HIDE SOFT KEYBOARD
	// *********************

	private void hideSoftKeyboard() {

		// Hiding only happens when some view has focus, since its window token is needed.
		if (mActivity.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mActivity
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	// ***********************
	// SET SCROLLABLE
	// *********************

	private void setScrollable(boolean scrollable) {

		// The list view is a BlockableScrollListView, whose scrolling editSet and
		// onDestroyActionMode switch off and on.
		ListView setsList = (BlockableScrollListView) fragmentView.findViewById(R.id.listview);
		((BlockableScrollListView) setsList).setScrollable(scrollable);

	}

	// ACTION BAR Listener
	private ActionMode.Callback actionModeEditSet = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Returning true lets the mode start with an empty menu.
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Raising isSetEdited here blocks the validate and edit listeners for as long as the
			// mode is open; displayMiddleSection(2) asks the activity to show its edit section.
			isSetEdited = true;

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;
			mActivity.displayMiddleSection(2);

			// False tells the framework that the menu was not changed.
			return false;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// There are no menu items, so this reports every click as handled.
			return true;
		}

		/**
		 * Called when user leaves the action mode, including other case, like
		 * next button. Saves the modifications of the edited set.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mactionMode) {

			// The order matters: saveDataSetModification reads the fields before resetTextView
			// clears them, and the keyboard is hidden last.
			isSetEdited = false;

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;
			mActivity.displayMiddleSection(1);

			setScrollable(true);
			mActivity.setViewPagerSwipeMode(true);

			saveDataSetModification();
			resetTextView();
			hideSoftKeyboard();

		}

	};

	// ================================================================
	// CHECK IF ONLINE
	// ================================================================

	public boolean isOnline() {
		// Returns true when an active network is connected or connecting; with no active network
		// it returns false.
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	// ================================================================
	// CONNECT TO PARSE
	// ================================================================

	private void connectToParse() {

		// PARSE CONFIGURAION
		Parse.initialize(mActivity, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

	}

	// ================================================================
	// UPDATE INFO ON SERVER
	// ================================================================

	private void updateSetOnServer(final String setId) {

		// First I check if a user is already log in
		ParseUser currentUser = ParseUser.getCurrentUser();

		// When a user is logged in, the local Set table decides between deleting and creating or
		// updating on the server. A performance row is synced only if one exists for today.
		if (currentUser != null) {

			final String userId = currentUser.getObjectId();

			// First check if set mean delete
			if (isSetDeleted(setId)) {

				deleteRowInWorkoutSet(userId, setId);
				deleteRowInWorkoutSetDone(userId, setId);

			} else {

				// Then check if set exist in WorkOutSet
				createOrUpdateSetRow(userId, setId);

				// Then check if set has performance
				if (hasPerformance(setId)) {

					// Then check if set exist in WorkOutSetDone
					createOrUpdateSetDoneRow(userId, setId);

				}
			}

		} else {

			// Without a logged-in user, the stored credentials are used, with a string resource as
			// the default, and the method calls itself again after a successful login; a failed
			// login leaves the set unsynced.
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mActivity);

			String userMail = sp.getString("user_mail",
					getString(R.string.user_default_name));

			String userPassword = sp.getString("user_password",
					getString(R.string.user_default_name));

			ParseUser.logInInBackground(userMail, userPassword, new LogInCallback() {

				public void done(ParseUser user, ParseException e) {

					if (user != null) {

						updateSetOnServer(setId);

					}
				}

			});

		}

	}

	// ================================================================
	// CHECK IF THE EDITED SET IS TO BE DELETED
	// ================================================================

	private boolean isSetDeleted(String setId) {

		// Returns true when no Set row matches the id and flag, which is the state after
		// deleteSetInDatabase.
		boolean isDeleted = true;

		String[] projection1 = SetTable.TABLE_SET_COLUMNS;

		String selection = "set_id = ? AND is_proworkout = ? ";
		String[] selectionArgs1 = { setId, is_proworkout };

		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection1, selection,
				selectionArgs1, null);

		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			isDeleted = false;
		}

		cursor.close();

		return isDeleted;
	}

	// ================================================================
	// CHECK IF THE EDITED SET HAS PERFORMANCE
	// ================================================================

	private boolean hasPerformance(String setId) {

		// Returns true only when a performance row for this set exists with today's date.
		boolean hasPerformance = false;

		String[] projection1 = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;

		String selection = "set_id = ? AND is_proworkout = ? AND execution_date = ? ";
		String[] selectionArgs1 = { setId, is_proworkout, getTodaysDate() };

		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection1,
				selection, selectionArgs1, null);

		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			hasPerformance = true;
		}

		cursor.close();

		return hasPerformance;

	}

	// ================================================================
	// DELETE A ROW IN PARSE WORKOUT SET TABLE
	// ================================================================

	private void deleteRowInWorkoutSet(final String userId, final String setId) {

		// Only the first WorkoutSet object for this user and set id is deleted; a query error is
		// dropped without a log.
		ParseQuery<ParseObject> checkIfSetExist = ParseQuery
				.getQuery("WorkoutSet");
		checkIfSetExist.whereEqualTo("userId", userId);
		checkIfSetExist.whereEqualTo("setId", setId);
		checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {

					if (scoreList.size() != 0) {

						ParseObject workoutSet = scoreList.get(0);

						deleteInBackgroundAndShowError(workoutSet,
								"Delete WorkoutSet");

					}

				}

			}
		});
	}

	// ================================================================
	// DELETE A ROW IN PARSE WORKOUT SETDONE TABLE
	// ================================================================

	private void deleteRowInWorkoutSetDone(final String userId,
			final String setId) {

		// This is the same lookup on WorkoutSetDone without a date filter, so the first matching
		// performance object is deleted whatever its date.
		ParseQuery<ParseObject> checkIfSetDoneExist = ParseQuery
				.getQuery("WorkoutSetDone");
		checkIfSetDoneExist.whereEqualTo("userId", userId);
		checkIfSetDoneExist.whereEqualTo("setId", setId);
		checkIfSetDoneExist.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {

					if (scoreList.size() != 0) {

						ParseObject workoutSetDone = scoreList.get(0);

						deleteInBackgroundAndShowError(workoutSetDone,
								"Delete WorkoutSetDone");

					}

				}

			}
		});
	}

	// ================================================================
	// CREATE OR UPDATE A SET ON PARSE
	// ================================================================

	private void createOrUpdateSetRow(final String userId, final String setId) {

		// 1. Check if a row already exist in PARSE SET TABLE
		ParseQuery<ParseObject> checkIfSetExist = ParseQuery
				.getQuery("WorkoutSet");
		// The server object is matched by user and set id; with no match it is created, otherwise
		// the first match is updated.
		checkIfSetExist.whereEqualTo("userId", userId);
		checkIfSetExist.whereEqualTo("setId", setId);

		checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> scoreList, ParseException e) {

				if (e == null) {

					if (scoreList.size() == 0) {

						// if row doesn't exist I create it
						createSetRow(userId, setId);

					} else {

						String objectId = scoreList.get(0).getObjectId();

						// if row exist I update it with new data
						updateSetRow(objectId, setId);

					}

				}

			}

		});

	}

	// ================================================================
	// CREATE A ROW IN PARSE WORKOUT SET TABLE
	// ================================================================

	private void createSetRow(final String userId, final String setId) {

		// 1. Define Query to retrieve set elements
		String[] projection1 = SetTable.TABLE_SET_COLUMNS;

		// The local row is read first and its fields are copied as strings into a new WorkoutSet
		// object. The row must exist, since moveToFirst is followed by reads without a check.
		String selection = "set_id = ? AND is_proworkout = ? ";
		String[] selectionArgs1 = { setId, is_proworkout };

		String sortOrder = null;

		// 2. Retrieve set elements from DATABASE
		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection1, selection,
				selectionArgs1, sortOrder);

		cursor.moveToFirst();

		String workoutId = cursor.getString(cursor.getColumnIndex("workout_id"));
		String exerciseId = cursor.getString(cursor.getColumnIndex("exercise_id"));
		String position = cursor.getString(cursor.getColumnIndex("set_position"));
		String repetitions = cursor.getString(cursor.getColumnIndex("repetitions"));
		String weight = cursor.getString(cursor.getColumnIndex("weight"));
		String restTime = cursor.getString(cursor.getColumnIndex("rest_period"));

		cursor.close();

		// 3. Create row in PARSE SET TABLE
		ParseObject userSet = new ParseObject("WorkoutSet");

		userSet.put("setId", setId);
		userSet.put("userId", userId);
		userSet.put("workoutId", workoutId);
		userSet.put("isProWorkout", is_proworkout);
		userSet.put("exerciseId", exerciseId);
		userSet.put("position", position);
		userSet.put("repetitions", repetitions);
		userSet.put("weight", weight);
		userSet.put("restTime", restTime);

		saveInBackgroundAndShowError(userSet, "Create WorkoutSet");

	}

	// ================================================================
	// UPDATE A ROW IN PARSE WORKOUT SET TABLE
	// ================================================================

	private void updateSetRow(final String objectId, final String setId) {

		// 1. Define Query to retrieve set elements
		String[] projection1 = SetTable.TABLE_SET_COLUMNS;

		String selection = "set_id = ? AND is_proworkout = ? ";
		String[] selectionArgs1 = { setId, is_proworkout };

		// 2. Retrieve set elements from DATABASE
		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_SET, projection1, selection,
				selectionArgs1, null);

		cursor.moveToFirst();

		// Local values are read before the server fetch and captured as final, so the callback
		// writes the values from when the sync started.
		final String position = cursor.getString(cursor.getColumnIndex("set_position"));
		final String repetitions = cursor.getString(cursor.getColumnIndex("repetitions"));
		final String weight = cursor.getString(cursor.getColumnIndex("weight"));
		final String restTime = cursor.getString(cursor.getColumnIndex("rest_period"));
		cursor.close();

		ParseQuery<ParseObject> query = ParseQuery
				.getQuery("WorkoutSet");

		// Retrieve the object by id
		query.getInBackground(objectId, new GetCallback<ParseObject>() {

			public void done(ParseObject userSet, ParseException e) {

				if (e == null) {

					// Only position, reps, weight and rest are overwritten; the ids, workout and
					// flag set at creation stay as they are.
					userSet.put("position", position);
					userSet.put("repetitions", repetitions);
					userSet.put("weight", weight);
					userSet.put("restTime", restTime);

					saveInBackgroundAndShowError(userSet, "Update WorkoutSet");
				}
			}

		});

	}

	// ================================================================
	// CREATE OR UPDATE A SETDONE ON PARSE
	// ================================================================

	private void createOrUpdateSetDoneRow(final String userId, final String setId) {

		// 1. Check if a row already exist in PARSE SETDONE TABLE
		ParseQuery<ParseObject> checkIfSetExist = ParseQuery
				.getQuery("WorkoutSetDone");
		// The match also includes the flag and today's date, so each set has at most one
		// performance object per day, and the next day creates a new one.
		checkIfSetExist.whereEqualTo("userId", userId);
		checkIfSetExist.whereEqualTo("setId", setId);
		checkIfSetExist.whereEqualTo("isProWorkout", is_proworkout);
		checkIfSetExist.whereEqualTo("executionDate", getTodaysDate());

		checkIfSetExist.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> scoreList, ParseException e) {

				if (e == null) {

					if (scoreList.size() == 0) {

						// if row doesn't exist I create it
						createSetDoneRow(userId, setId);

					} else {

						String objectId = scoreList.get(0).getObjectId();

						// if row exist I update it with new data
						updateSetDoneRow(objectId, setId);

					}

				}

			}

		});

	}

	// ================================================================
	// CREATE A SETDONE SET ROW ON PARSE
	// ================================================================

	private void createSetDoneRow(final String userId, final String setId) {

		// 1. Define Query to retrieve setDone elements
		String[] projection1 = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;

		// Reads today's local performance row, which hasPerformance has just confirmed exists, and
		// copies it into a new WorkoutSetDone object.
		String selection = "set_id = ? AND is_proworkout = ? AND execution_date = ? ";
		String[] selectionArgs1 = { setId, is_proworkout, getTodaysDate() };

		String sortOrder = null;

		// 2. Retrieve setDone elements from DATABASE
		Cursor cursor;
		cursor = mActivity.getContentResolver().query(WorkoutContentProvider.CONTENT_URI_USER_DO_SET,
				projection1, selection, selectionArgs1, sortOrder);

		cursor.moveToFirst();

		String repetitions = cursor.getString(cursor.getColumnIndex("repetitions"));
		String weight = cursor.getString(cursor.getColumnIndex("weight"));
		String restTime = cursor.getString(cursor.getColumnIndex("rest_period"));

		cursor.close();

		// 3. Create row in PARSE SETDONE TABLE
		ParseObject userSetDone = new ParseObject("WorkoutSetDone");

		userSetDone.put("setId", setId);
		userSetDone.put("userId", userId);
		userSetDone.put("isProWorkout", is_proworkout);
		userSetDone.put("executionDate", getTodaysDate());
		userSetDone.put("repetitions", repetitions);
		userSetDone.put("weight", weight);
		userSetDone.put("restTime", restTime);

		saveInBackgroundAndShowError(userSetDone, "Create WorkoutSetDone");

	}

	// ================================================================
	// UPDATE A ROW IN PARSE WORKOUTSETDONE TABLE
	// ================================================================

	private void updateSetDoneRow(final String objectId, final String setId) {

		// 1. Define Query to retrieve setDone elements
		String[] projection1 = UserDoSetTable.TABLE_USER_DO_SET_COLUMNS;

		String selection = "set_id = ? AND is_proworkout = ? AND execution_date = ? ";
		String[] selectionArgs1 = { setId, is_proworkout, getTodaysDate() };

		// 2. Retrieve setDone elements from DATABASE
		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_USER_DO_SET, projection1,
				selection, selectionArgs1, null);

		cursor.moveToFirst();

		// Captured before the fetch so the callback can use them once the object arrives.
		final String repetitions = cursor.getString(cursor.getColumnIndex("repetitions"));
		final String weight = cursor.getString(cursor.getColumnIndex("weight"));
		final String restTime = cursor.getString(cursor.getColumnIndex("rest_period"));
		cursor.close();

		ParseQuery<ParseObject> query = ParseQuery
				.getQuery("WorkoutSetDone");

		query.getInBackground(objectId, new GetCallback<ParseObject>() {

			public void done(ParseObject userSetDone, ParseException e) {

				if (e == null) {

					userSetDone.put("repetitions", repetitions);
					userSetDone.put("weight", weight);
					userSetDone.put("restTime", restTime);

					saveInBackgroundAndShowError(userSetDone, "Update WorkoutSetDone");

				}
			}

		});

	}

	// ================================================================
	// NOTIFY THE USER EXERCISE HAS BEEN UPDATED
	// ================================================================

	private void notifySetUpdated(String idSet) {

		// Offline changes are queued as one row per set id and action type; repeated offline edits
		// of the same set add nothing, and the row keeps the date of the first change.
		boolean isAlreadyInTable = false;

		String[] projection = UpdatedDataTable.TABLE_UPDATED_DATA_COLUMNS;

		String selection = "object_id = ? AND action_type = ? ";
		String[] selectionArgs = { idSet, getString(R.string.PARSE_update_userset) };
		String sortOrder = null;

		Cursor cursor;
		cursor = mActivity.getContentResolver().query(
				WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, projection,
				selection, selectionArgs, sortOrder);

		cursor.moveToFirst();

		if (cursor.getCount() != 0) {
			isAlreadyInTable = true;
		}

		cursor.close();

		if (!isAlreadyInTable) {

			ContentValues modifiedExoPerso = new ContentValues();

			modifiedExoPerso.put("object_id", idSet);
			modifiedExoPerso.put("action_date", getTodaysDate());
			modifiedExoPerso.put("action_type", getString(R.string.PARSE_update_userset));

			mActivity.getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, modifiedExoPerso);
		}

	}

	// ================================================================
	// SaveInBackgroundAndShowError HELPER
	// ================================================================

	private void saveInBackgroundAndShowError(ParseObject object, final String message) {

		// The result is only logged, whether the save succeeds or fails, and a failed save is not
		// retried here.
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

	// ================================================================
	// deleteInBackgroundAndShowError HELPER
	// ================================================================

	private void deleteInBackgroundAndShowError(ParseObject object, final String message) {

		// As with saving, the outcome of the delete is only logged.
		object.deleteInBackground(new DeleteCallback() {
			public void done(ParseException e) {
				if (e == null) {

					Log.d("Deleting on Parse", message + " Success");

				} else {
					String error = e.toString();

					Log.d("Deleting on Parse", message + " " + error);
				}
			}
		});

	}

	/**
	 * The background step only builds the default template from the activity's selected exercise
	 * and workout id. The database writes and list changes happen in onPostExecute, and no Parse
	 * sync follows.
	 */
	class AsyncAddFirstThreeSet extends AsyncTask<Set, Void, Boolean> {

		Set defaultSet;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Set... lastSets) {

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;

			long idWorkout = Long.valueOf(mActivity.getWorkoutId());
			
			// The template's field values come from the constructor arguments; each of the three
			// new sets copies it.
			defaultSet = new Set(0, 0, mActivity.getSelectedExercise().getIdExercise(), idWorkout, 0, 10, 30, 60, 0);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {

			// The lists back the shown adapter, so they change on the UI thread
			insertFirstThreeSetInDatabaseAndList(defaultSet);

			// The title is recomputed after the insert, since onResume drew it while the lists
			// were still empty.
			updateTopTitle();

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;

			// Update workout duration
			mActivity.updateWorkoutDuration(1);

			// The adapter is rebuilt so the three new rows appear, and the first row becomes the
			// selected one.
			initList();

			// Hide the add set button
			TextView additemButton = (TextView) fragmentView.findViewById(R.id.add_set_if_empty);
			additemButton.setVisibility(View.GONE);
			additemButton.setOnClickListener(null);

			// Scroll to first element
			BlockableScrollListView setsListView = (BlockableScrollListView) fragmentView.findViewById(R.id.listview);
			setsListView.setSelection(0);
			
			// The rest meter now takes the rest period of the first new set, since onResume found
			// no set to read it from.
			setRestNextTime();

		}

	} // END TASK
	
	/**
	 * The background step only stores the template; the insert, title, duration, refresh and
	 * scroll all happen on the UI thread.
	 */
	class AsyncAddNewSet extends AsyncTask<Set, Void, Boolean> {

		Set lastSet;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Set... lastSets) {

			lastSet = lastSets[0];

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {

			// The lists back the shown adapter, so they change on the UI thread
			insertNewSetInDatabaseAndLists(lastSet);

			updateTopTitle();

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;

			// Update workout duration
			mActivity.updateWorkoutDuration(1);

			initList();

			// Scroll to last element
			BlockableScrollListView setsListView = (BlockableScrollListView) fragmentView.findViewById(R.id.listview);
			// Scrolls to the new last row, which now carries the "+" add-set label.
			setsListView.setSelection(exerciseSetsToDo.size() - 1);

			// The newest entry's id is sent to the Parse sync, which creates the set on the server
			// or queues it when offline.
			String idSet = exerciseSetsToDo.get(exerciseSetsToDo.size() - 1)
					.getSetId()
					+ "";

			// Update Parse Server
			new AsyncUpdatePreciseSetOnPARSE().execute(idSet);

		}

	} // END TASK

	
	/**
	 * Used from the add-set button after every set has been deleted; it inserts one default set
	 * and does not sync it or update the rest meter.
	 */
	class AsyncAddFirstSet extends AsyncTask<Set, Void, Boolean> {

		Set defaultSet;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Set... lastSets) {

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;

			long idWorkout = Long.valueOf(mActivity.getWorkoutId());
			defaultSet = new Set(0, 0, mActivity.getSelectedExercise().getIdExercise(), idWorkout, 0, 10, 30, 60, 0);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {

			// The lists back the shown adapter, so they change on the UI thread
			insertFirstSetInDatabaseAndList(defaultSet);

			updateTopTitle();

			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;

			// Update workout duration
			mActivity.updateWorkoutDuration(1);

			initList();

			// Hide the add set button
			TextView additemButton = (TextView) fragmentView.findViewById(R.id.add_set_if_empty);
			additemButton.setVisibility(View.GONE);
			additemButton.setOnClickListener(null);

			// Scroll to first element
			BlockableScrollListView setsListView = (BlockableScrollListView) fragmentView.findViewById(R.id.listview);
			setsListView.setSelection(0);

		}

	} // END TASK

	
	/**
	 * The background step deletes the database rows; list removal, renumbering, position writes
	 * and the title all run in onPostExecute.
	 */
	class AsyncDeleteSelectedSet extends AsyncTask<Integer, Void, Boolean> {

		int positionSelectedSet;
		String setId;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Integer... position) {

			positionSelectedSet = position[0];

			// The id is captured before the row leaves the lists, because the Parse sync at the
			// end needs it.
			setId = exerciseSetsToDo.get(positionSelectedSet).getSetId() + "";

			deleteSetInDatabase(positionSelectedSet);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {

			// The lists back the shown adapter, so they change on the UI thread
			deleteSetInList(positionSelectedSet);

			// Positions are renumbered in the lists first, and updatePositionsInDatabase then
			// writes those numbers out.
			updatePositionsInList();

			updatePositionsInDatabase();

			// The flag is cleared before scrollToRightPosition, so the refresh scrolls as after a
			// normal save.
			isSetDeleted = false;

			// Save the statt of the isFastEdit boolean to use it on the UI
			boolean isFastEditionMode = Boolean.valueOf(isFastEdit);

			// Update Ui with or without fast edition.
			initList();
			scrollToRightPosition(isFastEditionMode);

			// Special case where all sets has been deleted
			if (exerciseSetsToDo.size() == 0) {

				// Show the add set button
				TextView additemButton = (TextView) fragmentView.findViewById(R.id.add_set_if_empty);
				// With no set left the add-set button reappears and is wired to create a single
				// default set.
				additemButton.setVisibility(View.VISIBLE);
				additemButton.setOnClickListener(addFirstSet());

			}

			// Update total title of exercise
			int setsDone = calcNbSetDone(exerciseSetsDone);

			// The title is built here from string resources rather than from titleStringList, with
			// the same "S" suffix rule and done/total counter; for example, 1 done of 2 gives
			// part1 + " " + part2 + " 1/2".
			String goalTitle = getString(R.string.set_goal_title_pt1_exercise);

			if (setsDone > 1) {

				goalTitle = goalTitle + "S "
						+ getString(R.string.set_goal_title_pt2_done) + "S";

			} else {
				goalTitle = goalTitle + " "
						+ getString(R.string.set_goal_title_pt2_done);
			}

			String mainTitle = goalTitle + " " + setsDone + "/"
					+ exerciseSetsToDo.size();

			TextView programTitle = (TextView) fragmentView
					.findViewById(R.id.main_title);
			programTitle.setText(mainTitle);

			// Update points goals
			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;
			// Points are refreshed because removing a row can change the done count.
			mActivity.updateWorkoutPoints();

			// The Set row is already gone, so updateSetOnServer takes its delete branch for this
			// id.
			new AsyncUpdatePreciseSetOnPARSE().execute(setId);

		}

	} // END TASK

	// ================================================================
	// CLASS - Update Data Specific Set
	// ================================================================

	/**
	 * Updates the edited set in database and lists
	 */
	class AsyncUpdateDataSet extends AsyncTask<String, Void, Boolean> {

		String setId;
		String position;
		String rep;
		String weight;
		String rest;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... setIdPositionRepWeightRest) {

			// The arguments arrive in the order set id, row index, reps, weight and rest; an empty
			// string means the field was left unchanged.
			setId = setIdPositionRepWeightRest[0];
			position = setIdPositionRepWeightRest[1];
			rep = setIdPositionRepWeightRest[2];
			weight = setIdPositionRepWeightRest[3];
			rest = setIdPositionRepWeightRest[4];

			// The database is written before the lists, both in the background step.
			updateEditedSet(setId, position, rep, weight, rest);

			updateDataSetInList(position, rep, weight, rest);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {

			// Save the status of the isFastEdit boolean to use it on the UI
			boolean isFastEditionMode = Boolean.valueOf(isFastEdit);

			initList();
			scrollToRightPosition(isFastEditionMode);

			// When values were typed and the delete icon was pressed, the update runs first and
			// the delete follows; the delete task then does the Parse sync, so none is started
			// here.
			if (isSetDeleted) {

				new AsyncDeleteSelectedSet()
						.execute(positionEditedSet/* Selected set to delete */);

			} else {

				// Update Parse Server
				new AsyncUpdatePreciseSetOnPARSE().execute(setId);

			}

			// The rest meter is refreshed in case the edited set is the next one and its rest
			// period changed.
			setRestNextTime();
		}

	} // END TASK

	// ================================================================
	// CLASS - Update Specific Set On Parse
	// ================================================================

	/**
	 * IS CALLED WHEN A SET HAS BEEN UPDATED, ADDED OR DELETED
	 * THIS ASYNCTASK SENDS THE SET TO PARSE WHEN ONLINE, OTHERWISE
	 * STORES IT IN THE UPDATED DATA TABLE
	 */
	class AsyncUpdatePreciseSetOnPARSE
			extends AsyncTask<String, Void, Boolean> {

		String setId;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... setIds) {

			// Only the first id is used.
			setId = setIds[0];

			// CHECK IF DEVICE IS ONLINE
			if (isOnline()) {

				// CONNECT TO PARSE
				connectToParse();

				// The Parse calls inside start their own background work, so this task can finish
				// before the server has replied.
				updateSetOnServer(setId);

			} else {

				// Offline, the set id is recorded in the updated-data table instead of being sent.
				notifySetUpdated(setId);

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isConnected) {

		} // END ASYNCTASK

	}

	// ================================================================
	// CLASS - Validate Set
	// ================================================================

	class AsyncValidateSet extends AsyncTask<Set, Void, Boolean> {

		Set validatedSet;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Set... validatedSets) {

			// The performance row is written in the background; the list and UI changes follow in
			// onPostExecute.
			validatedSet = validatedSets[0];

			// Insert Into usersetdone table
			insertInUserDoSetTable(validatedSet);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDownloaded) {

			// Fill setsDone list, on the UI thread as it backs the shown adapter
			updateSetsDoneList(validatedSet);

			// The title counter grows by one now that the done slot is filled.
			updateTopTitle();

			// Update points goals
			TrackingUserWorkoutActivity mActivity = (TrackingUserWorkoutActivity) TrackingCurrentSetsFragment.this.mActivity;
			mActivity.updateWorkoutPoints();

			// Update Child Fragment points goals
			mActivity.notifyExerciseUpdate();

			// Refresh list and scroll to the last done set
			initList();
			BlockableScrollListView setsListView = (BlockableScrollListView) fragmentView
					.findViewById(R.id.listview);
			// Scrolls to the row just validated; for example, after the third validation
			// calcNbSetDone is 3 and row 2 is selected.
			setsListView.setSelection(calcNbSetDone(exerciseSetsDone) - 1);

			mActivity.setWorkoutDoneOrUpdatePoints();

			// The validated set's id drives the sync, which creates or updates both the set and
			// today's performance on the server.
			String idSet = validatedSet.getSetId() + "";

			// Update Parse Server
			new AsyncUpdatePreciseSetOnPARSE().execute(idSet);

			// The rest meter moves on to the next set not yet done, if there is one.
			setRestNextTime();

		}

	} // END TASK

	/**
	 * Views of one row, found once when the row is inflated and stored in its tag so that recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		View holderView;
		Button buttonValidate;
		TextView setValue;
		TextView setRest;

		TextView perfRep;
		TextView perfWeight;

		ImageView arrowLeft;
		ImageView arrowRight;
		ImageView editSet;
	}

}
