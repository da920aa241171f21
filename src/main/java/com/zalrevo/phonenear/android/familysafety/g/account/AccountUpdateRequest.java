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
 * Locks the device with the given udid, with pin, lock message and recovery phone number. The
 * outcome goes to the listener, and a successful response has no body.
 */
public class AccountUpdateRequest extends RequestCallback<Void> {

    private static final String TAG = AccountUpdateRequest.class.getSimpleName();

    private String udid;
    private String message;
    private String pin;
    private String phoneNumber;

    public interface AccountUpdateListener extends ErrorListener {
        void onSuccess();

        void onSessionExpired();
    }

    private AccountUpdateListener listener;

    /**
     * The parameter order is pin, then message. The API call below passes the same order, so
     * callers must not swap them.
     */
    public AccountUpdateRequest(Context context, String udid, String pin, String message, String phoneNumber,
            AccountUpdateListener listener) {
        super(context, listener);
        this.udid = udid;
        this.message = message;
        this.pin = pin;
        this.phoneNumber = phoneNumber;
        this.listener = listener;
    }

    public void execute(Object object) {
        // Refresh is forced only for the device's own udid. equals is called on the device
        // value, so that value must not be null.
        boolean isForPresentDevice = DeviceIdentity.getMsisdn(context).equals(udid);

        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .setForceRefresh(isForPresentDevice)
                .createApi()
                .lockDevice(udid, pin, message, phoneNumber)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Only the status is read on success, because the response body is Void.
        if(response.isSuccessful()) {
            if(listener!=null) {
                listener.onSuccess();
            }
        } else {
            // 602 is a non-standard status code sent by the server
            if(response.code()== 602) {
                // This code is tested ahead of the generic error path, so session expiry gets its
                // own callback.
                if(listener!=null) {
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
