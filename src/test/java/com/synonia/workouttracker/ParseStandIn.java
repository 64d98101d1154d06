package com.synonia.workouttracker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.preference.PreferenceManager;

import com.parse.Parse;
import com.parse.ParseUser;

/** Talks to the Parse stand-in over REST (sign-up, master-key queries) and sets the app's user. */
public final class ParseStandIn {

	private static final String SERVER = "http://127.0.0.1:1337/parse";
	private static final String APP_ID = "YOUR_PARSE_APPLICATION_ID";
	private static final String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

	private ParseStandIn() {
	}

	/** Signs up a new account, stores its mail and password as SignInActivity does, returns its objectId. */
	public static String newAccount(Context context, String password) throws Exception {
		String mail = "u" + System.nanoTime() + "@test.example";
		JSONObject body = new JSONObject().put("username", mail).put("password", password).put("email", mail);
		JSONObject user = new JSONObject(request("POST", "/users", body.toString(), false));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_mail", mail)
				.putString("user_password", password).putString("user_name", "Tester").commit();
		return user.getString("objectId");
	}

	/** Makes the stored account the SDK's current user, as after a sign-in on an earlier launch. */
	public static void logInStoredAccount(Context context) throws Exception {
		Parse.initialize(context, APP_ID, CLIENT_KEY);
		ParseUser.logIn(PreferenceManager.getDefaultSharedPreferences(context).getString("user_mail", ""),
				PreferenceManager.getDefaultSharedPreferences(context).getString("user_password", ""));
	}

	/** Leaves the SDK with no current user (its state outlives a test). */
	public static void logOut(Context context) {
		Parse.initialize(context, APP_ID, CLIENT_KEY);
		ParseUser.logOut();
	}

	/** The objects of a class matching a where clause, read with the master key. */
	public static JSONArray find(String className, JSONObject where) throws Exception {
		String query = "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
		return new JSONObject(request("GET", "/classes/" + className + query, null, true)).getJSONArray("results");
	}

	private static String request(String method, String path, String body, boolean master) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", APP_ID);
		if (master) {
			String key = System.getenv("PARSE_MASTER_KEY");
			c.setRequestProperty("X-Parse-Master-Key", key != null ? key : "workouttracker-stub-master-key");
		} else {
			c.setRequestProperty("X-Parse-Client-Key", CLIENT_KEY);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		String text = bytes.toString("UTF-8");
		if (code >= 400) {
			throw new AssertionError(method + " " + path + " -> " + code + " " + text);
		}
		return text;
	}
}
