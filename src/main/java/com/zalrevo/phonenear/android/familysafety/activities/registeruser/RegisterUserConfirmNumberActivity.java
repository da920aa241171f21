/*
 * Confirms a phone number with a code. The number arrives as the "phoneNumber" intent extra and is
 * kept in a field. Continue sends the trimmed code in one request, and resend sends a delete
 * request for the stored number. Both requests report back to this activity. A code success opens
 * device registration and clears the task above it. A resend success only shows a toast, and
 * failures show dialogs and track an error event.
 */
package com.zalrevo.phonenear.android.familysafety.activities.registeruser;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.RegisterDeviceActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.g.registration.MsisdnCodeRequest;
import com.zalrevo.phonenear.android.familysafety.g.registration.MsisdnDeleteRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

/**
 * Implements both listeners, so the two onSuccess overloads separate the outcomes: the one with a
 * String argument moves on, and the one with no arguments confirms the resend.
 */
public class RegisterUserConfirmNumberActivity extends BaseActivity
        implements MsisdnCodeRequest.MsisdnCodeListener, MsisdnDeleteRequest.MsisdnDeleteListener {

    protected EditText codeEditText;
    protected Button continueButton;
    protected Button resendButton;

    protected String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_confirm_number);
        AnalyticsManager.getInstance().dispatchEvent("AccountRegisterConfirmCodeView", true, true);

        // If the extra is absent this field is null, and resendCode passes it on as is.
        this.phoneNumber = getIntent().getStringExtra("phoneNumber");

        this.codeEditText =
                (EditText) findViewById(R.id.register_user_confirm_number_code_edit_text);
        this.continueButton =
                (Button) findViewById(R.id.register_user_confirm_number_continue_button);
        this.resendButton = (Button) findViewById(R.id.register_user_confirm_number_resend_button);

        this.continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitConfirmationCode();
            }
        });

        this.resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendCode();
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

        this.codeEditText.addTextChangedListener(fieldTextWatcher);

        updateContinueButton();
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .setLogoResource(R.drawable.logotipo_toolbar)
                .enableBackNavigation()
                .build();
    }

    protected void resendCode() {
        // Resending sends a delete request for the stored number. No code is sent here, and the
        // outcome arrives through the listener methods.
        new MsisdnDeleteRequest(this, this.phoneNumber, this).execute(this);
        setLoading(true);
    }

    protected void submitConfirmationCode() {
        String code = this.codeEditText.getText().toString().trim();
        // Only the trimmed code is sent. The stored phone number is not part of this request.
        new MsisdnCodeRequest(this, code, this).execute(this);
        setLoading(true);
    }

    protected void updateContinueButton() {
        String code = this.codeEditText.getText().toString().trim();

        // After trimming, a code of only spaces counts as empty and keeps continue disabled.
        if (code.isEmpty()) {
            this.continueButton.setEnabled(false);
        } else {
            this.continueButton.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(String phoneNumber) {
        setLoading(false);
        openRegisterDevice();
        AnalyticsManager.getInstance().dispatchEvent("AccountRegisterConfirmCodeSuccess", false, true);
    }

    @Override
    public void onConflict() {
        setLoading(false);
        new MaterialDialog.Builder(this)
                .content(R.string.register_confirm_number_error_duplicate_number)
                .positiveText(R.string.ok)
                .show();
        AnalyticsManager.getInstance().trackEvent("AccountRegisterConfirmCodeError");
    }

    /**
     * A forbidden response is shown to the user as an invalid confirmation code.
     */
    @Override
    public void onForbidden() {
        setLoading(false);
        new MaterialDialog.Builder(this)
                .content(R.string.register_confirm_number_error_invalid_confirmation_code)
                .positiveText(R.string.ok)
                .show();
        AnalyticsManager.getInstance().trackEvent("AccountRegisterConfirmCodeError");
    }

    @Override
    public void onSuccess() {
        setLoading(false);

        Toast.makeText(this, R.string.register_confirm_number_resent_sms_success, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onError(ErrorType errorType) {
        setLoading(false);
        showError(errorType);
        // The same confirm-code error event is tracked for every error routed here.
        AnalyticsManager.getInstance().trackEvent("AccountRegisterConfirmCodeError");
    }

    protected void openRegisterDevice() {
        // The task above the target is cleared, and finishing removes this screen as well.
        navigateToClearTop(RegisterDeviceActivity.class);
        finish();
    }
}
