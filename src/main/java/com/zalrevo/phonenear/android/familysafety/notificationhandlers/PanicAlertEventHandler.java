/*
 * Handles a panic alert push. The data is read as a PanicAlertEvent, and the known device matching
 * the push's udid is updated before the event notification is built and shown. Unlike the check-in
 * and safe zone handlers, it passes null as the notification to updateDevice. As a result, the
 * device keeps its previous last event, and only its location and status date change. Pushes
 * without data or from an unknown device are ignored.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.PanicAlertEvent;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.notification.EventNotificationBuilder;

public class PanicAlertEventHandler extends BaseFamilySafetyHandler {

    @Override
    public void handleNotification(final Context context, final Notification<?> rawNotification) {
        Notification<PanicAlertEvent> notification = new Notification<PanicAlertEvent>(rawNotification);
        PanicAlertEvent panicAlertEvent = notification.getData();

        if (panicAlertEvent == null) {
            return;
        }

        // Lookup by the raw notification's udid. Alerts from devices not in AccountDataManager
        // produce no update and no notification.
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(rawNotification.getUdid());

        if (deviceInfo == null) {
            return;
        }

        // Update the device with the latest location
        updateDevice(context, deviceInfo, panicAlertEvent.getLocation(), null);

        // Show an indication about what happened
        new EventNotificationBuilder(context, deviceInfo, rawNotification).withPanicAlert(panicAlertEvent)
                .show();
    }
}
