package com.zalrevo.phonenear.android.familysafety.notificationhandlers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import java.util.Date;

/**
 * Shared base for handlers that update a stored device from an incoming event.
 */
public abstract class BaseFamilySafetyHandler implements INotificationHandler {

    /**
     * Updates the device with the given lastEvent and location
     * @param context context in which the updating takes place
     * @param deviceInfo device that will be updated
     * @param location location with which the device details will be updated
     * @param notification last event
     */
    protected void updateDevice(final Context context, final DeviceInfo deviceInfo, final Location location, final Notification<?> notification) {
        // Null arguments leave the existing last event or location unchanged rather than clearing
        // them.
        if (notification != null) {
            deviceInfo.setLastEvent(notification);
        }

        if (location != null) {
            deviceInfo.setLocation(location);
        }

        // The status date is stamped with the current time, not the event's time, and only when a
        // status already exists.
        if (deviceInfo.getStatus() != null) {
            deviceInfo.getStatus().setDate(DateUtils2.formatDate(new Date()));
        }

        // Writes the updated device back to the account data after the in-place changes.
        AccountDataManager.getInstance().addDevice(deviceInfo);
    }

}
