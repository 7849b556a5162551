// Stand-in for androidx.core's ContextCompat: the permission check is the framework's own.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		// Needs API 23, where AndroidX checks by process and user id on any release.
		return context.checkSelfPermission(permission);
	}
}
