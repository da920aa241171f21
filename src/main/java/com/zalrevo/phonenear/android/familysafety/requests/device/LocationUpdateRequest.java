/*
 * Sends one location to the server as a notification of type LocationUpdate. buildJson wraps the
 * location in a LocationUpdate, sets it as the data of a Notification built with the context, and
 * serializes it with the shared Gson instance; the parent class then posts that JSON.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationUpdate;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;

public class LocationUpdateRequest extends NotificationRequest {
    private final Location location;

    public LocationUpdateRequest(Context context, Location location) {
        super(context);
        this.location = location;
    }

    @Override
    protected String buildJson() {
        Notification<LocationUpdate> notification = new Notification<>(context, NotificationType.LocationUpdate);
        notification.setData(buildLocationUpdate());
        return GsonProvider.getGson().toJson(notification);
    }

    private LocationUpdate buildLocationUpdate() {
        return new LocationUpdate(location);
    }
}
