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
 * Asks the device with the given udid to ring. The listener hears success, session expiry or a
 * mapped error.
 */
public class AccountDeleteRequest extends RequestCallback<Void> {

    private String udid;

    public interface AccountDeleteListener extends ErrorListener {
        void onSuccess();

        void onSessionExpired();
    }

    private AccountDeleteListener listener;

    public AccountDeleteRequest(Context context, String udid, AccountDeleteListener listener) {
        super(context, listener);
        this.udid = udid;
        this.listener = listener;
    }

    public void execute(Object object) {
        // A token refresh is forced only when the target udid matches the device's own. The
        // device udid must be non-null.
        boolean isForPresentDevice = DeviceIdentity.getMsisdn(context).equals(udid);

        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .setForceRefresh(isForPresentDevice)
                .createApi()
                .ringDevice(this.udid)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Any 2xx status counts as success. No body is expected.
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess();
            }

        } else {
            // 602 is a non-standard status code sent by the server
            if (response.code() == 602) {
                // This must stay ahead of the fallback branch, or session expiry is reported as an
                // ordinary error.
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
