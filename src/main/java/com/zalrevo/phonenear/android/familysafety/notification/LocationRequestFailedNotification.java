/*
 * Tells the user that a location request for a given device failed. It posts a high-priority
 * notification whose title names the device and whose tap opens the main screen. Only the context
 * is stored, so one instance can show() for any number of devices.
 */
package com.zalrevo.phonenear.android.familysafety.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;

public class LocationRequestFailedNotification {

	private final Context context;

	public LocationRequestFailedNotification(Context context) {
		this.context = context;
	}

	/**
	 * The tag is the device udid and the id is 1, which EventNotificationBuilder also uses for
	 * check-in and safe-zone notifications. A repeat failure for the same device therefore
	 * replaces its earlier notification, and this notification and those event notifications
	 * replace each other too. The notification plays the default notification sound.
	 */
	public void show(DeviceInfo deviceInfo) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setContentTitle(context.getString(R.string.notification_location_request_failed_title,
				deviceInfo.getDisplayName()));
		notificationBuilder.setContentText(context.getString(R.string.notification_location_request_failed_content));
		notificationBuilder.setSmallIcon(R.drawable.notification_service_alert);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(createPendingIntent(createMainIntent()));
        notificationBuilder.setColor(context.getResources().getColor(R.color.notification_icon_background_color));
		notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		getNotificationManager().notify(deviceInfo.getUdid(), 1, notificationBuilder.build());
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Intent createMainIntent() {
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
		// SINGLE_TOP reuses MainActivity if it is already on top.
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private PendingIntent createPendingIntent(Intent intent) {
		return intent != null ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) : null;
	}
}
