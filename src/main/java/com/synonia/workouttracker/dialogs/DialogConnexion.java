package com.synonia.workouttracker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.synonia.workouttracker.R;

/**
 * Waiting dialog shown while the app talks to the server. Callers make it non-cancelable and
 * dismiss it when the answer comes.
 */
public class DialogConnexion extends Dialog {
	public Activity activity;

	public DialogConnexion(Activity a) {
		super(a);
		this.activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_connexion);
	}
}
