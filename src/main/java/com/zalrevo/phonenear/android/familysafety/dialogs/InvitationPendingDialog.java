/*
 * Shows a popup for a device whose invitation is still pending: the confirmation code, if there is
 * one, plus buttons to act on the invitation. For a feature phone the main button opens a
 * code-verification screen; on other platforms it asks for the invitation to be resent. Every
 * button dismisses the popup first. If a resend fails, the popup is shown again after a short
 * delay so the user can retry.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.invite.FeaturePhoneVerifyCodeActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DevicePlatform;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResponse;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.invitation.InvitationResendRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceOptionsDialog;
import com.zalrevo.phonenear.android.familysafety.ui2.InvitationHelper;

public class InvitationPendingDialog {

    public static void showInvitationPending(final Context context, final DeviceInfo deviceInfo) {

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_invitation_pending_popup, false)
                .build();

        Button resendCodeButton = dialog.getCustomView().findViewById(R.id.invitation_code_resend_button);
        Button removeInvitationButton = dialog.getCustomView().findViewById(R.id.invitation_code_remove_button);
        Button closeButton = dialog.getCustomView().findViewById(R.id.invitation_code_close_button);


        final TextView codeText = dialog.getCustomView().findViewById(R.id.invitation_pending_code);
        TextView titleText = dialog.getCustomView().findViewById(R.id.invitation_pending_title);
        View codeContainer = dialog.getCustomView().findViewById(R.id.invitation_code_code_container);

        // An empty or null code hides the whole code container rather than leaving a blank field.
        String code = deviceInfo.getConfirmationCode();
        if (TextUtils.isEmpty(code)) {
            codeContainer.setVisibility(View.GONE);
        } else {
            codeText.setText(code);
        }

        // Feature phones get their own title and button text, and the same button verifies a code
        // instead of resending one.
        if (DevicePlatform.FeaturePhone.equals(deviceInfo.getDevicePlatform())) {

            titleText.setText(R.string.invitation_popup_feature_phone_title);
            resendCodeButton.setText(R.string.invitation_popup_feature_phone_verify_code);

            resendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    Intent verifyCodeIntent = new Intent(context, FeaturePhoneVerifyCodeActivity.class);
                    // The extra keys "ALIAS", "PHONE_NUMBER" and "AVATAR_TYPE" have to match what
                    // the verify screen reads.
                    verifyCodeIntent.putExtra("ALIAS", deviceInfo.getInfo().getAlias());
                    // The alias and phone number come from the nested info object, while the
                    // avatar comes from deviceInfo itself.
                    verifyCodeIntent.putExtra("PHONE_NUMBER", deviceInfo.getInfo().getPhoneNumber());
                    verifyCodeIntent.putExtra("AVATAR_TYPE", deviceInfo.getAvatar());
                    context.startActivity(verifyCodeIntent);
                }
            });


        } else {
            resendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    resendCode(context, deviceInfo);
                }
            });
        }

        // Nothing is removed here; this only hands over to the device options dialog for the same
        // device.
        removeInvitationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DeviceOptionsDialog.show(context, deviceInfo);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends a resend request keyed by the device's udid; the outcome arrives through one of the
     * two listener methods below.
     */
    private static void resendCode(final Context context, final DeviceInfo deviceInfo) {
        InvitationResendRequest request = new InvitationResendRequest(context, deviceInfo.getUdid(), new InvitationResendRequest.InvitationResendListener() {
            @Override
            public void onResent(final InvitationResponse response) {
                AnalyticsManager.getInstance().trackEvent("AccountRegisterConfirmCodeResendSuccess");
                // The response goes to the SMS fallback helper before the success toast appears.
                InvitationHelper.sendInvitationSmsFallback(context, response);
                Toast.makeText(context, R.string.invitation_popup_resend_success, Toast.LENGTH_LONG).show();
                // A successful resend also asks the account data manager to refresh.
                AccountDataManager.getInstance().requestRefresh();
            }

            @Override
            public void onError(ErrorType errorType) {
                AnalyticsManager.getInstance().trackEvent("AccountRegisterConfirmCodeResendError");
                Toast.makeText(context, R.string.invitation_popup_resend_error, Toast.LENGTH_LONG).show();
                // The popup was dismissed before the request was sent, so on error a fresh one is
                // built and shown 50 ms later with the same deviceInfo. The Handler is bound to
                // the looper of the thread that runs this callback.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInvitationPending(context, deviceInfo);
                    }
                }, 50 );
            }
        });
        request.sendRequest(null);
    }
}
