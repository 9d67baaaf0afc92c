// Stand-in for the support library v7's NotificationCompat, which no registry here serves:
// its Builder builds through the platform's Notification.Builder.
package android.support.v7.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
	/**
	 * Extends the platform builder, unlike the support class, which adds older-API fallbacks.
	 */
	public static class Builder extends Notification.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
