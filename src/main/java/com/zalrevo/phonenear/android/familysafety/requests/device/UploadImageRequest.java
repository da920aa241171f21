/*
 * Uploads image data for one device with auth enabled, wrapping the bytes as an image/png body and
 * reporting true, false or, on exceptions, null through execute.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Uploads a PNG image for the device with the given udid, from bytes.
 */
public class UploadImageRequest extends BaseRequest {
    private final String udid;
    private final String imagePath;
    private final byte[] imageBytes;

    /**
     * The byte array is stored by reference, so changing it before execute runs changes what is
     * uploaded.
     */
    public UploadImageRequest(Context context, String udid, byte[] imageBytes) {
        super(context);
        this.udid = udid;
        this.imageBytes = imageBytes;
        this.imagePath = null;
    }

    protected Boolean uploadImage() throws Exception {
        RequestBody requestBody = null;
        if (imagePath != null) {
            requestBody = RequestBody.create(MediaType.parse("image/png"), new File(imagePath));
        } else if (imageBytes != null) {
            requestBody = RequestBody.create(MediaType.parse("image/png"), imageBytes);
        }

        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .uploadImage(udid, requestBody)
                .execute();

        // Only the HTTP status is checked, since the reply has no body to read; any 2xx code
        // counts as success.
        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }

    @Override
    protected Object perform() throws Exception {
        return uploadImage();
    }
}
