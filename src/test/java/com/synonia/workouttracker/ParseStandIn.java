package com.synonia.workouttracker;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import android.content.Context;
import android.preference.PreferenceManager;

import com.parse.Parse;
import com.parse.ParseUser;

/**
 * Talks to the Parse stand-in over its REST API with the master key (sign-up, saves, queries), and
 * sets or clears the SDK's user, whose state outlives a test.
 */
public final class ParseStandIn {

	private static final String SERVER = "http://127.0.0.1:1337/parse";
	private static final String APP_ID = "YOUR_PARSE_APPLICATION_ID";
	private static final String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
	private static final String MASTER_KEY = System.getenv("PARSE_MASTER_KEY") != null
			? System.getenv("PARSE_MASTER_KEY") : "workouttracker-stub-master-key";

	private ParseStandIn() {
	}

	/** A mail no other test uses. */
	public static String newMail() {
		return "u" + System.nanoTime() + "@test.example";
	}

	/** Creates a user as the app's sign-up does, and returns its objectId. */
	public static String createUser(String mail, String password, String nickname) throws Exception {
		return save("_User", json("username", mail, "email", mail, "password", password, "nickname", nickname,
				"age", "26-35"));
	}

	/**
	 * Signs up a new account and stores its mail and password as SignInActivity does; logged in, the
	 * account is the SDK's current user, as after a sign-in on an earlier launch. Returns its objectId.
	 */
	public static String newAccount(Context context, boolean loggedIn) throws Exception {
		String mail = newMail();
		String userId = createUser(mail, "secret1", "Tester");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_mail", mail)
				.putString("user_password", "secret1").putString("user_name", "Tester").commit();
		Parse.initialize(context, APP_ID, CLIENT_KEY);
		if (loggedIn) {
			ParseUser.logIn(mail, "secret1");
		} else {
			ParseUser.logOut();
		}
		return userId;
	}

	/** Leaves the SDK with no current user. */
	public static void logOut(Context context) {
		Parse.initialize(context, APP_ID, CLIENT_KEY);
		ParseUser.logOut();
	}

	/** A rule that starts and ends each test as on a fresh install: no user, the SDK not initialised. */
	public static TestRule freshInstall() {
		return new ExternalResource() {
			@Override
			protected void before() throws Throwable {
				reset();
			}

			@Override
			protected void after() {
				try {
					reset();
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		};
	}

	private static void reset() throws Exception {
		Method isInitialized = Parse.class.getDeclaredMethod("isInitialized");
		isInitialized.setAccessible(true);
		if ((Boolean) isInitialized.invoke(null)) {
			ParseUser.logOut();
		}
		// The offline command queue of an SDK started without the local datastore cannot be
		// destroyed under Robolectric (no connectivity notifier), so it is dropped first.
		Field queue = Parse.class.getDeclaredField("eventuallyQueue");
		queue.setAccessible(true);
		queue.set(null, null);
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** A JSON object of key, value pairs. */
	public static JSONObject json(Object... keysAndValues) throws Exception {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/** Saves an object of the class and returns its objectId. */
	public static String save(String className, JSONObject object) throws Exception {
		return rest("POST", "/classes/" + className, object.toString()).getString("objectId");
	}

	/** The objects of a class matching a where clause. */
	public static JSONArray find(String className, JSONObject where) throws Exception {
		return rest("GET", "/classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
				.getJSONArray("results");
	}

	/** Waits until exactly one object of the class matches, and returns it. */
	public static JSONObject waitForOne(String className, JSONObject where) throws Exception {
		TestUtil.waitFor(className + " " + where, 20000, () -> find(className, where).length() == 1);
		return find(className, where).getJSONObject(0);
	}

	private static JSONObject rest(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", APP_ID);
		c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
		c.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String answer = scanner.hasNext() ? scanner.next() : "{}";
		scanner.close();
		if (code >= 400) {
			throw new AssertionError(method + " " + path + " -> " + code + " " + answer);
		}
		return new JSONObject(answer);
	}
}
