/*
 * Builds a panic alert notification whose data is a snapshot of the device status, serialized with
 * the shared Gson instance.
 */
package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.requests.device.NotificationRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.StatusBuilder;

public class PanicAlertRequest extends NotificationRequest {

    public PanicAlertRequest(Context context) {
        super(context);
    }

    @Override
    protected String buildJson() {
        Notification notification = new Notification<>(context, NotificationType.PanicAlertEvent);
        // The status is collected when buildJson runs, not when the request is built, so it shows
        // the device as it is at serialization time.
        notification.setData(StatusBuilder.collectStatus(context));
        return GsonProvider.getGson().toJson(notification);
    }

}
