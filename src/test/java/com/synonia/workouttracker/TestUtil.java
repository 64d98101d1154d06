package com.synonia.workouttracker;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synonia.workouttracker.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Waits for work that the app runs on background threads (AsyncTask, Parse, FTP), and reads and drives screens. */
public final class TestUtil {

	private TestUtil() {
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Runs the main looper's clock forward. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Today as the app writes execution dates. */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * Starts HomeActivity as the launcher does on a launch after sign-in, in a new process: no pager
	 * page is left from an earlier launch.
	 */
	public static ActivityController<HomeActivity> launchHome() throws Exception {
		for (String name : new String[] { "exerciseMuscleListFragment", "startWorkoutFragment", "workoutListFragment" }) {
			Field field = HomeActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("is_first_connection", false).putInt("database_version", 4).commit();
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/** The screen's fragment of the given class. */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> fragmentClass) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (fragmentClass.isInstance(f)) {
				return fragmentClass.cast(f);
			}
		}
		throw new AssertionError("no " + fragmentClass.getSimpleName());
	}

	/** Takes the device off the network, or puts it back on. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The text of a TextView of the screen, or null while it is not there. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of a TextView under the view, or null while it is not there. */
	public static String text(View parent, int id) {
		View view = parent.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** The text of the dialog shown last: the coach's words. */
	public static String coachText() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_text);
	}

	/**
	 * The row showing wanted, once the list shows it (a list reloads in the background): the list's
	 * own row when it is on screen, else one built by its adapter.
	 */
	public static View rowWithText(ListView list, int viewId, String wanted) throws Exception {
		View[] found = new View[1];
		waitFor("row " + wanted, 10000, () -> (found[0] = findRow(list, viewId, wanted)) != null);
		return found[0];
	}

	private static View findRow(ListView list, int viewId, String wanted) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (wanted.equals(text(list.getChildAt(i), viewId))) {
				return list.getChildAt(i);
			}
		}
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (wanted.equals(text(row, viewId))) {
				return row;
			}
		}
		return null;
	}
}
