// Stand-in for androidx.core's ActivityCompat: the permission request is the framework's own.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Needs API 23, where AndroidX also serves older releases.
		activity.requestPermissions(permissions, requestCode);
	}
}
