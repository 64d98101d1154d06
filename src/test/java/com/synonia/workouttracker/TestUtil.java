package com.synonia.workouttracker;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;

/** Waits for work that the app runs on background threads (AsyncTask, Parse, FTP). */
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
}
