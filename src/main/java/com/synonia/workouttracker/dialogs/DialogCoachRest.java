/*
 * Lets the user edit a rest duration prefilled with the value passed in. The OK button and the
 * keyboard's enter or done action both commit it: each hides the soft keyboard, parses any
 * non-empty text into rest, and dismisses. Callers read getRest() afterwards. The owner must be an
 * ExerciseTrackerActivity, since onCreate casts to it to raise the keyboard.
 */
package com.synonia.workouttracker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.ExerciseTrackerActivity;

public class DialogCoachRest extends Dialog implements
		android.view.View.OnClickListener {

	public Activity mActivity;
	public Dialog dialog;
	public EditText editRest;
	public Button ok;

	/**
	 * Holds the starting value until a commit overwrites it, so getRest() returns the old value if
	 * the box was empty or the dialog was closed without committing.
	 */
	long rest;

	public DialogCoachRest(Activity a, long rest) {
		super(a);
		mActivity = a;
		this.rest = rest;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_coach_ask_rest);

		ok = (Button) findViewById(R.id.dialog_button);

		ok.setOnClickListener(this);

		editRest = (EditText) findViewById(R.id.edittext_rest);
		// Putting the cursor after the last digit lets the user extend or erase the prefilled
		// number directly; rest 90 gives "90" with the cursor at index 2.
		String restTime = rest + "";
		editRest.setText(restTime);
		editRest.setSelection(restTime.length());

		// Focus is requested 100 ms later on the current thread's looper, while the activity is
		// asked at once to show the keyboard. The cast throws ClassCastException for any other
		// activity type.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				editRest.requestFocus();
			}
		}, 100);

		((ExerciseTrackerActivity) mActivity)
				.displaySoftKeyboardAndSelectEditText();

		editRest.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME done action can arrive with a null event, hence the null check before
				// reading the key code of a hardware enter.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editRest.getWindowToken(), 0);
					if (!editRest.getText().toString().contentEquals("")) {
						rest = Long.valueOf(editRest.getText().toString());
					}
					DialogCoachRest.this.dismiss();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the dismissal.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Same commit steps as the editor action, so both paths leave rest with the same value.
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editRest.getWindowToken(), 0);
		if (!editRest.getText().toString().contentEquals("")) {
			rest = Long.valueOf(editRest.getText().toString());
		}
		dismiss();
	}

	public long getRest() {
		return this.rest;
	}

	public EditText getEditText() {
		return this.editRest;
	}

}
