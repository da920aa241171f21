/*
 * Asks for a phone number and sends it to be registered. A phone widget is bound to the layout and
 * filled with a default number, and the continue button stays enabled while the number field has
 * text. On submit the widget's region and national number are validated, and only the national
 * number is sent in a request that reports back to this activity. Success opens the confirmation
 * screen with the number, and each failure callback shows a dialog or error and tracks the same
 * error event. Pressing back asks for confirmation before closing.
 */
package com.zalrevo.phonenear.android.familysafety.activities.registeruser;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.g.registration.MsisdnRegisterRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.InputValidator;
import com.zalrevo.phonenear.android.familysafety.ui2.PhoneNumberWidget;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

/**
 * The activity is its own listener, so the request started in submitPhoneNumber reports through
 * onSuccess, onConflict, onPreconditionFailed and onError.
 */
public class RegisterUserAskNumberActivity extends BaseActivity
        implements MsisdnRegisterRequest.MsisdnRegisterListener {

    protected PhoneNumberWidget phoneHelper;
    protected EditText phoneNumberEditText;
    protected Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_ask_number);

        AnalyticsManager.getInstance().dispatchEvent("AccountRegisterSendCodeView", true, true);

        this.phoneNumberEditText =
                (EditText) findViewById(R.id.view_phone_number_phone_number_edit_text);
        this.continueButton = (Button) findViewById(R.id.register_user_ask_number_continue_button);

        this.continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPhoneNumber();
            }
        });

        TextWatcher fieldTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateContinueButton();
            }
        };

        // The watcher is attached before the widget is set up. The explicit call at the end of
        // onCreate still sets the button state after the default number is parsed.
        this.phoneNumberEditText.addTextChangedListener(fieldTextWatcher);

        phoneHelper = new PhoneNumberWidget(this);
        phoneHelper.setHideIfUnsupported(false);
        phoneHelper.bindViews(findViewById(R.id.register_user_ask_number_phone_number_container));
        phoneHelper.parseDefaultPhoneNumber();

        updateContinueButton();
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .setLogoResource(R.drawable.logotipo_toolbar)
                .build();
    }

    protected void updateContinueButton() {
        // The length is measured after trimming, so a field holding only spaces keeps the button
        // disabled.
        String phoneNumber = this.phoneNumberEditText.getText().toString().trim();

        if (phoneNumber.length() > 0) {
            this.continueButton.setEnabled(true);
        } else {
            this.continueButton.setEnabled(false);
        }
    }

    /**
     * When the validator rejects the input, this method does nothing more and starts no request. A
     * valid result with a null national number goes to onPreconditionFailed, which shows the
     * invalid-number dialog without any request being sent.
     */
    protected void submitPhoneNumber() {
        InputValidator validator = new InputValidator(this, true);
        String phoneRegion = phoneHelper.getRegionCode();
        String phone = phoneHelper.getNationalNumber();

        if (validator.validatePhoneNumber(phoneRegion, phone)) {
            if (phone != null) {
                // Only the national number is sent. The region code is used just for validation.
                new MsisdnRegisterRequest(this, phone, this).execute(this);
                setLoading(true);
            } else {
                onPreconditionFailed();
            }
        }
    }

    @Override
    public void onSuccess(String phoneNumber) {
        setLoading(false);
        openConfirmNumber(phoneNumber);
        AnalyticsManager.getInstance().dispatchEvent("AccountRegisterSendCodeSuccess", false, true);
    }

    @Override
    public void onConflict() {
        setLoading(false);
        new MaterialDialog.Builder(this)
                .content(R.string.register_ask_number_error_duplicate_number)
                .positiveText(R.string.ok)
                .show();
        // Failures use trackEvent, while the screen view and success use dispatchEvent.
        AnalyticsManager.getInstance().trackEvent("AccountRegisterSendCodeError");
    }

    @Override
    public void onPreconditionFailed() {
        setLoading(false);
        new MaterialDialog.Builder(this)
                .content(R.string.register_ask_number_error_invalid_number)
                .positiveText(R.string.ok)
                .show();
        AnalyticsManager.getInstance().trackEvent("AccountRegisterSendCodeError");
    }

    @Override
    public void onError(ErrorType errorType) {
        setLoading(false);
        showError(errorType);
        AnalyticsManager.getInstance().trackEvent("AccountRegisterSendCodeError");
    }

    /**
     * Replaces the default back behaviour and does not call super. The activity finishes only on
     * the positive button, and cancel leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .content(R.string.register_ask_number_confirm_close)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        RegisterUserAskNumberActivity.this.finish();
                    }
                })
                .show();
    }

    // The target activity is resolved from a string resource.
    protected void openConfirmNumber(String phoneNumber) {
        Bundle bundle = new Bundle();
        // The key "phoneNumber" is the one the confirmation screen reads in its onCreate.
        bundle.putString("phoneNumber", phoneNumber);
        navigateTo(R.string.RegisterUserConfirmNumberActivity, bundle);
    }
}
