/*
 * Routes an incoming notification, given either as JSON or already parsed, to the handler the
 * factory returns for its type. JSON is parsed by NotificationParser, and a null result, such as
 * from a parse failure, is dropped without further logging. If no handler exists for the type,
 * only a warning is logged.
 */
package com.zalrevo.phonenear.android.familysafety.notifications;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.NotificationHandlerFactory;
import timber.log.Timber;

public final class NotificationDispatcher {
	private static final String TAG = NotificationDispatcher.class.getSimpleName();

	private NotificationDispatcher() {
	}

	public static void handleNotificationJson(Context context, String notificationJson) {
		handleNotification(context, NotificationParser.parseNotification(notificationJson));
	}

	public static void handleNotification(Context context, Notification<?> notification) {
		if (notification != null) {
			Timber.w("handle notification: %s", notification.getType());
			INotificationHandler notificationHandler = NotificationHandlerFactory.getNotificationHandlerForType(context,
			      notification.getType());

			if (notificationHandler != null) {
				notificationHandler.handleNotification(context, notification);
			} else {
				Timber.w("no notification handler found for notification");
			}

		}
	}
}
