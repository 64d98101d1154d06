package com.synonia.workouttracker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.synonia.workouttracker.R;

/**
 * The coach's speech bubble showing caller-supplied text. Callers place it, listen for its
 * dismissal and show it.
 */
public class DialogCoach extends Dialog {
	public Activity activity;

	String textCoach;

	public DialogCoach(Activity a, String text) {
		super(a);
		this.activity = a;
		textCoach = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_coach);
		TextView dialog_text = (TextView) findViewById(R.id.dialog_text);
		dialog_text.setText(textCoach);
	}
}
