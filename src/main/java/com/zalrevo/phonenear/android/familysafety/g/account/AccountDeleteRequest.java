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
 * Sends a delete for one MSISDN's account. The listener hears success, session expiry or a mapped
 * error.
 */
public class AccountDeleteRequest extends RequestCallback<Void> {

    private String msisdn;

    public interface AccountDeleteListener extends ErrorListener {
        void onSuccess();

        void onSessionExpired();
    }

    private AccountDeleteListener listener;

    public AccountDeleteRequest(Context context, String msisdn, AccountDeleteListener listener) {
        super(context, listener);
        this.msisdn = msisdn;
        this.listener = listener;
    }

    public void execute(Object object) {
        // A token refresh is forced only when the target MSISDN matches the device's own. The
        // device MSISDN must be non-null.
        boolean tokenRequired = DeviceIdentity.getMsisdn(context).equals(msisdn);

        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .setForceRefresh(tokenRequired)
                .createApi()
                .deleteAccount(this.msisdn)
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
