/*
 * Sends a changed SafeZone to the update endpoint with authentication on and reports either
 * success or a mapped error. Only the SafeZone object is passed to updateSafeZone, with no
 * separate id argument. No status code gets its own branch, so a 602 is handled by ErrorHelper
 * like any other failure.
 */
package com.zalrevo.phonenear.android.familysafety.g.safezone;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

public class SafeZoneUpdateRequest extends RequestCallback<Void> {
    public interface SafeZoneUpdateListener extends ErrorListener {
        void onSuccess();
    }

    private final SafeZone safeZone;

    private final SafeZoneUpdateListener listener;

    public SafeZoneUpdateRequest(Context context, SafeZone safeZone, SafeZoneUpdateListener listener) {
        super(context, listener);
        this.safeZone = safeZone;

        this.listener = listener;
    }

    /**
     * execute ignores its argument. Each call builds a new service and enqueues a new request for
     * the same zone.
     */
    public void execute(Object object) {
        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .createApi()
                .updateSafeZone(safeZone)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess();
            }

        } else {
            // With a null listener, the outcome is dropped.
            if (listener != null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }

    }
}
