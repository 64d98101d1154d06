/*
 * Tests the course details screen against one seeded course with four resources, two videos and
 * two PDF guides, each with a remote download URI under SERVER. Both tests start the screen with
 * the course id, wait for its list adapter, then tap resource rows. A tap on a remote resource
 * shows the download layout, and once the file is saved the row's uri_download in the provider
 * becomes the local path. A tap on a row whose file is local opens it. The second test holds the
 * AsyncTask on a paused executor to cancel it mid-way, then restores the default executor for real
 * downloads.
 */
package com.synonia.workouttracker.activities;

import static com.synonia.workouttracker.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.Rows;
import com.synonia.workouttracker.TestUtil;
import com.synonia.workouttracker.contentproviders.WorkoutContentProvider;
import com.synonia.workouttracker.dialogs.DialogCoachDownloadPdfApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
// Robolectric's Conscrypt breaks the JDK's TLS set-up (ECFieldF2m); the HTTPS download needs it off.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CourseDetailsActivityTest {

	/**
	 * Also matched by CoachSpaceActivityTest against the course row that screen lists.
	 */
	static final String COURSE_NAME = "MÉTHODE PERTE DE GRAISSE ULTIME";
	/**
	 * Prefix of every remote URI in the seed; these tests download from it over HTTPS.
	 */
	static final String SERVER = "https://courses.example/resources/";

	/** Seeds the test course as HomeActivity.createTestCourseItems does, through the provider. */
	static void seedTestCourse() {
		// The provider must be registered before the inserts below, which go through the content
		// resolver.
		Rows.setUp();
		Context context = RuntimeEnvironment.getApplication();
		// Every value, numbers and resource ids included, reaches the provider as a string, since
		// Rows.insert passes each one through String.valueOf.
		Rows.insert(WorkoutContentProvider.CONTENT_URI_AUTHOR, "author_id", 1, "author_name",
				context.getString(R.string.chris_name), "author_position", 1, "author_quick_descr",
				context.getString(R.string.chris_quick_descr), "author_website", context.getString(R.string.chris_website),
				"author_spe", context.getString(R.string.chris_spe), "author_descr", context.getString(R.string.chris_descr),
				"author_photo_uri", R.drawable.photo_no_photo_downloaded);
		Rows.insert(WorkoutContentProvider.CONTENT_URI_COURSE, "course_id", 1, "author_id", 1, "course_name", COURSE_NAME,
				"course_position", 1, "course_quick_descr", "Une stratégie qui marche vraiment", "purchasable_id", 1,
				"is_bought", "true", "course_descr", "Une stratégie qui marche vraiment", "uri_photo_presentation",
				SERVER + "photocoursecoach.jpg", "uri_video_presentation", SERVER + "vid%C3%A9o+introduction.mp4");
		// Arguments are id, type, overall position and position among resources of the same type;
		// the test expects the video with type position 1 to show "#1".
		insertResource(1, "mp4", 1, 1, "COMMENT MAIGRIR ET PERDRE DU VENTRE ?", "mobile-maigrir-test.mp4");
		insertResource(2, "mp4", 2, 2, "VOTRE GÉNÉTIQUE EST-ELLE MAUVAISE ?",
				"mobile-votre-ge%CC%81ne%CC%81tique-est-elle-mauvaise.mp4");
		insertResource(4, "pdf", 4, 1, "GUIDE: UN CORPS MUSCÉ ET SANS GRAISSE", "Un+corps+muscl%C3%A9+et+sans+graisse.pdf");
		insertResource(5, "pdf", 5, 2, "PROGRAMME: INTERVAL TRAINING", "Programme+remise+en+forme+interval+training.pdf");
	}

	/**
	 * Each resource belongs to course 1 and starts with a remote uri_download, SERVER plus the
	 * file name.
	 */
	private static void insertResource(int id, String type, int position, int typePosition, String name, String file) {
		Rows.insert(WorkoutContentProvider.CONTENT_URI_RESOURCE, "resource_id", id, "course_id", 1, "resource_position",
				position, "resource_type_position", typePosition, "uri_download", SERVER + file, "resource_type", type,
				"resource_name", name);
	}

	/** Starts the screen as CoachSpaceActivity.onStartCourse does and waits for the list. */
	private static CourseDetailsActivity startDetails() throws Exception {
		seedTestCourse();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class);
		intent.putExtra("course_id", "1");
		CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) details.findViewById(R.id.listview);
		// The resources are read off the main thread; the rows below can be built only once the
		// adapter is set.
		TestUtil.waitFor("resources listed", 5000, () -> list.getAdapter() != null);
		return details;
	}

	/**
	 * Builds a fresh view for the adapter position instead of reading an on-screen child; position
	 * 0 is the header, so the four resources sit at positions 1 to 4.
	 */
	private static View row(CourseDetailsActivity details, int position) {
		ListView list = (ListView) details.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The download layout is visible while a download is running, so its visibility tells whether
	 * one is in progress.
	 */
	private static boolean downloadShown(CourseDetailsActivity details) {
		return details.findViewById(R.id.progress_download_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listsResourcesDownloadsPdfOverHttpsAndAsksForAViewer() throws Exception {
		final CourseDetailsActivity details = startDetails();
		ListView list = (ListView) details.findViewById(R.id.listview);
		// header, 4 resources, rate-and-author row
		assertEquals(6, list.getAdapter().getCount());
		// Row 1 is resource 1, the first video, and it carries the "VIDEOS" category label.
		View video = row(details, 1);
		assertEquals("COMMENT MAIGRIR ET PERDRE DU VENTRE ?", text(video, R.id.resource_name));
		assertEquals("VIDEOS", text(video, R.id.resource_category));
		assertEquals("#1", text(video, R.id.resource_type_position));
		// Row 2, the second video, hides its category label, while row 3, the first PDF, shows
		// "PDF GUIDES": only the first row of each type is labelled.
		assertEquals(View.GONE, row(details, 2).findViewById(R.id.resource_category).getVisibility());
		View pdf = row(details, 3);
		assertEquals("GUIDE: UN CORPS MUSCÉ ET SANS GRAISSE", text(pdf, R.id.resource_name));
		assertEquals("PDF GUIDES", text(pdf, R.id.resource_category));
		assertFalse(downloadShown(details));

		// The PDF's uri_download is still remote, so the tap starts a download and shows the
		// download layout at once.
		pdf.performClick();
		assertTrue(downloadShown(details));
		// Waits up to 10 s, since this is a real network fetch.
		TestUtil.waitFor("pdf downloaded", 10000, () -> !downloadShown(details));
		assertEquals(100, ((ProgressBar) details.findViewById(R.id.progress_download_title_progressbar)).getProgress());
		// The local copy keeps the URL's encoded file name inside a coursSynonia folder of
		// external storage, and the provider row now stores that path.
		String local = Environment.getExternalStorageDirectory() + "/coursSynonia/" + "Un+corps+muscl%C3%A9+et+sans+graisse.pdf";
		assertEquals(local, Rows.value(WorkoutContentProvider.CONTENT_URI_RESOURCE, "uri_download", "resource_id = ?", "4"));
		// ISO-8859-1 maps each byte to one character, so the file's first four bytes can be
		// compared with the PDF header "%PDF".
		assertTrue(new String(Files.readAllBytes(new File(local).toPath()), "ISO-8859-1").startsWith("%PDF"));

		// Opening it: no PDF viewer here, so the coach offers the store page.
		row(details, 3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogCoachDownloadPdfApp);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_sure).performClick();
		// Idles the main looper so anything the button's click queued has run before the started
		// intent is read.
		shadowOf(details.getMainLooper()).idle();
		Intent store = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(CourseDetailsActivity.URL_PATH_PDF_APP, store.getDataString());
	}

	@Test
	public void cancelStopsTheDownloadAndALaterOneOpensTheVideo() throws Exception {
		final CourseDetailsActivity details = startDetails();
		String server = SERVER + "mobile-maigrir-test.mp4";
		String local = Environment.getExternalStorageDirectory() + "/coursSynonia/" + "mobile-maigrir-test.mp4";

		// Hold the download task so the cancel comes while it runs.
		PausedExecutorService executor = new PausedExecutorService();
		// From here each AsyncTask waits on this executor and runs only when runAll is called, so
		// the download cannot start before the cancel.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		row(details, 1).performClick();
		assertTrue(downloadShown(details));
		// Cancel hides the layout at once, before the held task has run at all.
		details.findViewById(R.id.progress_download_cancel).performClick();
		assertFalse(downloadShown(details));
		// The held task then runs after the cancel, and idling delivers its results; neither a
		// local file nor a new uri_download may appear.
		executor.runAll();
		shadowOf(details.getMainLooper()).idle();
		assertFalse(new File(local).exists());
		assertEquals(server, Rows.value(WorkoutContentProvider.CONTENT_URI_RESOURCE, "uri_download", "resource_id = ?", "1"));
		executor.shutdown();

		// The cancel freed the screen for a new download, which completes and opens the video.
		ShadowPausedAsyncTask.reset();
		// After reset the default executor is back, so this download runs in the background and
		// waitFor can see it finish.
		row(details, 1).performClick();
		assertTrue(downloadShown(details));
		TestUtil.waitFor("video downloaded", 10000, () -> !downloadShown(details));
		assertEquals(local, Rows.value(WorkoutContentProvider.CONTENT_URI_RESOURCE, "uri_download", "resource_id = ?", "1"));
		assertTrue(new File(local).length() > 0);
		// Finishing the download opens nothing; the video plays only on the next tap, once
		// uri_download is local.
		assertNull(shadowOf(details).getNextStartedActivity());
		row(details, 1).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		// The play intent carries the local file's path, with the type video/mp4.
		assertEquals(local, play.getData().getPath());

		// Once its file is deleted, the video is downloaded again into the same place
		assertTrue(new File(local).delete());
		// uri_download still holds the local path, yet a tap with no file behind it downloads the
		// video anew to that same path.
		row(details, 1).performClick();
		TestUtil.waitFor("video downloaded again", 10000, () -> !downloadShown(details));
		assertEquals(local, Rows.value(WorkoutContentProvider.CONTENT_URI_RESOURCE, "uri_download", "resource_id = ?", "1"));
		assertTrue(new File(local).length() > 0);
	}
}
