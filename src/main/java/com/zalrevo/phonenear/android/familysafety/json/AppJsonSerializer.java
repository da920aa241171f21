/*
 * Gson serializer that writes an App as a flat JSON object of five fields.
 */
package com.zalrevo.phonenear.android.familysafety.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zalrevo.phonenear.android.familysafety.datamodel.App;

import java.lang.reflect.Type;

public class AppJsonSerializer implements JsonSerializer<App> {
    @Override
    public JsonElement serialize(App src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeApp(src, typeOfSrc, context);
    }

    public JsonElement serializeApp(App src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();

        // The field packageName is written under the key package. The other keys match their field
        // names.
        result.addProperty("package", src.packageName);
        result.addProperty("name", src.name);
        result.addProperty("versionCode", src.versionCode);
        result.addProperty("versionName", src.versionName);
        result.addProperty("category", src.category);

        return result;
    }
}
