// Stand-in for Firebase Remote Config: it holds no values unless a test's own call to put()
// puts one there; fetch completes at once with success, a() (activate) has nothing to do.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private final Map<String, String> values = new HashMap<>();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	/** For tests: sets the remote value of key, or removes it when value is null. */
	public void put(String key, String value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		return new Task<>(null);
	}

	public void a() {
	}

	public Set<String> getKeysByPrefix(String prefix) {
		Set<String> keys = new TreeSet<>();
		for (String key : values.keySet())
			if (key.startsWith(prefix))
				keys.add(key);
		return keys;
	}

	public String getString(String key) {
		return values.getOrDefault(key, "");
	}
}
