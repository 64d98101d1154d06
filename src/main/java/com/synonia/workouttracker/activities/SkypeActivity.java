package com.synonia.workouttracker.activities;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Drawer screen 3: the Skype coaching subscription. Subscribing queues an Updated_Data row
 * (action_type PARSE_Skype_subscription, today's date), which HomeActivity uploads to Parse as a
 * SkypeSubscription at its next start. Carries the same navigation drawer as ProWorkoutActivity
 * (DrawerActivity).
 */
public class SkypeActivity extends DrawerActivity implements View.OnClickListener {

	public SkypeActivity() {
		super(3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skype);
		// change actionbar color
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.shape_actionbar_background));

		initDrawer();
		((Button) findViewById(R.id.button_skype_subscribe)).setOnClickListener(this);
	}

	/** Subscribe: queue the subscription for the next upload and thank the user. */
	@Override
	public void onClick(View v) {
		notifySkypeSubscription();
		((Button) findViewById(R.id.button_skype_subscribe)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_skype_thanks)).setVisibility(View.VISIBLE);
	}

	/** Queues the subscription in Updated_Data; no object is concerned, so object_id is "0". */
	private void notifySkypeSubscription() {
		ContentValues skypeSubscription = new ContentValues();
		skypeSubscription.put("object_id", "0");
		skypeSubscription.put("action_date", getTodaysDate());
		skypeSubscription.put("action_type", getString(R.string.PARSE_Skype_subscription));
		getContentResolver().insert(WorkoutContentProvider.CONTENT_URI_UPDATED_DATA, skypeSubscription);
	}

	private String getTodaysDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(Calendar.getInstance().getTime());
	}
}
