/*
 * Lets Glide load a device's picture straight from a DeviceInfo model. Glide's URL loader asks
 * getUrl for the address and getHeaders for the request headers. Both cast the model to DeviceInfo
 * and delegate to overridable methods. The nested factory is what gets registered with Glide, and
 * it builds a new loader whenever Glide asks for one.
 */
package com.zalrevo.phonenear.android.familysafety.glide;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;

import java.io.InputStream;

public class DeviceInfoImageLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader {

    private Context context;

    public DeviceInfoImageLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected String getUrl(Object dataObject, int width, int height) {
        return getPictureUrl((DeviceInfo) dataObject, width, height);
    }

    @Override
    protected com.bumptech.glide.load.model.Headers getHeaders(Object dataObject, int width, int height) {
        return buildHeaders((DeviceInfo) dataObject, width, height);
    }

    /**
     * A device with a picture GUID gets the versioned URL built from its UDID, GUID and picture
     * revision, so a changed revision yields a different URL. Without a GUID, only the UDID is
     * used.
     */
    protected String getPictureUrl(DeviceInfo device, int width, int height) {
        if (device.getPictureGuid() != null) {
            return ApiServiceBuilder.getDeviceImageUrlV2(context, device.getUdid(), device.getPictureGuid(),
                    device.getPictureRevision());
        }
        return ApiServiceBuilder.getDeviceImageUrl(context, device.getUdid());
    }

    /**
     * The session token is read from SessionManager each time headers are built, and sent in the
     * X-phonenear-token header.
     */
    protected com.bumptech.glide.load.model.Headers buildHeaders(DeviceInfo deviceInfo, int width, int height) {
        return new LazyHeaders.Builder()
                .addHeader("X-phonenear-token", SessionManager.getInstance().getToken())
                .build();
    }

    public static class DeviceInfoLoaderFactory implements ModelLoaderFactory<DeviceInfo, InputStream> {

        @Override
        public ModelLoader<DeviceInfo, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DeviceInfoImageLoader(context);
        }

        /**
         * The factory holds no resources, so there is nothing to release.
         */
        @Override
        public void teardown() {
            // do nothing
        }
    }
}
