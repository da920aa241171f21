/*
 * Parses notification JSON into Notification objects using the shared Gson instance and the type
 * from NotificationJsonDeserializer. It also maps a NotificationType to the data-model class of
 * the same name.
 */
package com.zalrevo.phonenear.android.familysafety.notifications;

import com.google.gson.Gson;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.json.NotificationJsonDeserializer;

import java.lang.reflect.Type;
import timber.log.Timber;

public final class NotificationParser {
	/**
	 * The class name is the datamodel package plus the type's toString(). A null type, or a name
	 * with no matching class, gives null.
	 */
	public static Class<?> getClassFromType(NotificationType type) {
		Class<?> classFromType = null;
		if (type != null) {
			try {
				classFromType = Class.forName("com.zalrevo.phonenear.android.familysafety.datamodel." + type);
			} catch (ClassNotFoundException e) {
				Timber.e(e, "getClassFromType : ClassNotFoundException");
			}
		}
		return classFromType;
	}

	/**
	 * Any exception while parsing, including malformed JSON, is logged and turned into a null
	 * return, which callers treat as nothing to handle.
	 */
	public static Notification<?> parseNotification(String notificationJson) {
		Notification<?> notification = null;
		try {
			Type notificationType = NotificationJsonDeserializer.getNotificationType();
			Gson gson = GsonProvider.getGson();

			notification = gson.fromJson(notificationJson, notificationType);

		} catch (Exception e) {
			Timber.e(e, "createNotificationFromJSON json parsing error");
			notification = null;
		}
		return notification;
	}
}
