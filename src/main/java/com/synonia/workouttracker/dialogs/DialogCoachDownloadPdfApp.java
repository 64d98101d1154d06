package com.synonia.workouttracker.dialogs;

import android.app.Activity;

import com.synonia.workouttracker.R;

/**
 * Offers to fetch a PDF viewer when none is installed. Callers read isDownloadLaunch() after dismissal.
 */
public class DialogCoachDownloadPdfApp extends DialogCoachQuit {

	public DialogCoachDownloadPdfApp(Activity a) {
		super(a, a.getString(R.string.coach_download_pdf_app));
	}

	public boolean isDownloadLaunch() {
		return isQuitted();
	}
}
