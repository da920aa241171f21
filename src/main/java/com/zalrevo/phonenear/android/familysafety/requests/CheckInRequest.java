package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.CheckInEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.requests.device.NotificationRequest;

/**
 * Sends a check-in notification that carries the user id and location.
 */
public class CheckInRequest extends NotificationRequest {
    private final Location location;
    private final String userId;

    public CheckInRequest(Context context, Location location, String userId) {
        super(context);
        this.location = location;
        this.userId = userId;
    }

    @Override
    protected String buildJson() {
        // The type is set here and the event is put in the data field. The whole envelope is then
        // serialized with the shared Gson.
        Notification<CheckInEvent> notification = new Notification<>(context, NotificationType.CheckInEvent);
        notification.setData(buildEvent());
        return GsonProvider.getGson().toJson(notification);
    }

    private CheckInEvent buildEvent() {
        return new CheckInEvent(userId, location);
    }
}
