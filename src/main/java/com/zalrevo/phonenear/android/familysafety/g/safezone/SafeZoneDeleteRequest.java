/*
 * Deletes the safe zone with the given id through an authenticated call and tells the listener
 * whether it succeeded. Unlike the create request, it has no session-expired callback, so a 602
 * status reaches onError through ErrorHelper like any other failure.
 */
package com.zalrevo.phonenear.android.familysafety.g.safezone;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

public class SafeZoneDeleteRequest extends RequestCallback<Void> {
    public interface SafeZoneDeleteListener extends ErrorListener {
        void onSuccess();
    }

    private final String safeZoneId;

    private final SafeZoneDeleteListener listener;

    public SafeZoneDeleteRequest(Context context, String safeZoneId, SafeZoneDeleteListener listener) {
        super(context, listener);
        this.safeZoneId = safeZoneId;

        this.listener = listener;
    }

    /**
     * The id goes to deleteSafeZone unchecked, and execute's argument is not used.
     */
    public void execute(Object object) {
        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .createApi()
                .deleteSafeZone(safeZoneId)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            // Any 2xx status counts as deleted, and the empty body is not read.
            if (listener != null) {
                listener.onSuccess();
            }

        } else {
            // With a null listener, the outcome is dropped.
            if (listener!=null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }

    }
}
