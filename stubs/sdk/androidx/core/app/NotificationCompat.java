// Stand-in for androidx.core's NotificationCompat (Builder and BigTextStyle, under the short
// member names the app calls): each member hands on to the framework's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			// This Notification.Builder constructor needs API 26, where the AndroidX builder also
			// works on older releases and drops the channel there.
			builder = new Notification.Builder(context, channelId);
		}

		public Builder b(int smallIcon) { builder.setSmallIcon(smallIcon); return this; }
		public Builder c(CharSequence title) { builder.setContentTitle(title); return this; }
		public Builder b(CharSequence text) { builder.setContentText(text); return this; }
		public Builder d(CharSequence ticker) { builder.setTicker(ticker); return this; }
		public Builder a(String category) { builder.setCategory(category); return this; }
		public Builder c(boolean ongoing) { builder.setOngoing(ongoing); return this; }
		public Builder a(long when) { builder.setWhen(when); return this; }
		public Builder a(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
		public Builder a(PendingIntent contentIntent) { builder.setContentIntent(contentIntent); return this; }
		public Builder a(int priority) { builder.setPriority(priority); return this; }
		public Builder setStyle(BigTextStyle style) { builder.setStyle(style.style); return this; }
		public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }
		public Builder setSound(Uri sound, int streamType) { builder.setSound(sound, streamType); return this; }

		public Notification a() {
			return builder.build();
		}
	}

	public static class BigTextStyle {
		final Notification.BigTextStyle style = new Notification.BigTextStyle();

		public BigTextStyle a(CharSequence text) { style.bigText(text); return this; }
	}
}
