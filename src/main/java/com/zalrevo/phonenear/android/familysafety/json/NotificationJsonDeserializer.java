/*
 * Gson deserializer that reads a notification in two passes. The first pass reads the envelope.
 * The second reads its data member as the class that NotificationParser maps to the notification's
 * type.
 */
package com.zalrevo.phonenear.android.familysafety.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.notifications.NotificationParser;

import java.lang.reflect.Type;

public class NotificationJsonDeserializer implements JsonDeserializer<Notification<?>> {
    @Override
    public Notification<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeNotification(json, typeOfT, context);
    }

    /**
     * The anonymous TypeToken subclass captures the generic type Notification<?>, which a class
     * literal cannot express.
     */
    public static Type getNotificationType() {
        return new TypeToken<Notification<?>>() {
        }.getType();
    }

    public Notification<?> deserializeNotification(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A plain Gson, without this app's adapters, parses both the envelope and the data.
        Gson gson = new Gson();
        Notification<?> notification = gson.fromJson(json, Notification.class);

        JsonObject emptyObject = new JsonParser().parse("{}").getAsJsonObject();
        // A missing data member, or one that is not an object, is parsed as {}, which gives a data
        // instance with default field values.
        JsonObject dataObject = emptyObject;

        if (json.getAsJsonObject().has("data") && json.getAsJsonObject().get("data").isJsonObject()) {
            dataObject = json.getAsJsonObject().getAsJsonObject("data");
        }

        final Class<?> notificationClass = NotificationParser.getClassFromType(notification.getType());

        // When no class is mapped to the type, the data object is left unset.
        if (notificationClass != null) {
            Object data = gson.fromJson(dataObject, (Type) notificationClass);
            notification.setDataObject(data);
        }

        return notification;
    }
}
