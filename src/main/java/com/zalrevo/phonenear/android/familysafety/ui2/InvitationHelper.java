/*
 * Acts on the server's answers to invitation requests. For each response it finds the request that
 * response answers and uploads that request's photo through one intent service. When the response
 * reports SMS as not enabled, another intent service texts the invitee a download link and the
 * invitation code. It also maps server rejection codes to localized messages. All methods are
 * static and use the given Context to start services and read strings.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.net.Uri;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResponse;
import com.zalrevo.phonenear.android.familysafety.intentservices.SendInvitationImagesIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.SmsSendIntentService;

import java.util.List;

public class InvitationHelper {

	/**
	 * Responses are handled in list order. A response with no matching request still goes through
	 * the SMS step; only the image upload is skipped.
	 */
	public static void sendInvitationResponses(Context context, List<InvitationRequest> requests, List<InvitationResponse> responses) {
		for (InvitationResponse response : responses) {
			InvitationRequest request = findMatchingRequest(requests, response);
			sendInvitationResponse(context, request, response);
		}
	}

	/**
	 * The image upload runs before the SMS step. A null request disables only the upload.
	 */
	public static void sendInvitationResponse(Context context, InvitationRequest request, InvitationResponse response) {
		sendInvitationImages(context, request, response);

		if (!response.isSmsEnabled()) {
			sendInvitationSms(context, response);
		}
	}

	public static void sendInvitationSmsFallback(Context context, InvitationResponse response) {
		if (!response.isSmsEnabled()) {
			sendInvitationSms(context, response);
		}
	}

	/**
	 * The phone number comes from the request carried inside the response, not from a separately
	 * matched request. Nothing is sent when that request, the code or the number is null.
	 */
	public static void sendInvitationSms(Context context, InvitationResponse response) {
		if (response.getInvitationRequest() != null) {
			String invitationCode = response.getInvitationCode();
			String phoneNumber = response.getInvitationRequest().getPhoneNumber();

			if (invitationCode != null && phoneNumber != null) {
				// The SMS body is the invitation_response_sms_body template, filled first with the
				// download URL built from PATH_DOWNLOAD and then with the invitation code.
				String downloadUrl = ApiServiceBuilder.buildUrl(context, context.getString(R.string.PATH_DOWNLOAD));
				SmsSendIntentService.startSendSms(context, phoneNumber, context.getString(R.string.invitation_response_sms_body, downloadUrl, invitationCode));
			}
		}
	}

	public static void sendInvitationImages(Context context, InvitationRequest request, InvitationResponse response) {
		if (request != null && request.getPhotoUri() != null) {
			String udid = response.getUdid();
			Uri photoUri = request.getPhotoUri();

			if (udid != null && photoUri != null) {
				SendInvitationImagesIntentService.startSendImage(context, udid, photoUri);
			}
		}
	}

	/**
	 * Compares each request with the response's embedded request using equals, and returns the
	 * first match. Returns null when nothing matches or the list is empty.
	 */
	public static InvitationRequest findMatchingRequest(List<InvitationRequest> requests, InvitationResponse response) {
		InvitationRequest result = null;

		for (InvitationRequest request : requests) {
			if (request.equals(response.getInvitationRequest())) {
				result = request;
				break;
			}
		}

		return result;
	}

	/**
	 * Null, REJECTED_UNKNOWN_ERROR and any code not listed all give the unknown-error message.
	 * Matching is case-sensitive, so "rejected_invalid_email" also gives the unknown-error text.
	 */
	public static String getRejectionMessage(Context context, String rejection) {
		String message;

		if (rejection != null) {
			switch (rejection) {
				case "REJECTED_EMAIL_DUPLICATE":
					message = context.getString(R.string.invite_rejected_email_duplicate);
					break;

				case "REJECTED_INVALID_EMAIL":
					message = context.getString(R.string.invite_rejected_invalid_email);
					break;

				case "REJECTED_INVALID_PHONE_NUMBER":
					message = context.getString(R.string.invite_rejected_invalid_phone_number);
					break;

				case "REJECTED_PHONE_NUMBER_DUPLICATE":
					message = context.getString(R.string.invite_rejected_phone_number_duplicate);
					break;

				case "REJECTED_UNKNOWN_ERROR":
				default:
					message = context.getString(R.string.invite_rejected_unknown_error);
					break;
			}
		} else {
			message = context.getString(R.string.invite_rejected_unknown_error);
		}

		return message;
	}

}
