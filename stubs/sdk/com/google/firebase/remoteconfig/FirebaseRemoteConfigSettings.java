// Stand-in for Firebase Remote Config's settings: the app only builds the default ones.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	public static class Builder {
		/**
		 * Builds settings that carry no values, unlike Firebase's.
		 */
		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}
}
