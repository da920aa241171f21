/*
 * Applies a location reply to the stored record of the responding device. It sets the device
 * status's location and a freshly formatted timestamp, stores the record back through the account
 * data manager, then posts a DeviceInfoHolder on the default EventBus for subscribers. A missing
 * payload, location, device or status ends handling with no change.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.location;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationResponse;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.events.DeviceInfoHolder;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import de.greenrobot.event.EventBus;

import logging.core.Logger;

import java.util.Date;

/**
 * Notification handler for location response kind of notifications
 */
public class LocationResponseNotificationHandler implements INotificationHandler {

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        if (notification.getData() instanceof LocationResponse) {

            LocationResponse response = (LocationResponse) notification.getData();

            if (response.getLocation() != null) {

                DeviceInfo device = AccountDataManager.getInstance().getDeviceByUdid(notification.getUdid());
                if (device != null && device.getStatus() != null) {

                    //update location and date
                    device.getStatus().setLocation(response.getLocation());
                    // The stored date is the moment this reply is handled on this phone, formatted
                    // by DateUtils2. No time carried in the response is used.
                    device.getStatus().setDate(DateUtils2.formatDate(new Date()));

                    //store changes
                    AccountDataManager.getInstance().addDevice(device);

                    //broadcast event
                    DeviceInfoHolder deviceHolder = new DeviceInfoHolder(device);
                    // The event is posted only after addDevice, so the record has already been
                    // stored when subscribers receive it.
                    EventBus.getDefault().post(deviceHolder);
                }
            }
        }

    }

}
