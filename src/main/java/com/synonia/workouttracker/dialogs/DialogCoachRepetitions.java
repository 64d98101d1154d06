package com.synonia.workouttracker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.synonia.workouttracker.R;

/**
 * Asks how many repetitions were done, preset to the goal. Callers set ok's listener after
 * show(), read repetitionsPicker's value and dismiss the dialog.
 */
public class DialogCoachRepetitions extends Dialog {
	private static final int MAX_REPETITIONS = 100;

	public Activity activity;
	public Button ok;
	public NumberPicker repetitionsPicker;

	int repetitions;

	public DialogCoachRepetitions(Activity a, int repetitions) {
		super(a);
		this.activity = a;
		this.repetitions = repetitions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_coach_picker);

		ok = (Button) findViewById(R.id.dialog_button_ok);
		repetitionsPicker = (NumberPicker) findViewById(R.id.dialog_picker);
		repetitionsPicker.setMinValue(0);
		repetitionsPicker.setMaxValue(Math.max(MAX_REPETITIONS, repetitions));
		repetitionsPicker.setValue(repetitions);
	}
}
