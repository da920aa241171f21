package com.zalrevo.phonenear.android.familysafety.requests.invitation;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResend;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResponse;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * async request to resend an already sent account invitation
 *
 * @see InvitationResendListener
 * @see RequestCallback
 */
public class InvitationResendRequest extends RequestCallback<InvitationResponse> {
    private final String inviteId;

    private final InvitationResendListener listener;

    /**
     * request constructor
     *
     * @param context  the context needed to execute the request
     * @param inviteId the id of the invitation to be resent
     * @param listener listener to be called when the request is complete
     */
    public InvitationResendRequest(Context context,
                                   String inviteId,
                                   InvitationResendListener listener) {
        // The listener goes to the base class for error reporting and is also kept here for
        // onResent.
        super(context, listener);
        this.inviteId = inviteId;
        this.listener = listener;
    }

    /**
     * A fresh InvitationResend is built from the context on every send, so its contents come from
     * the state at send time, not at construction time.
     */
    public void sendRequest(Object data) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .resendInvitation(inviteId, new InvitationResend(context))
                .enqueue(this);
    }

    /**
     * Success needs both a 2xx status and a non-null body. Anything else goes to onError with the
     * type worked out from the response.
     */
    @Override
    public void onResponse(Call<InvitationResponse> call, Response<InvitationResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            if (listener != null) {
                listener.onResent(response.body());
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
    public interface InvitationResendListener extends ErrorListener {

        /**
         * invitation resent successfully
         *
         * @param result the result of invitation
         * @see InvitationResponse
         */
        void onResent(InvitationResponse result);
    }
}
