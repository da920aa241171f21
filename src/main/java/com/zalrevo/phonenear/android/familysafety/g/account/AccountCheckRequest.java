package com.zalrevo.phonenear.android.familysafety.g.account;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the device with the given udid to report its location and routes the outcome to the
 * listener. A successful response carries no body, only its status is read.
 */
public class AccountCheckRequest extends RequestCallback<Void> {

    private String udid;

    public interface AccountCheckListener extends ErrorListener {
        void onSuccess();

        void onSessionExpired();
    }

    private AccountCheckListener listener;

    public AccountCheckRequest(Context context, String udid, AccountCheckListener listener) {
        super(context, listener);
        this.udid = udid;
        this.listener = listener;
    }

    public void execute(Object object) {
        // Forced refresh is requested only when the udid is the device's own. A null from
        // getMsisdn would throw here, before any request is sent.
        boolean isForPresentDevice = DeviceIdentity.getMsisdn(context).equals(udid);

        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .setForceRefresh(isForPresentDevice)
                .createApi()
                .locateDevice(this.udid)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Any 2xx status counts as success. The listener may be null, so each callback is guarded.
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess();
            }

        } else {
            // 602 is a non-standard status code sent by the server
            if (response.code() == 602) {
                // This code is checked before the generic error mapping. Without it, an expired
                // session would reach onError instead.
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
