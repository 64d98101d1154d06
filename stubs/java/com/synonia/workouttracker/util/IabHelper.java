package com.synonia.workouttracker.util;

import android.content.Intent;

/**
 * Stand-in for the in-app billing helper (Google Play billing is not rebuilt here). It knows of
 * no purchase flow, so it handles no activity result: every purchase stays unpaid.
 */
public class IabHelper {

	/** Returns whether the result belonged to a purchase flow of this helper: never. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
