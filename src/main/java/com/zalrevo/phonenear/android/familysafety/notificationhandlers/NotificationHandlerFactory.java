package com.zalrevo.phonenear.android.familysafety.notificationhandlers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.core.FallbackNotificationHandler;

import timber.log.Timber;

import java.lang.reflect.Field;

public final class NotificationHandlerFactory {

    private NotificationHandlerFactory() {}

    /**
     * Returns a notification handler instance based on the type of notification
     * @param context
     * @param notificationType
     * @return INotificationHandler responsible for handling the notification
     */
    public static INotificationHandler getNotificationHandlerForType(final Context context,
                                                                     final NotificationType notificationType) {
		// Missing input never throws; it yields the fallback handler.
		if (context == null || notificationType == null) {
			return new FallbackNotificationHandler();
		}

		INotificationHandler handler = null;

		try {
			// Get the string constants defined in the strings values file for the given Notification Type
			Field field = R.string.class.getDeclaredField(notificationType.toString());
			// Static field, so the argument passed to getInt is ignored.
			int id = field.getInt(field);

			if (id > 0) {
				// Get the notification handler class using reflection
				handler = (INotificationHandler) Class.forName(context.getString(id)).newInstance();
			}
		} catch (NoSuchFieldException e) {
			Timber.e(e, "Error getting fields from resources");
		} catch (IllegalArgumentException e) {
			Timber.e(e, "Error getting fields from resources, invalid arguments");
		} catch (IllegalAccessException e) {
			Timber.e(e, "Illegal access to field");
		} catch (InstantiationException e) {
			Timber.e(e, "Error instantiating handler via reflection");
		} catch (ClassNotFoundException e) {
			Timber.e(e, "Class not found while instantiating");
		}

		// Any lookup or instantiation failure ends in the fallback handler, so callers never get
		// null.
		return (handler != null) ? handler : new FallbackNotificationHandler();
    }
}
