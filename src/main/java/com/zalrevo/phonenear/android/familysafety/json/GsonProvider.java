/*
 * Builds one shared Gson instance on first use, with the app's custom adapters registered, and
 * returns that same instance on every later call.
 */
package com.zalrevo.phonenear.android.familysafety.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.App;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;

public class GsonProvider {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(App.class, new AppJsonSerializer());
            // Keyed by the parameterized type Notification<?>, so this adapter applies when
            // exactly that type is requested, as returned by getNotificationType.
            gsonBuilder.registerTypeAdapter(NotificationJsonDeserializer.getNotificationType(), new NotificationJsonDeserializer());
            gsonBuilder.registerTypeAdapter(DeviceInfo.class, new DeviceInfoJsonDeserializer());
            gson = gsonBuilder.create();
        }
        return gson;
    }
}
