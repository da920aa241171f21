/*
 * Builds and posts a notification about an event reported for a family device: a panic alert, a
 * check-in, or entering or leaving a safe zone. The constructor stores the device and parses the
 * event's date. One of the with methods then sets the title, text, icon and tag. show() turns
 * these fields into a notification that opens the main screen when tapped, shows the device avatar
 * as its large icon, and carries Map, Call and SMS actions. Call a with method before show(),
 * because only the with methods set the title, text, icon and tag.
 */
package com.zalrevo.phonenear.android.familysafety.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.CheckInEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.PanicAlertEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.ui2.DateDiff;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zalrevo.phonenear.android.familysafety.util.IntentChecker;
import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import timber.log.Timber;

public class EventNotificationBuilder {
	private static final String TAG = EventNotificationBuilder.class.getSimpleName();

	private final Context context;
	private DeviceInfo deviceInfo;
	private String notificationTag;
	private String title;
	private String text;
	private int iconResId;
	private Date date;
	private Uri soundUri;

	/**
	 * The date is parsed before any with method runs because each of them builds its "time ago"
	 * text from it.
	 */
	public EventNotificationBuilder(Context context, DeviceInfo deviceInfo, Notification<?> notification) {
		this.context = context;
		this.deviceInfo = deviceInfo;
		this.date = DateUtils2.parseDate(notification.getDate());
		soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * A random UUID tag means each panic alert posts as its own notification and never replaces an
	 * earlier alert for the same device.
	 */
	public EventNotificationBuilder withPanicAlert(PanicAlertEvent alertEvent) {
		title = deviceInfo.getDisplayName();
		text = context.getString(R.string.notification_panic_alert,
		      DateDiff.getTimeAgo(context, date));
		iconResId = R.drawable.notification_service_alert;
		notificationTag = UUID.randomUUID().toString();
		return this;
	}

	/**
	 * The device udid is used as the tag, so a newer check-in or safe-zone notification for the
	 * same device replaces this one. The text reuses the safe-zone "in" string, with the check-in
	 * address in place of a zone name.
	 */
	public EventNotificationBuilder withCheckIn(CheckInEvent checkInResult) {
		title = deviceInfo.getDisplayName();
		notificationTag = deviceInfo.getUdid();
		iconResId = R.drawable.notification_area_in;
		text = context.getString(R.string.notification_safe_zone_in, checkInResult.getAddress(),
		      DateDiff.getTimeAgo(context, date));
		return this;
	}

	public EventNotificationBuilder withSafeZone(SafeZoneEvent safeZoneEvent) {
		title = deviceInfo.getDisplayName();
		notificationTag = deviceInfo.getUdid();
		// Only IN and OUT set the icon and text; any other value leaves them as they were.
		switch (safeZoneEvent.getEvent()) {
		case IN:
			iconResId = R.drawable.notification_area_in;
			text = context.getString(R.string.notification_safe_zone_in, safeZoneEvent.getSafeZoneName(),
			      DateDiff.getTimeAgo(context, date));
			break;

		case OUT:
			iconResId = R.drawable.notification_area_out;
			text = context.getString(R.string.notification_safe_zone_out, safeZoneEvent.getSafeZoneName(),
			      DateDiff.getTimeAgo(context, date));
			break;
		}
		return this;
	}

	public void show() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(text);
		notificationBuilder.setSmallIcon(iconResId);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		notificationBuilder.setAutoCancel(true);
		// Tapping the body opens MainActivity.
		notificationBuilder.setContentIntent(createPendingIntent(createMainIntent()));
		notificationBuilder.setColor(context.getResources().getColor(
		      R.color.notification_icon_background_color));

		if (soundUri != null) {
			notificationBuilder.setSound(soundUri);
		}

		// When no bundled avatar exists, this call waits for Glide to load the image, so show()
		// blocks until the load finishes. If loading fails, the notification has no large icon.
		Bitmap icon = loadAvatarBitmap();
		if (icon != null) {
			notificationBuilder.setLargeIcon(icon);
		}

		// Action codes: 1000 is Map, 2000 is Call and 3000 is SMS. An action is skipped when its
		// PendingIntent comes back null.
		List<Integer> actionIds = buildActions();
		if (actionIds != null) {
			for (Integer actionId : actionIds) {
				switch (actionId) {
				case 1000:
					// The Map action opens the same MainActivity intent that the body tap uses.
					PendingIntent mapIntent = createPendingIntent(createMainIntent());
					if (mapIntent != null) {
						notificationBuilder.addAction(R.drawable.notification_ic_action_place,
						      context.getString(R.string.notification_action_map), mapIntent);
					}
					break;

				case 2000:
					// createCallIntent gives null when the device has no phone number, and
					// createPendingIntent passes that null through, so the Call button is omitted.
					PendingIntent callIntent = createPendingIntent(createCallIntent());
					if (callIntent != null) {
						notificationBuilder.addAction(R.drawable.notification_ic_action_call,
						      context.getString(R.string.notification_action_call), callIntent);
					}
					break;

				case 3000:
					PendingIntent chatIntent = createPendingIntent(createChatIntent());
					if (chatIntent != null) {
						notificationBuilder.addAction(R.drawable.notification_ic_action_chat,
						      context.getString(R.string.notification_action_sms), chatIntent);
					}
					break;
				}

			}
		}

		// Example: two check-ins for the same udid leave one notification on screen, while two
		// panic alerts leave two.
		getNotificationManager().notify(notificationTag, 1, notificationBuilder.build());
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Intent createCallIntent() {
		Intent callIntent = null;
		if (deviceInfo.getPhoneNumber() != null) {
			callIntent = IntentChecker.createCallIntent(deviceInfo.getPhoneNumber());
		}
		return callIntent;
	}

	private Intent createChatIntent() {
		Intent smsIntent = null;
		if (deviceInfo.getPhoneNumber() != null) {
			smsIntent = IntentChecker.createSmsIntent(context, deviceInfo.getPhoneNumber(), "");
		}
		return smsIntent;
	}

	private Intent createMainIntent() {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means an intent equal to an existing one (by
	 * Intent.filterEquals) reuses that PendingIntent. A null intent yields null so callers can
	 * drop the action.
	 */
	private PendingIntent createPendingIntent(Intent intent) {
		return intent != null ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) : null;
	}

	/**
	 * Map is always offered. Example: when the event is about this same phone, only Map is shown.
	 * Call and SMS also need this phone to have a line-1 number and the other device to report
	 * telephony.
	 */
	private List<Integer> buildActions() {
		List<Integer> actions = new ArrayList<>();
		actions.add(1000);

		// Call and SMS actions only for another device that has telephony
		if (PhoneUtils.hasLine1Number(context) && deviceInfo.hasTelephony()
		      && !DeviceIdentity.getDeviceUdid(context).equals(deviceInfo.getUdid())) {
			actions.add(2000);
			actions.add(3000);
		}

		return actions;
	}

	/**
	 * getAvatarIcon returning 0 means there is no bundled avatar. In that case the image is
	 * fetched through Glide using the DeviceInfo itself as the model, center-cropped to the
	 * system's large-icon size, with every form cached on disk. Any exception is logged and null
	 * is returned.
	 */
	private Bitmap loadAvatarBitmap() {
		int resId = DeviceViewUtils.getAvatarIcon(deviceInfo.getAvatar(), true);
		Bitmap result = null;
		if (resId != 0) {
			Resources resources = context.getResources();
			result = BitmapFactory.decodeResource(resources, resId);
		} else {
			// getDimension gives pixels as a float; the cast drops the fraction.
			int height = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
			int width = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
			try {
				result = (Bitmap) Glide.with(context).load(deviceInfo).asBitmap()
				      .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
				      .centerCrop()
				      .into(width, height).get();
			} catch (Exception e) {
				Timber.e(e, "failed to get device image");
			}
		}
		return result;
	}
}
