/*
 * Lets the user type the verification code sent to a feature phone's number, or ask for that code
 * again. onCreate reads the phone number, avatar type and optional photo URI from the launching
 * intent, then shows the avatar and a message naming the number. The toolbar's confirm item calls
 * confirmCode, which sends an AccountActivationRequest for the stored number and the typed code.
 * The resend link calls resendCode, which sends a ConfirmationRequest for the same number. Each
 * callback hides the progress indicator, then shows a toast, dialog or upgrade popup and logs an
 * analytics event; a successful activation finishes the activity.
 */
package com.zalrevo.phonenear.android.familysafety.activities.invite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.requests.account.AccountActivationRequest;
import com.zalrevo.phonenear.android.familysafety.requests.account.ConfirmationRequest;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

public class FeaturePhoneVerifyCodeActivity extends BaseActivity {

    /**
     * Read once from the "PHONE_NUMBER" extra in onCreate. Both resendCode and confirmCode send it
     * unchanged, so it stays null if the launching intent did not supply it.
     */
    private String phoneNumber;
    private EditText codeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.getInstance().dispatchEvent("FeaturephoneSetupConfirmCodeView", true, true);

        setContentView(R.layout.activity_feature_phone_verify_code);

        TextView phoneNumberText = (TextView) findViewById(R.id.txtMessageSent);
        codeInput = (EditText) findViewById(R.id.txtVerificationCode);
        TextView resendCode = (TextView) findViewById(R.id.resend);
        ImageView avatarImage = (ImageView) findViewById(R.id.view_invite_avatar_image_view);

        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        Intent intent = getIntent();

        // InviteActivity.openVerifyCode puts this extra together with "ALIAS", "AVATAR_TYPE" and,
        // when a photo was picked, "URI_PHOTO". "ALIAS" is never read here.
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");

        AvatarType avatarType = (AvatarType) intent.getSerializableExtra("AVATAR_TYPE");
        String photoUri = intent.getStringExtra("URI_PHOTO");

        // The custom photo is used only when there is no built-in avatar icon
        int avatarResId = DeviceViewUtils.getAvatarIcon(avatarType, true);
        // The photo URI is absent when the inviter picked no photo. In that case a null photoUri
        // falls through to loading the resource id.
        if (avatarResId == 0 && null!=photoUri) {
            Glide.with(FeaturePhoneVerifyCodeActivity.this).load(Uri.parse(photoUri)).asBitmap().into(avatarImage);
        } else {
            Glide.with(FeaturePhoneVerifyCodeActivity.this).load(avatarResId).asBitmap().into(avatarImage);
        }

        // The raw number is passed as the format argument of the "message sent" string.
        phoneNumberText.setText(getString(R.string.family_add_featurephone_message_sent, phoneNumber));
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .setTitleResource(R.string.family_add_featurephone_title)
                .enableBackNavigation()
                .setMenuResource(R.menu.menu_fragment_confirm_phone)
                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = false;
                        // Only the confirm item is consumed. Returning false for any other item
                        // leaves it to be handled elsewhere.
                        if (item.getItemId() == R.id.menu_add_featurephone_confirm_code_ok) {
                            result = true;
                            confirmCode();
                        }
                        return result;
                    }
                })
                .build();
    }


    private void resendCode() {
        // The progress indicator is shown before the request is sent, and every listener callback
        // below hides it again.
        setProgressVisible(true);
        new ConfirmationRequest(this, phoneNumber, new ConfirmationRequest.ConfirmationListener() {
            @Override
            public void onConfirmed() {
                setProgressVisible(false);
                Toast.makeText(FeaturePhoneVerifyCodeActivity.this, R.string.family_add_featurephone_code_resend_success, Toast.LENGTH_LONG).show();
                AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupConfirmCodeResendSuccess");
            }

            @Override
            public void onConflict() {
                setProgressVisible(false);
                // A conflict gets its own dialog instead of going through handleError.
                new MaterialDialog.Builder(FeaturePhoneVerifyCodeActivity.this).content(R.string.error_conflict_devices).positiveText(R.string.ok).show();
                AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupConfirmCodeResendError");
            }

            @Override
            public void onError(ErrorType error) {
                setProgressVisible(false);
                handleError(error);
                AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupConfirmCodeResendError");
            }
        }).sendRequest(this);
    }

    private void confirmCode() {
        // The input is trimmed, so a code made only of spaces counts as empty; for example, "
        // 1234 " is sent as "1234".
        String code = this.codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            new MaterialDialog.Builder(this).content(R.string.family_add_featurephone_code_empty).show();
        } else {
            // The keyboard is hidden before the progress indicator and any result dialog appear.
            KeyboardUtils.hideKeyboard(FeaturePhoneVerifyCodeActivity.this);

            setProgressVisible(true);
            new AccountActivationRequest(FeaturePhoneVerifyCodeActivity.this, phoneNumber, code,
                    new AccountActivationRequest.AccountActivationListener() {
                        @Override
                        public void onActivated() {
                            setProgressVisible(false);
                            AnalyticsManager.getInstance().dispatchEvent("FeaturephoneSetupConfirmCodeSuccess", false, true);
                            // Finishing returns to the screen underneath. When this screen was
                            // opened from the invite form, that form is still on the back stack.
                            finish();
                        }

                        @Override
                        public void onForbidden() {
                            setProgressVisible(false);
                            new MaterialDialog.Builder(FeaturePhoneVerifyCodeActivity.this).content(R.string.error_invalid_verification_code).positiveText(R.string.ok).show();
                            AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupConfirmCodeError");
                        }

                        @Override
                        public void onCodeExpired() {
                            setProgressVisible(false);
                            // An expired code is answered with the price-plan upgrade popup and
                            // logged as a feature-locked event, not with the invalid-code dialog.
                            PricePlanUpgradePopup.show(FeaturePhoneVerifyCodeActivity.this, R.string.upgrade_price_plan_popup_add_feature_phone, null);
                            AnalyticsManager.getInstance().dispatchEvent("FeaturephoneSetupConfirmCodeErrorFeatureLocked", false, true);
                        }

                        @Override
                        public void onConflict() {
                            setProgressVisible(false);
                            new MaterialDialog.Builder(FeaturePhoneVerifyCodeActivity.this).content(R.string.error_conflict_devices).positiveText(R.string.ok).show();
                            AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupConfirmCodeError");
                        }

                        @Override
                        public void onError(ErrorType error) {
                            setProgressVisible(false);
                            AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupConfirmCodeError");
                            handleError(error);
                        }
                    }).sendRequest(FeaturePhoneVerifyCodeActivity.this);
        }
    }

}
