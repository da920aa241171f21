package com.zalrevo.phonenear.android.familysafety.requests.history;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceHistory;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * async request to get the device history
 *
 * @see DeviceHistoryListener
 * @see RequestCallback
 */
public class DeviceHistoryRequest extends RequestCallback<DeviceHistory> {
    private final static String TAG = DeviceHistoryRequest.class.getSimpleName();

    private final String deviceId;

    private final DeviceHistoryListener listener;

    /**
     * request constructor
     *
     * @param context  the context needed to execute the request
     * @param deviceId id of the user device to get history of
     * @param listener listener to be called when the request is complete
     */
    public DeviceHistoryRequest(Context context, String deviceId, DeviceHistoryListener listener) {
        // deviceId is stored as given and is only checked when the request is sent.
        super(context, listener);
        this.deviceId = deviceId;
        this.listener = listener;
    }

    /**
     * When deviceId equals this device's own id, forceRefresh is turned on for the call; for any
     * other id it is off. The comparison calls equals on the id returned by DeviceIdentity, so a
     * null deviceId simply gives false.
     */
    public void sendRequest(Object data) {
        // the history of this very device is always fetched fresh
        boolean forceRefresh = DeviceIdentity
                .getDeviceId(context).equals(deviceId);

        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .setForceRefresh(forceRefresh)
                .createApi()
                .getDeviceHistory(deviceId)
                .enqueue(this);
    }

    /**
     * A 2xx reply with an empty body goes to onError, so the listener only ever gets a non-null
     * history.
     */
    @Override
    public void onResponse(Call<DeviceHistory> call, Response<DeviceHistory> response) {
        if (response.isSuccessful() && response.body() != null) {
            if (listener != null) {
                listener.onHistoryLoaded(response.body());
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    /**
     * callbacks for interested objects to listen for request completion events on
     */
    public interface DeviceHistoryListener extends ErrorListener {

        /**
         * device history loaded successfully
         */
        void onHistoryLoaded(DeviceHistory history);
    }
}
