package com.zalrevo.phonenear.android.familysafety.requests.invitation;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResult;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * async request to send account invitations
 *
 * @see InvitationSendListener
 * @see RequestCallback
 */
public class InvitationSendRequest extends RequestCallback<InvitationResult> {
    private final List<InvitationRequest> invitations;

    private final InvitationSendListener listener;

    /**
     * request constructor
     *
     * @param context     the context needed to execute the request
     * @param invitations a list with the invitations data
     * @param listener    listener to be called when the request is complete
     */
    public InvitationSendRequest(Context context,
                                 List<InvitationRequest> invitations,
                                 InvitationSendListener listener) {
        super(context, listener);
        this.invitations = invitations;
        this.listener = listener;
    }

    /**
     * Runs asynchronously with auth on. All invitations go in a single call, and the argument is
     * not used.
     */
    public void sendRequest(Object data) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .sendInvitations(invitations)
                .enqueue(this);
    }

    /**
     * The invitations list given to the constructor is passed back to the listener next to the
     * server's result. The list is held by reference, so changes the caller makes after
     * construction will show in the callback.
     */
    @Override
    public void onResponse(Call<InvitationResult> call, Response<InvitationResult> response) {
        // A null body on a 2xx reply is treated as an error and goes to onError.
        if (response.isSuccessful() && response.body() != null) {
            if (listener != null) {
                listener.onSent(invitations, response.body());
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
    public interface InvitationSendListener extends ErrorListener {

        /**
         * invitations sent successfully
         *
         * @param invitations         the list with the invited users data
         * @param invitationResult the result of invitation
         *
         * @see InvitationRequest
         * @see InvitationResult
         */
        void onSent(List<InvitationRequest> invitations,
                    InvitationResult invitationResult);
    }
}
