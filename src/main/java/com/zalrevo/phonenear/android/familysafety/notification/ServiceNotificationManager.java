/*
 * Keeps one ongoing status notification for the app's background service, driven by StatusResult
 * events posted on the EventBus. init() must run first: it stores the context used by every
 * notification call and registers this object for events. Each accepted event is recorded in
 * lastEvent and shown either as the "running" notification or as an alert whose tap opens the
 * screen that fixes the problem. All status notifications use id 1 with no tag, so each one
 * replaces the one before.
 */
package com.zalrevo.phonenear.android.familysafety.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.events.ExtendedStatusResult;
import com.zalrevo.phonenear.android.familysafety.events.StatusResult;
import com.zalrevo.phonenear.android.familysafety.events.StatusResult.CheckOutcome;
import com.zalrevo.phonenear.android.familysafety.location.LocationSettings;
import com.zalrevo.phonenear.android.familysafety.managers.AdminPermissionsManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.util.NetworkUtils;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

public class ServiceNotificationManager {
	private Context context;
	private Notification notification;

	/**
	 * The holder class creates the singleton lazily on the first getInstance() call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class InstanceHolder {
		private static final ServiceNotificationManager INSTANCE = new ServiceNotificationManager();
	}

	/**
	 * The last status that was handled; it is used to drop repeats and lower-priority events.
	 * clearAll and cancelRunning reset it to null, so the next event after either is always
	 * handled.
	 */
	private StatusResult lastEvent;

	private ServiceNotificationManager() {
	}

	public static ServiceNotificationManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void init(Context context) {
		this.context = context;

		EventBus.getDefault().register(this);
	}

	/**
	 * The checks run in a fixed order: session, then repeat, then priority. Example: after WIFI
	 * reported not OK, a second WIFI not-OK is ignored. An event whose check type has a lower
	 * getPriority() is dropped even when it is OK, so a higher-priority alert stays until an event
	 * of equal or higher priority arrives or lastEvent is cleared.
	 */
	public void onEvent(StatusResult statusResult) {
		if (!SessionManager.getInstance().isSessionValid()) {
			Timber.d("not logged in - ignored");
			// cancelAll removes every notification this app posted, not only the status one.
			clearAll();
			return;
		}

		if (lastEvent != null && lastEvent.checkType == statusResult.checkType
				&& lastEvent.outcome == statusResult.outcome) {
			// redundant event
		} else {
			if (lastEvent != null && statusResult.checkType.getPriority() < lastEvent.checkType.getPriority()) {
				// discard lower priority event
			} else {
				// handle new event
				handleStatus(statusResult);
			}
		}
	}

	private Intent createAdminIntent() {
		return AdminPermissionsManager.createAddAdminIntent(context);
	}

	private Intent createLocationIntent() {
		return LocationSettings.locationSettingsIntent(context);
	}

	private Intent createWifiIntent() {
		return NetworkUtils.createWifiPickerIntent(context);
	}

	/**
	 * If parsing throws, null is returned, and buildNotification then posts the alert without a
	 * tap action.
	 */
	private Intent createViewIntent(String url) {
		Intent viewIntent = null;
		try {
			viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} catch (Exception e) {
			Timber.e("failed to parse url");
		}
		return viewIntent;
	}

	private Intent createMainIntent() {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * PRIORITY_MIN keeps the running notice unobtrusive; the built notification is also kept so
	 * getNotification can return it.
	 */
	private Notification showRunningNotification() {
		notification = buildNotification(R.string.notification_service_running,
				R.drawable.notification_service_on, Notification.PRIORITY_MIN, createMainIntent());
		getNotificationManager().notify(1, notification);
		return notification;
	}

	private Notification showAlert(int textId, Intent intent) {
		notification = buildNotification(textId, R.drawable.notification_service_alert,
				Notification.PRIORITY_HIGH, intent);
		getNotificationManager().notify(1, notification);
		return notification;
	}

	/**
	 * Returns null before any status has been shown and after clearAll; cancelRunning leaves it
	 * set.
	 */
	public Notification getNotification() {
		return notification;
	}

	private void handleStatus(StatusResult result) {
		// lastEvent is recorded before the switch, but a RUNNING not-OK result goes through
		// cancelRunning, which sets lastEvent back to null.
		lastEvent = result;
		switch (result.checkType) {
		case NETWORK:
			if (result.outcome == CheckOutcome.OK) {
				showRunningNotification();
			} else {
				showAlert(R.string.notification_service_network_unavailable, createMainIntent());
			}
			break;

		case RUNNING:
			if (result.outcome == CheckOutcome.OK) {
				showRunningNotification();
			} else {
				cancelRunning();
			}
			break;

		case WIFI:
			if (result.outcome == CheckOutcome.OK) {
				showRunningNotification();
			} else {
				showAlert(R.string.notification_service_wifi_off, createWifiIntent());
			}
			break;

		case ADMIN_PERMISSIONS:
			if (result.outcome == CheckOutcome.OK) {
				showRunningNotification();
			} else {
				showAlert(R.string.notification_service_admin_off, createAdminIntent());
			}
			break;

		case LOCATION_SERVICES:
			if (result.outcome == CheckOutcome.OK) {
				showRunningNotification();
			} else {
				showAlert(R.string.notification_service_location_off, createLocationIntent());
			}
			break;

		case UPDATE:
			if (result.outcome == CheckOutcome.OK) {
				showRunningNotification();
			} else {
				// UPDATE results are cast to ExtendedStatusResult, and their detail is opened as a
				// URL.
				showAlert(R.string.notification_service_update_required,
						createViewIntent(((ExtendedStatusResult) result).detail));
			}
			break;
		}
	}

	public void clearAll() {
		lastEvent = null;
		notification = null;
		getNotificationManager().cancelAll();
	}

	public void cancelRunning() {
		lastEvent = null;
		getNotificationManager().cancel(1);
	}

	private Notification buildNotification(int textId, int iconId, int priority, Intent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(context.getString(textId));
		builder.setSmallIcon(iconId);
		// An ongoing notification cannot be swiped away by the user; a null intent leaves it
		// without a tap action.
		builder.setOngoing(true);
		builder.setPriority(priority);
		builder.setColor(context.getResources().getColor(R.color.notification_icon_background_color));

		if (intent != null) {
			builder.setContentIntent(createPendingIntent(intent));
		}

		Notification notification = builder.build();
		return notification;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * There is no null check here because buildNotification only calls this with a non-null
	 * intent.
	 */
	private PendingIntent createPendingIntent(Intent intent) {
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
