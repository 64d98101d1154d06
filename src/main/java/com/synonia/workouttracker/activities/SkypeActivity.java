package com.synonia.workouttracker.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Drawer screen 3: the Skype coaching subscription. Subscribing queues an Updated_Data row
 * (action_type PARSE_Skype_subscription, today's date), which HomeActivity uploads to Parse as a
 * SkypeSubscription at its next start. Carries the same navigation drawer as ProWorkoutActivity.
 */
public class SkypeActivity extends Activity implements View.OnClickListener {

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mDrawerMenuTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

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

	private void initDrawer() {
		mTitle = mDrawerTitle = getTitle();
		mDrawerMenuTitles = getResources().getStringArray(R.array.newDrawerMenuArray);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_row, mDrawerMenuTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mDrawerToggle = new ActionBarDrawerToggle(
				this,
				mDrawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_open,
				R.string.drawer_close
				) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onResume() {
		// Row 3 is this screen's row.
		mDrawerList.setItemChecked(3, true);
		mDrawerList.setSelection(3);
		super.onResume();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/** Opens the screen chosen in the navigation drawer; row 3 is this one. */
	public void selectDrawerItem(int position) {
		switch (position) {
		case 0:
			this.finish();
			break;
		case 1:
			Intent performancesIntent = new Intent(this, PerformancesActivity.class);
			startActivity(performancesIntent);
			finish();
			break;
		case 2:
			Intent proWorkoutIntent = new Intent(this, ProWorkoutActivity.class);
			startActivity(proWorkoutIntent);
			finish();
			break;
		default:
			break;
		}
		mDrawerList.setItemChecked(position, true);
		setTitle(mDrawerMenuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectDrawerItem(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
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
