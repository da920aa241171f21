/*
 * Handles a safe zone arrival or exit push. The data is read as a SafeZoneEvent, and the known
 * device matching the push's udid gets the event's location, a refreshed status date and this push
 * as its last event. Only then is the notification built, with the SafeZoneEvent that carries the
 * zone and direction. Missing data or an unknown device ends handling with no update and nothing
 * shown.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.notification.EventNotificationBuilder;

public class SafeZoneEventHandler extends BaseFamilySafetyHandler {

    /**
     * Handler called in response to SafeZone event
     * @param context
     * @param rawNotification
     */
    @Override
    public void handleNotification(final Context context, final Notification<?> rawNotification) {
        // The typed copy is only used to read the data as a SafeZoneEvent. The raw notification is
        // what is stored on the device and shown.
        Notification<SafeZoneEvent> notification = new Notification<SafeZoneEvent>(rawNotification);
        SafeZoneEvent safeZoneEvent = notification.getData();

        if (safeZoneEvent == null) {
            return;
        }

		DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(rawNotification.getUdid());

        if (deviceInfo == null) {
			return;
		}

        // Update the device will the latest event and location
        updateDevice(context, deviceInfo, safeZoneEvent.getLocation(), rawNotification);

		// Show an indication about what happened
		new EventNotificationBuilder(context, deviceInfo, rawNotification).withSafeZone(safeZoneEvent)
                .show();
	}

}
