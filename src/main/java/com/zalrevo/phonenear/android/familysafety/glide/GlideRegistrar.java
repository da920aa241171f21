/*
 * Registers the app's model loaders with Glide, so DeviceInfo and SafeZone objects can be given to
 * Glide as models and resolved to InputStreams.
 */
package com.zalrevo.phonenear.android.familysafety.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;

import java.io.InputStream;

/**
 * The class which manager registration of complex tupe loaders in Glide
 */
public class GlideRegistrar {

    /**
     * Has to run before Glide is asked to load either model type. Each call registers fresh
     * factory instances.
     */
    public static void registerLoaders(Context context) {
        Glide.get(context).register(DeviceInfo.class, InputStream.class, new DeviceInfoImageLoader.DeviceInfoLoaderFactory());
        Glide.get(context).register(SafeZone.class, InputStream.class, new SafeZoneMapLoader.SafeZoneLoaderFactory());
    }
}
