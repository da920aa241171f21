package com.zalrevo.phonenear.android.familysafety.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalrevo.phonenear.android.familysafety.datamodel.BuildVersion;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;

import java.lang.reflect.Type;

public class DeviceInfoJsonDeserializer implements JsonDeserializer<DeviceInfo> {
    @Override
    public DeviceInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDeviceInfo(json, typeOfT, context);
    }

    public DeviceInfo deserializeDeviceInfo(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new plain Gson is used, so this deserializer is not called again for the same object.
        DeviceInfo deviceInfo = new Gson().fromJson(json, DeviceInfo.class);

        if (deviceInfo != null && deviceInfo.getInfo() != null) {
            // The build version is filled in from the product version string after parsing. A
            // device whose info is missing makes getInfo() null and is left as parsed.
            BuildVersion buildVersion = BuildVersion.fromString(deviceInfo.getInfo().getProductVersion());
            deviceInfo.getInfo().setProductBuildVersion(buildVersion);
        }
        return deviceInfo;
    }
}
