/*
 * Posts a high-priority notification saying a call was blocked, using a fixed title from resources
 * and text supplied by the caller. The constructor fills every field, and show() copies those
 * fields into a NotificationCompat builder and posts the result; the notification removes itself
 * when tapped.
 */
package com.zalrevo.phonenear.android.familysafety.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zalrevo.phonenear.android.familysafety.R;

public class CallBlockedNotification {
	private static final String TAG = CallBlockedNotification.class.getSimpleName();

	private final Context context;
	private String notificationTag;
	private String title;
	private String text;
	private int iconResId;
	private Uri soundUri;

	/**
	 * The title string is read from resources here, once per instance, and the sound is the
	 * system's default notification sound.
	 */
	public CallBlockedNotification(Context context, String notificationTag, String text) {
		this.context = context;
		this.notificationTag = notificationTag;
		soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		iconResId = R.drawable.notification_blocked_call;
		title = context.getString(R.string.parental_controls_call_blocked_notification_title);
		this.text = text;
	}

	public void show() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(text);
		notificationBuilder.setSmallIcon(iconResId);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		notificationBuilder.setAutoCancel(true);

		// The sound is attached only when a default URI was found.
		if (soundUri != null) {
			notificationBuilder.setSound(soundUri);
		}

		// The notification is identified by the tag plus id 1. A second show() with the same tag
		// replaces the earlier notification, and a different tag posts a new one beside it.
		getNotificationManager().notify(notificationTag, 1, notificationBuilder.build());
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
