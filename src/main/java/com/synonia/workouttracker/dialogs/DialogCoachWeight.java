package com.synonia.workouttracker.dialogs;

import java.util.Locale;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.synonia.workouttracker.R;

/**
 * Asks which weight was lifted, in steps of half a kilo, preset to the last weight. Callers set
 * ok's listener after show() and read the displayed value at weightPicker's value.
 */
public class DialogCoachWeight extends Dialog {
	private static final float WEIGHT_STEP = 0.5f;
	private static final float MAX_WEIGHT = 300f;

	public Activity activity;
	public Button ok;
	public NumberPicker weightPicker;

	float weight;

	public DialogCoachWeight(Activity a, float weight) {
		super(a);
		this.activity = a;
		this.weight = weight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_coach_picker);

		ok = (Button) findViewById(R.id.dialog_button_ok);
		weightPicker = (NumberPicker) findViewById(R.id.dialog_picker);
		String[] weights = new String[(int) (MAX_WEIGHT / WEIGHT_STEP) + 1];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = String.format(Locale.US, "%.1f", i * WEIGHT_STEP);
		}
		weightPicker.setMinValue(0);
		weightPicker.setMaxValue(weights.length - 1);
		weightPicker.setDisplayedValues(weights);
		weightPicker.setValue(Math.min(weights.length - 1, Math.max(0, Math.round(weight / WEIGHT_STEP))));
	}
}
