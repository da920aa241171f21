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
 * Asks the device with the given udid to wipe itself. The listener gets no payload, only which
 * outcome occurred.
 */
public class AccountLookupRequest extends RequestCallback<Void> {

    private String udid;

    public interface AccountLookupListener extends ErrorListener {
        void onSuccess();

        void onSessionExpired();
    }

    private AccountLookupListener listener;

    public AccountLookupRequest(Context context, String udid, AccountLookupListener listener) {
        super(context, listener);
        this.udid = udid;
        this.listener = listener;
    }

    public void execute(Object object) {
        // Refresh is forced only for the device's own udid. A null device udid throws before
        // the request is enqueued.
        boolean isForPresentDevice = DeviceIdentity.getMsisdn(context).equals(udid);

        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .setForceRefresh(isForPresentDevice)
                .createApi()
                .wipeDevice(this.udid)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Success means a 2xx status. The Void body is ignored.
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess();
            }

        } else {
            // 602 is a non-standard status code sent by the server
            if (response.code() == 602) {
                // This status is checked before mapping other failures, so session expiry is
                // handled separately.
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
