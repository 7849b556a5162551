// Stand-in for Firebase Analytics: one instance per application keeps the names of the events
// logged (a is the short name of logEvent) and the user properties set, for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	private final Context application;
	public final List<String> events = new ArrayList<>();
	public final Map<String, String> userProperties = new HashMap<>();

	private FirebaseAnalytics(Context application) {
		this.application = application;
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		// Another application context gets a fresh instance with nothing kept; the real one is one
		// per process.
		if (instance == null || instance.application != context.getApplicationContext())
			instance = new FirebaseAnalytics(context.getApplicationContext());
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(name);
	}

	public void a(String name, Bundle params) {
		logEvent(name, params);
	}

	public void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}
}
