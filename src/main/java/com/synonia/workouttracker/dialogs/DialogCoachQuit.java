/*
 * Asks the user to confirm quitting in a title-less dialog showing the caller's text with back and
 * confirm buttons. Either button dismisses the dialog, and isQuitted() then reports true only if
 * confirm was pressed.
 */
package com.synonia.workouttracker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.synonia.workouttracker.R;

public class DialogCoachQuit extends Dialog implements
		android.view.View.OnClickListener {
	public Activity activity;
	public Dialog dialog;
	public Button back, sure;

	/**
	 * Starts false, and only the confirm button sets it true, so closing by back press or an
	 * outside touch reads as not quitted.
	 */
	private boolean isQuitted = false;

	String textCoach;

	public DialogCoachQuit(Activity a, String text) {
		super(a);
		this.activity = a;
		textCoach = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_coach_quit);
		TextView dialog_text = (TextView) findViewById(R.id.dialog_text);
		dialog_text.setText(textCoach);

		back = (Button) findViewById(R.id.dialog_button_back);
		sure = (Button) findViewById(R.id.dialog_button_sure);

		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Both buttons share this handler, so the view id decides the result. Any other id falls
		// to the empty default and leaves the dialog open.
		switch (v.getId()) {
		case R.id.dialog_button_back:
			isQuitted = false;
			dismiss();
			break;
		case R.id.dialog_button_sure:
			isQuitted = true;
			dismiss();
			break;
		default:
		}
	}
	
	public boolean isQuitted(){
		return this.isQuitted;
	}

}
