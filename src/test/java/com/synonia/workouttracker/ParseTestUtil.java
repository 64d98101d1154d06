package com.synonia.workouttracker;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

import com.parse.Parse;
import com.parse.ParseUser;

/** Reaches the Parse stand-in over its REST API with the master key, and clears the SDK's static state between tests. */
public final class ParseTestUtil {

	private static final String SERVER = "http://127.0.0.1:1337/parse";
	private static final String MASTER_KEY = System.getenv("PARSE_MASTER_KEY") != null
			? System.getenv("PARSE_MASTER_KEY") : "workouttracker-stub-master-key";

	private ParseTestUtil() {
	}

	/** Sends one REST request (body may be null) and returns the JSON answer. */
	public static JSONObject rest(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
		connection.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String answer = scanner.hasNext() ? scanner.next() : "{}";
		scanner.close();
		return new JSONObject(answer);
	}

	/** Creates a user on the stand-in as the app's sign-up does, and returns its objectId. */
	public static String createUser(String mail, String password, String nickname) throws Exception {
		JSONObject user = new JSONObject().put("username", mail).put("email", mail).put("password", password)
				.put("nickname", nickname).put("age", "26-35");
		JSONObject answer = rest("POST", "/users", user.toString());
		if (!answer.has("objectId")) {
			throw new AssertionError("sign-up refused: " + answer);
		}
		return answer.getString("objectId");
	}

	/** Logs the cached user out and forgets the SDK's initialisation, so the next screen starts as on a fresh install. */
	public static void resetParse() throws Exception {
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
}
