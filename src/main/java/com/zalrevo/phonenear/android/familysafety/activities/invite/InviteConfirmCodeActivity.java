/*
 * Accepts an invitation code, logs in with it through LoginIntentService, and then registers or
 * updates this device. The services report back through EventBus events, which this activity
 * receives on the main thread between onStart and onStop. The confirm button is enabled only while
 * the trimmed input is non-empty. The button and the keyboard's done action both call submitCode.
 * A DeviceCheckEvent either restarts registration for an already known device or hands off to
 * RegisterDeviceActivity. A "REGISTER_DEVICE" status opens the main screen, and login or
 * registration errors are shown in dialogs.
 */
package com.zalrevo.phonenear.android.familysafety.activities.invite;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.RegisterDeviceActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.intentservices.RegisterIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.authentication.LoginIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.LegalLinks;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

public class InviteConfirmCodeActivity extends BaseActivity {

    private Button confirmButton;
    private EditText codeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_confirm_code);
        AnalyticsManager.getInstance().dispatchEvent("InvitationCodeView", true, true);
        this.confirmButton = (Button) findViewById(R.id.invitation_code_validation_button);
        this.codeInput = (EditText) findViewById(R.id.invitation_code_validation_edit_text);

        LegalLinks.setLegalText(this, (TextView) findViewById(R.id.invitation_code_terms_policy), R.string.register_user_terms_conditions);

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is re-evaluated after every edit, so it follows the trimmed
                // text as the user types.
                updateConfirmButton();
            }
        });
        this.codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the IME done action submits; any other editor action is left unhandled by
                // returning false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    result = true;
                    submitCode();
                }
                return result;
            }
        });

        // Sets the initial state: the button starts disabled while the field is empty.
        updateConfirmButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is limited to the started state, so events posted while the activity is
        // stopped are not handled by it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .setTitleResource(R.string.invitation_code_validation_toolbar_title)
                .enableBackNavigation()
                .build();
    }

    /// <editor-fold desc="Code submission">
    protected void updateConfirmButton() {
        if (this.codeInput.getText().toString().trim().isEmpty()) {
            this.confirmButton.setEnabled(false);
        } else {
            this.confirmButton.setEnabled(true);
        }
    }

    protected void submitCode() {
        KeyboardUtils.hideKeyboard(this);

        // Progress stays visible until one of the event handlers below hides it.
        setProgressVisible(true);
        // The code is trimmed the same way updateConfirmButton checks it.
        LoginIntentService.startInvitationLogin(this, this.codeInput.getText().toString().trim());
    }
    /// </editor-fold>

    /// <editor-fold desc="Return to main">
    protected void returnToMain() {
        navigateToClearTop(MainActivity.class);
        finish();
    }
    /// </editor-fold>

    protected void openRegisterDevice() {
        startActivity(new Intent(this, RegisterDeviceActivity.class));
        finish();
    }

    /// <editor-fold desc="Event handling">
    public void onEventMainThread(DeviceCheckEvent event) {
        // Register device event
        DeviceInfo device = AccountDataManager.getInstance().getCurrentDevice();
        if (device != null) {
            // For an already known device, progress is left on. The screen waits for the
            // TextStatusResult or ErrorResult that the registration produces.
            Timber.i("device is already registered - update device settings");
            // Already registered - update settings immediately
            RegisterIntentService.startRegistration(InviteConfirmCodeActivity.this, device);
        } else {
            Timber.i("device is not registered - goto register device screen");
            // Not registered - go register
            setProgressVisible(false);
            // openRegisterDevice finishes this activity, so the device registration screen
            // replaces it.
            openRegisterDevice();
        }
    }

    public void onEventMainThread(TextStatusResult result) {
        // Only the "REGISTER_DEVICE" status is acted on; any other status text is ignored.
        if ("REGISTER_DEVICE".equals(result.text)) {
            AnalyticsManager.getInstance().dispatchEvent("InvitationCodeSuccess", false, true);
            setProgressVisible(false);
            returnToMain();
            finish();
        }
    }

    public void onEventMainThread(ErrorResult errorResult) {
        // Errors from both the login step and the registration step end up here. Errors tagged
        // with any other operation are ignored.
        if ("LOGIN".equals(errorResult.message) || "REGISTER_DEVICE".equals(errorResult.message)) {
            AnalyticsManager.getInstance().trackEvent("InvitationCodeError");
            setProgressVisible(false);
            // FORBIDDEN shows the wrong-code dialog and SUBSCRIPTION_FEATURE_NOT_ALLOWED shows the
            // maximum-devices dialog. Every other error type goes to handleError.
            if (ErrorType.FORBIDDEN.equals(errorResult.error)) {
                new MaterialDialog.Builder(this)
                        .content(R.string.invitation_code_validation_wrong_code)
                        .positiveText(R.string.ok)
                        .show();
            } else if (ErrorType.SUBSCRIPTION_FEATURE_NOT_ALLOWED.equals(errorResult.error)) {
                new MaterialDialog.Builder(this)
                        .content(R.string.invitation_code_validation_max_devices)
                        .positiveText(R.string.ok)
                        .show();
            } else {
                handleError(errorResult.error);
            }
        }
    }
    /// </editor-fold>

}
