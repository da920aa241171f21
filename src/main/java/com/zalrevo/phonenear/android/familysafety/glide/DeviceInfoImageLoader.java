package com.zalrevo.phonenear.android.familysafety.glide;

import android.content.Context;

import com.bumptech.glide.load.c.c_2;
import com.bumptech.glide.load.c.j;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;

import java.io.InputStream;

/**
 * Glide URL loader for device pictures; each request carries the session token header.
 */
public class DeviceInfoImageLoader extends com.bumptech.glide.load.c.b.a_2 {

    private Context context;

    public DeviceInfoImageLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected String b(Object dataObject, int width, int height) {
        return getPictureUrl((DeviceInfo) dataObject, width, height);
    }

    @Override
    protected com.bumptech.glide.load.c.e_2 c(Object dataObject, int width, int height) {
        return buildHeaders((DeviceInfo) dataObject, width, height);
    }

    /**
     * Width and height are not used. A picture GUID selects the versioned URL with GUID and
     * revision; without one the URL is built from the UDID only.
     */
    protected String getPictureUrl(DeviceInfo device, int width, int height) {
        if (device.getPictureGuid() != null) {
            return ApiServiceBuilder.getDeviceImageUrlV2(context, device.getUdid(), device.getPictureGuid(),
                    device.getPictureRevision());
        }
        return ApiServiceBuilder.getDeviceImageUrl(context, device.getUdid());
    }

    /**
     * The token is read at each request, so a token change applies to later loads.
     */
    protected com.bumptech.glide.load.c.e_2 buildHeaders(DeviceInfo deviceInfo, int width, int height) {
        return new j.a_2()
                .a("X-phonenear-token", SessionManager.getInstance().getToken())
                .a();
    }

    public static class DeviceInfoLoaderFactory implements m<DeviceInfo, InputStream> {

        @Override
        public l<DeviceInfo, InputStream> a(Context context, c_2 factories) {
            // Each call builds a new loader bound to the context it is given.
            return new DeviceInfoImageLoader(context);
        }

        @Override
        public void a() {
            // do nothing
        }
    }
}
