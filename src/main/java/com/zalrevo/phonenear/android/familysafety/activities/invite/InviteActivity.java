/*
 * Collects a new family member's alias, phone number, optional email and avatar. It then either
 * sends a smartphone invitation or provisions a feature phone. onCreate binds the views, the
 * avatar picker and the phone widget, sets the default phone type, and prefills the form from an
 * optional "CONTACT" parcel. The send menu item calls submit, which takes the smartphone or
 * feature-phone path depending on which type button is selected. The smartphone path sends an
 * InvitationSendRequest with this activity as listener; onSent and onError receive the outcome,
 * and success ends in returnToMain after a dialog. The feature-phone path sends a
 * FeaturePhoneProvisionRequest. On success it starts the photo upload when a photo was picked and
 * opens FeaturePhoneVerifyCodeActivity.
 */
package com.zalrevo.phonenear.android.familysafety.activities.invite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResponse;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationResult;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.datamodel.ProvisionFeaturePhone;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.requests.account.FeaturePhoneProvisionRequest;
import com.zalrevo.phonenear.android.familysafety.requests.invitation.InvitationSendRequest;
import com.zalrevo.phonenear.android.familysafety.intentservices.SendInvitationImagesIntentService;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.AvatarPicker;
import com.zalrevo.phonenear.android.familysafety.ui2.InputValidator;
import com.zalrevo.phonenear.android.familysafety.ui2.InvitationHelper;
import com.zalrevo.phonenear.android.familysafety.ui2.PhoneNumberWidget;
import com.zalrevo.phonenear.android.familysafety.ui2.PricePlanUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteActivity extends BaseActivity implements InvitationSendRequest.InvitationSendListener {

    private EditText aliasInput;
    private EditText emailInput;
    private PhoneNumberWidget phoneInput;
    private AvatarPicker avatarPicker;
    private View emailContainer;
    private View lineOrContainer;
    /**
     * The selected state of this button and of featurePhoneButton is what submit reads to choose a
     * path. selectSmartphone and selectFeaturePhone always set the two states opposite to each
     * other.
     */
    private View smartphoneButton;
    private View featurePhoneButton;
    private View phoneTypeContainer;
    /**
     * These indicator images are toggled between VISIBLE and INVISIBLE rather than GONE, so they
     * keep their space and the layout does not shift when the type changes.
     */
    private View smartphoneSelector;
    private View featurePhoneSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        this.aliasInput = (EditText) findViewById(R.id.view_invite_alias_edit_text);
        this.emailInput = (EditText) findViewById(R.id.view_invite_email_edit_text);
        this.emailContainer = findViewById(R.id.view_invite_email_container);
        this.lineOrContainer = findViewById(R.id.view_invite_line_or_container);
        this.phoneTypeContainer = findViewById(R.id.add_new_phone_type_container);
        this.smartphoneButton = findViewById(R.id.add_new_phone_smartphone_button);
        this.featurePhoneButton = findViewById(R.id.add_new_phone_featurephone_button);
        this.featurePhoneSelector = findViewById(R.id.add_new_phone_featurephone_selector_imageview);
        this.smartphoneSelector = findViewById(R.id.add_new_phone_smartphone_selector_imageview);

        smartphoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSmartphone();
            }
        });

        featurePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFeaturePhone();
            }
        });


        this.avatarPicker = new AvatarPicker(this);
        this.avatarPicker.bindImageView((ImageView) findViewById(R.id.view_invite_avatar_image_view));

        this.phoneInput = new PhoneNumberWidget(this);
        this.phoneInput.setHideIfUnsupported(false);
        this.phoneInput.bindViews(findViewById(R.id.view_invite_phone_number_container));

        // This must run after every view field above is assigned, because it touches the selectors
        // and the email containers. It always selects smartphone, so submit has a selected path
        // even when the type chooser is hidden.
        refreshPhoneTypeVisibility();
        // fillFromContact does nothing when the contact is null. Each field is filled only if the
        // contact has a value for it.
        fillFromContact(Parcels.<UIContact>unwrap(getIntent().getParcelableExtra("CONTACT")));
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .setTitleResource(R.string.invite_toolbar_title)
                .enableBackNavigation()
                .setMenuResource(R.menu.menu_activity_invite)
                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = false;
                        if (item.getItemId() == R.id.menu_invite_send) {
                            result = true;
                            submit();
                        }
                        return result;
                    }
                })
                .build();
    }

    private void fillFromContact(UIContact contact) {
        if (contact != null) {
            // Fill alias
            if (contact.getDisplayName() != null) {
                this.aliasInput.setText(contact.getDisplayName());
            }

            // Fill phone
            if (contact.getSelectedNumber() != null) {
                // Only the number is given here; the region argument is passed as null.
                this.phoneInput.setPhoneNumber(null, contact.getSelectedNumber());
            }

            // Fill email
            if (contact.getSelectedEmail() != null) {
                this.emailInput.setText(contact.getSelectedEmail());
            }

            // Fill avatar
            if (contact.getPhotoUri() != null) {
                this.avatarPicker.setPhoto(Uri.parse(contact.getPhotoUri()));
            }

        }
    }

    private void submit() {
        // Exactly one button is selected from onCreate onward. If neither were selected, the send
        // item would do nothing.
        if (smartphoneButton.isSelected()) {
            submitSmartphone();
        } else if (featurePhoneButton.isSelected()) {
            submitFeaturePhone();
        }
    }

    private void submitSmartphone() {
        InputValidator inputValidator = new InputValidator(this, true);

        String alias = this.aliasInput.getText().toString().trim();
        // The validator shows its own error when a check fails, which is why each failed branch
        // below simply returns.
        if (inputValidator.validateAlias(alias)) {
            String phoneNumberRegionCode = this.phoneInput.getRegionCode();
            String phoneNumber = this.phoneInput.getNationalNumber();
            String email = this.emailInput.getText().toString().trim();
            // With email invites enabled, at least one of phone or email is required, and each one
            // that is filled in must validate. For example, an empty phone with a valid email
            // passes, both empty shows the "missing" error, and a valid phone with a bad email
            // fails. Without the flag, the phone is mandatory and the email is not validated,
            // although it is still passed to the builder.
            if (FeatureFlags.isInvitesEmailEnabled(this)) {
                if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(email)) {
                    inputValidator.showError(R.string.invite_phone_number_email_missing);
                    return;
                } else if ((TextUtils.isEmpty(email) || inputValidator.validateEmail(email))
                        && (TextUtils.isEmpty(phoneNumber) || inputValidator.validatePhoneNumber(phoneNumberRegionCode, phoneNumber))) {
                    // OK
                } else {
                    return;
                }
            } else {
                if (!inputValidator.validatePhoneNumber(phoneNumberRegionCode, phoneNumber)) {
                    return; // failed - error message already shown
                }
            }

            // All valid - go use
            AvatarType avatarType = this.avatarPicker.getAvatarType();
            Uri avatarUri = this.avatarPicker.getPhotoUri();
            InvitationRequest invitationRequest = new InvitationRequest.Builder(this)
                    .name(alias)
                    .avatar(avatarType)
                    .photoUri(avatarUri)
                    .email(email)
                    .phoneNumber(phoneNumber)
                    .phoneNumberRegionCode(phoneNumberRegionCode)
                    .build();
            // InvitationSendRequest takes a list, but only one request is built. onSent reads only
            // the first entry of each list.
            List<InvitationRequest> list = new ArrayList<>();
            list.add(invitationRequest);
            new InvitationSendRequest(this, list, this).sendRequest(this);

            // Progress is shown after dispatch. onSent and onError each hide it.
            setProgressVisible(true);
        }
    }

    @Override
    public void onSent(final List<InvitationRequest> requests, InvitationResult response) {
        // This event is logged before the rejected list is checked, so it is recorded even when
        // the server rejected the invitation.
        AnalyticsManager.getInstance().dispatchEvent("InviteSmartphoneSuccess", false, true);

        setProgressVisible(false);

        List<InvitationResponse> accepted = response.getAccepted();
        List<InvitationResponse> rejected = response.getRejected();

        // Rejections are checked first. The early return keeps the form open so the user can
        // correct it.
        if (rejected != null && rejected.size() > 0) {
            // Show only the first rejection
            String errorMessage = InvitationHelper.getRejectionMessage(this, rejected.get(0).getReason());
            new MaterialDialog.Builder(this)
                    .content(errorMessage)
                    .positiveText(R.string.ok)
                    .show();
            return; // Do not do anything else
        }

        // If the response has neither rejected nor accepted entries, progress is hidden, nothing
        // is shown, and the screen stays open.
        if (requests != null && requests.size() > 0) {
            if (accepted != null && accepted.size() > 0) {
                InvitationHelper.sendInvitationResponse(this, requests.get(0), accepted.get(0));
                // With a free device slot, a success dialog is shown; otherwise the upgrade popup
                // appears. Dismissing either one leads to returnToMain.
                if (PricePlanUtils.hasDeviceSlotAvailable()) {
                    new MaterialDialog.Builder(this).content(R.string.invite_response_success).positiveText(R.string.ok).dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            returnToMain();
                        }
                    }).show();
                } else {
                    PricePlanUpgradePopup.show(this, R.string.upgrade_price_plan_popup_invite, PricePlanUpgradeFeature.ADD_MEMBER, true, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            returnToMain();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onError(ErrorType errorType) {
        AnalyticsManager.getInstance().trackEvent("InviteSmartphoneError");
        setProgressVisible(false);
        handleError(errorType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the picker can receive a photo chosen from another activity.
        if (this.avatarPicker != null) {
            this.avatarPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void returnToMain() {
        navigateToClearTop(MainActivity.class);
        // The activity finishes after navigating, so it does not stay underneath the main screen.
        finish();
    }

    private void refreshPhoneTypeVisibility() {
        // The flag only hides or shows the type chooser. Smartphone is selected either way.
        if (FeatureFlags.isFeaturePhonesEnabled(this)) {
            phoneTypeContainer.setVisibility(View.VISIBLE);
        } else {
            phoneTypeContainer.setVisibility(View.GONE);
        }
        selectSmartphone();
    }

    private void setEmailSectionVisible(boolean visible) {
        if (visible) {
            emailContainer.setVisibility(View.VISIBLE);
            lineOrContainer.setVisibility(View.VISIBLE);
        } else {
            emailContainer.setVisibility(View.GONE);
            lineOrContainer.setVisibility(View.GONE);
        }
    }

    /// <editor-fold desc="Phone type selection">
    private void selectSmartphone() {
        smartphoneButton.setSelected(true);
        featurePhoneButton.setSelected(false);
        featurePhoneSelector.setVisibility(View.INVISIBLE);
        smartphoneSelector.setVisibility(View.VISIBLE);

        // Show also email if enabled
        if (FeatureFlags.isInvitesEmailEnabled(this)) {
            // The email section appears only for smartphones, and only when email invites are
            // enabled. This matches the validation in submitSmartphone.
            setEmailSectionVisible(true);
        } else {
            setEmailSectionVisible(false);
        }
    }

    private void selectFeaturePhone() {
        smartphoneButton.setSelected(false);
        featurePhoneButton.setSelected(true);
        featurePhoneSelector.setVisibility(View.VISIBLE);
        smartphoneSelector.setVisibility(View.INVISIBLE);
        // The email section is hidden for feature phones because submitFeaturePhone never reads
        // the email field.
        setEmailSectionVisible(false);
    }

    private void openVerifyCode(ProvisionFeaturePhone provisionFeaturePhone, AvatarType avatarType, Uri uriPhotoForInvitation) {
        Intent intent = new Intent(this, FeaturePhoneVerifyCodeActivity.class);
        intent.putExtra("ALIAS", provisionFeaturePhone.getAlias());
        intent.putExtra("PHONE_NUMBER", provisionFeaturePhone.getPhoneNumber());
        intent.putExtra("AVATAR_TYPE", avatarType);
        // The photo URI is added only when one exists. The verify screen treats a missing extra as
        // null and falls back to the built-in avatar resource.
        if (null != uriPhotoForInvitation) {
            intent.putExtra("URI_PHOTO", uriPhotoForInvitation.toString());
        }
        startActivity(intent);
    }

    private void submitFeaturePhone() {
        InputValidator inputValidator = new InputValidator(this, true);

        String alias = this.aliasInput.getText().toString().trim();
        if (inputValidator.validateAlias(alias)) {
            String phoneNumberRegionCode = this.phoneInput.getRegionCode();
            String phoneNumber = this.phoneInput.getNationalNumber();

            if (inputValidator.validatePhoneNumber(phoneNumberRegionCode, phoneNumber)) {
                // When no avatar was picked, both values default to boy. The name string goes to
                // the provision request and the enum goes to the verify screen; for example, no
                // pick gives "boy" and AvatarType.boy.
                final String avatar =
                        (this.avatarPicker.getAvatarType() == null)
                                ? AvatarType.boy.name()
                                : this.avatarPicker.getAvatarType().name();
                final AvatarType avatarType = this.avatarPicker.getAvatarType()==null?AvatarType.boy:this.avatarPicker.getAvatarType();
                // These values are captured as final so the anonymous listener can use them after
                // the request returns.
                final Uri photoUri = this.avatarPicker.getPhotoUri();

                new FeaturePhoneProvisionRequest(this, alias, avatar, phoneNumber, phoneNumberRegionCode, new FeaturePhoneProvisionRequest.FeaturePhoneProvisionListener() {
                    @Override
                    public void onProvisionedWithData(ProvisionFeaturePhone provisionFeaturePhone) {
                        setProgressVisible(false);
                        /** Send Photo uri, create intent service ...*/
                        if (null != photoUri) {
                            // The upload starts before the verify screen opens, keyed by the UDID
                            // from the provision response.
                            sendInvitationImages(provisionFeaturePhone, photoUri);
                        }
                        openVerifyCode(provisionFeaturePhone, avatarType, photoUri);
                        AnalyticsManager.getInstance().dispatchEvent("FeaturephoneSetupSendCodeSuccess", false, true);
                    }

                    @Override
                    public void onProvisioned() {
                        setProgressVisible(false);
                        // A provision result without data is reported as the device limit being
                        // reached.
                        new MaterialDialog.Builder(InviteActivity.this).content(R.string.error_device_limit_reached).positiveText(R.string.ok).show();
                        AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupSendCodeError");
                    }

                    @Override
                    public void onConflict() {
                        setProgressVisible(false);
                        new MaterialDialog.Builder(InviteActivity.this).content(R.string.error_conflict_devices).positiveText(R.string.ok).show();
                        AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupSendCodeError");
                    }

                    @Override
                    public void onPreconditionFailed() {
                        setProgressVisible(false);
                        new MaterialDialog.Builder(InviteActivity.this).content(R.string.error_msisdn_not_valid).positiveText(R.string.ok).show();
                        AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupSendCodeError");
                    }

                    @Override
                    public void onError(ErrorType error) {
                        setProgressVisible(false);
                        handleError(error);
                        AnalyticsManager.getInstance().trackEvent("FeaturephoneSetupSendCodeError");
                    }
                }).sendRequest(this);

                // Progress is shown after dispatch, and every listener callback above hides it.
                setProgressVisible(true);
            }
        }
    }

    /**
     * Starts the intent service that uploads the custom photo of the provisioned feature phone.
     */
    private  void sendInvitationImages(ProvisionFeaturePhone provisionFeaturePhone, Uri uriPhotoForInvitation){
        SendInvitationImagesIntentService.startSendImage(this, provisionFeaturePhone.getUdid(), uriPhotoForInvitation);
    }
    /// </editor-fold>

}
