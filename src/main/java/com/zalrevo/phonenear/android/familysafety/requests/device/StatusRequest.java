/*
 * Sends the device status as a Status notification, using a supplied Status or, when none is
 * given, one collected from the device by StatusBuilder.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.datamodel.Status;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.ui2.StatusBuilder;

public class StatusRequest extends NotificationRequest {
    private final Status status;

    public StatusRequest(Context context) {
        super(context);
        this.status = null;
    }

    public StatusRequest(Context context, Status status) {
        super(context);
        this.status = status;
    }

    @Override
    protected String buildJson() {
        Notification<Status> notification = new Notification<>(context, NotificationType.Status);
        notification.setData(getStatus());
        return GsonProvider.getGson().toJson(notification);
    }

    private Status getStatus() {
        // Collection happens lazily when buildJson runs inside execute, not at construction, so
        // the one-argument form reports the state at send time, and any exception from collection
        // becomes a recorded error.
        return status == null ? StatusBuilder.collectStatus(context) : status;
    }
}
