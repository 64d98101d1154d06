/*
 * Shows a title-less dialog with a progress bar and a cancel button. Pressing cancel sets a flag
 * and dismisses the dialog, so a caller can read isCancelled() afterwards to tell a user cancel
 * from any other close.
 */
package com.synonia.workouttracker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.synonia.workouttracker.R;

public class DialogCoachLoadingResource extends Dialog implements
		android.view.View.OnClickListener {

	public Activity activity;
	public Dialog dialog;
	public ProgressBar loadingProgressBar;
	/**
	 * Reset to false in onCreate and set true only by onClick here, so a dismissal by other means
	 * leaves it false.
	 */
	public boolean isCancelled;

	public DialogCoachLoadingResource(Activity a) {
		super(a);
		this.activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_coach_loading_video);

		// Kept public so outside code can drive the progress. It stays null until onCreate runs on
		// the dialog's first show or create.
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

		isCancelled = false;

		Button cancel_button = (Button) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		isCancelled = true;
		dismiss();
	}

	public boolean isCancelled() {
		return isCancelled;
	}
}
