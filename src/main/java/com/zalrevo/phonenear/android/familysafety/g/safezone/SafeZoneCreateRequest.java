/*
 * Sends a SafeZone to the create endpoint with authentication on and reports the outcome to the
 * listener. The zone passed to the constructor is what execute sends. onResponse splits failures
 * into the server's 602 session-expired status and everything else, which ErrorHelper maps to an
 * error type.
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

public class SafeZoneCreateRequest extends RequestCallback<Void> {
    public interface SafeZoneCreateListener extends ErrorListener {
        void onSuccess();

        void onSessionExpired();
    }

    private final SafeZone safeZone;

    private final SafeZoneCreateListener listener;

    public SafeZoneCreateRequest(Context context, SafeZone safeZone, SafeZoneCreateListener listener) {
        super(context, listener);
        this.safeZone = safeZone;

        this.listener = listener;
    }

    /**
     * execute ignores its argument, so the zone comes only from the constructor.
     */
    public void execute(Object object) {
        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .createApi()
                .createSafeZone(safeZone)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                // The response body is Void, so success carries no created zone or id back.
                listener.onSuccess();
            }

        } else {
            // 602 is a non-standard status code sent by the server
            if (response.code() == 602) {
                // Only this code triggers onSessionExpired. A 401 or 403 goes to onError like any
                // other failure.
                if (listener != null) {
                    listener.onSessionExpired();
                }
            } else {
                if (listener!=null) {
                    listener.onError(ErrorHelper.errorTypeFromResponse(response));
                }
            }
        }

    }
}
