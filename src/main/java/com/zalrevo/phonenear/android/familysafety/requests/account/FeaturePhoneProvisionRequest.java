package com.zalrevo.phonenear.android.familysafety.requests.account;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.ProvisionFeaturePhone;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * async request to provision a feature phone account
 *
 * @see FeaturePhoneProvisionListener
 * @see RequestCallback
 */
public class FeaturePhoneProvisionRequest extends RequestCallback<Void> {
    private final ProvisionFeaturePhone provisionData;

    private final FeaturePhoneProvisionListener listener;

    /**
     * request constructor
     *
     * @param context     the context needed to execute the request
     * @param phoneNumber the phone number to be provisioned
     * @param simId       the SIM identifier of the feature phone
     * @param businessId  the business id of the feature phone account
     * @param fullName    the feature phone account holder name
     * @param listener    listener to be called when the request is complete
     */
    public FeaturePhoneProvisionRequest(Context context,
                                        String phoneNumber,
                                        String simId,
                                        String businessId,
                                        String fullName,
                                        FeaturePhoneProvisionListener listener) {
        super(context, listener);
        this.listener = listener;
        // The request body is built once here and reused in the success callback, so the listener
        // sees the same field values that were sent.
        this.provisionData = new ProvisionFeaturePhone(phoneNumber, simId, businessId, fullName);
    }

    /**
     * The argument is not used. The call is queued on Retrofit's async path, so onResponse runs
     * later.
     */
    public void sendRequest(Object data) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .provisionFeaturePhone(provisionData)
                .enqueue(this);
    }

    /**
     * A 2xx reply calls onProvisionedWithData with the data that was sent, not with anything
     * parsed from the reply, since the body is Void. A 602 reply calls onProvisioned, which has no
     * data. 412 and 409 are rejections, and any other status goes to onError.
     */
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onProvisionedWithData(provisionData);
            }
        } else if (response.code() == 412) {
            if (listener != null) {
                listener.onPreconditionFailed();
            }
        } else if (response.code() == 409) {
            if (listener != null) {
                listener.onConflict();
            }
        } else if (response.code() == 602) {
            if (listener != null) {
                listener.onProvisioned();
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
    public interface FeaturePhoneProvisionListener extends ErrorListener {

        /**
         * the server answered the provisioning with status 602
         */
        void onProvisioned();

        /**
         * feature phone account provisioned successfully,
         * along with the account data
         *
         * @param provisionData the feature phone provisioned data
         */
        void onProvisionedWithData(ProvisionFeaturePhone provisionData);

        /**
         * account provisioning rejected by the server with status 409
         */
        void onConflict();

        /**
         * account provisioning rejected by the server with status 412
         */
        void onPreconditionFailed();
    }
}
