// Stand-in for Google Maps' UiSettings: the three on-map controls the app switches (a, b, c);
// the stand-in draws no controls, so they change nothing.
package com.google.android.gms.maps;

public class UiSettings {
	UiSettings() {
	}

	public void a(boolean enabled) {
	}

	public void b(boolean enabled) {
	}

	public void c(boolean enabled) {
	}
}
