/*
 * Runs the account registration screen. It collects a name, a username and a password. Feature
 * flags decide whether the username is an email or a phone number, and whether the password field
 * is shown. The fields are prefilled from an intent extra and from a profile loaded
 * asynchronously. A shared text watcher keeps the continue button enabled only while the required
 * fields are non-empty. On submit the input is validated, a registration request is started with
 * this activity as its listener, and the result callbacks either show a dialog or move on to a
 * screen chosen by further flags.
 */
package com.zalrevo.phonenear.android.familysafety.activities.registeruser;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.RegisterDeviceActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.InviteConfirmCodeActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.g.registration.UserRegistrationRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.InputValidator;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.LegalLinks;
import com.zalrevo.phonenear.android.familysafety.ui2.PhoneNumberWidget;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;
import com.zalrevo.phonenear.android.familysafety.util.UserProfileLoader;

import rx.functions.Action1;

/**
 * The activity is its own registration listener, so results of the request started in
 * submitRegistration come back through onSuccess, onConflict, onPreconditionFailed and onError.
 */
public class RegisterUserActivity extends BaseActivity
        implements UserRegistrationRequest.UserRegistrationListener {

    private Button codeButton;
    private Button continueButton;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText phoneNumberEditText;

    /**
     * Bound to the phone number container in onCreate. It supplies the region code and national
     * number used by isValidPhone, and the country code used to build the phone username.
     */
    protected PhoneNumberWidget phoneHelper;
    /**
     * These three containers are hidden by populateProfile according to the feature flags. Their
     * child views stay in the layout and keep their listeners.
     */
    private View passwordContainer;
    private View emailContainer;
    private View phoneNumberContainer;

    /**
     * Matches the whole string against the platform email pattern, so a partial match fails.
     * Callers pass trimmed text from the email field.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Validates the values parsed by the phone widget rather than the raw edit text, using a fresh
     * validator on each call.
     */
    public boolean isValidPhone() {
        InputValidator validator = new InputValidator(this, true);
        return validator.validatePhoneNumber(phoneHelper.getRegionCode(),
                phoneHelper.getNationalNumber());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        AnalyticsManager.getInstance().dispatchEvent("AccountRegisterView", true, true);

        LegalLinks.setLegalText(this, (TextView) findViewById(R.id.register_user_terms_policy),
                R.string.register_user_terms_conditions);

        this.codeButton = (Button) findViewById(R.id.register_user_code_button);
        this.continueButton = (Button) findViewById(R.id.register_user_continue_button);

        this.nameEditText = (EditText) findViewById(R.id.register_user_name_edit_text);
        this.passwordEditText = (EditText) findViewById(R.id.register_user_password_edit_text);
        this.emailEditText = (EditText) findViewById(R.id.register_user_email_edit_text);
        this.phoneNumberEditText =
                (EditText) findViewById(R.id.view_phone_number_phone_number_edit_text);

        this.passwordContainer = findViewById(R.id.register_user_password_container);
        this.emailContainer = findViewById(R.id.register_user_email_container);
        this.phoneNumberContainer = findViewById(R.id.register_user_phone_number_container);

        phoneHelper = new PhoneNumberWidget(this);
        phoneHelper.setHideIfUnsupported(false);
        phoneHelper.bindViews(findViewById(R.id.register_user_phone_number_container));

        this.codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteCode();
            }
        });

        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        // One watcher is shared by all four fields, so an edit in any of them recomputes the
        // button state.
        TextWatcher fieldsListener = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateContinueButton();
            }
        };

        this.nameEditText.addTextChangedListener(fieldsListener);
        this.emailEditText.addTextChangedListener(fieldsListener);
        this.passwordEditText.addTextChangedListener(fieldsListener);
        // This is the edit text inside the phone container. It is watched even when the container
        // is hidden, but only phone mode reads it in updateContinueButton.
        this.phoneNumberEditText.addTextChangedListener(fieldsListener);

        // Sets the initial state, so the button starts disabled while the fields are empty.
        updateContinueButton();

        // Runs after the listeners are attached, so the text that populateProfile sets fires the
        // watcher and refreshes the button.
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // The raw Action1 delivers the profile as Object, so it is cast before use. No error
        // action is supplied here.
        UserProfileLoader.loadProfile(this).subscribe(new Action1() {
            @Override
            public void call(Object userProfile) {
                onProfileLoaded((UserProfileLoader.UserProfile) userProfile);
            }

            public void onProfileLoaded(UserProfileLoader.UserProfile userProfile) {
                populateProfile(userProfile);
            }
        });
    }

    private void populateProfile(UserProfileLoader.UserProfile profile) {
        // A username passed in the intent takes precedence over the profile's email.
        String username = getIntent().getStringExtra("username");

        if (!FeatureFlags.isRegisterUserPasswordEnabled(this)) {
            passwordContainer.setVisibility(View.GONE);
        }

        if (FeatureFlags.isRegisterUserPhoneNumberEnabled(this)) {
            emailContainer.setVisibility(View.GONE);

            // In phone mode the extra is handed to the widget with a null first argument. The
            // profile email is not used.
            if (username != null) {
                this.phoneHelper.setPhoneNumber(null, username);
            }
        } else {
            phoneNumberContainer.setVisibility(View.GONE);

            String email = profile.getEmail();
            // In email mode the profile email is the fallback. If both are null, the email field
            // is left untouched.
            if (username == null) {
                username = email;
            }
            if (username != null) {
                this.emailEditText.setText(username);
            }
        }

        String name = profile.getName();
        if (name != null) {
            // For example, the name "Ana Maria Lopez" yields "Lopez", which is then formatted into
            // the family name string.
            String lastWord = extractLastWord(name);
            if (lastWord == null) lastWord = name;

            String familyName = getString(R.string.register_user_family_name, lastWord);
            this.nameEditText.setText(familyName);
        }
    }

    /**
     * Hides the keyboard and checks the username for the active mode, then checks the password.
     * Each failed check shows a dialog and stops. Only when all checks pass is the request started
     * and the loading state shown, and the outcome arrives later through the listener methods.
     */
    protected void submitRegistration() {
        KeyboardUtils.hideKeyboard(this);

        String fullName = this.nameEditText.getText().toString().trim();
        String password = this.passwordEditText.getText().toString().trim();
        String username;

        if (FeatureFlags.isRegisterUserPhoneNumberEnabled(this)) {
            if (!isValidPhone()) {
                new MaterialDialog.Builder(this)
                        .content(R.string.register_user_invalid_phone_number_format)
                        .positiveText(R.string.ok)
                        .show();
                return;
            }
            // The phone username comes from the widget's country code followed by its national
            // number, not from the edit text.
            username =
                    phoneHelper.getCountryCode() + phoneHelper.getNationalNumber();
        } else {
            username = this.emailEditText.getText().toString().trim();
            if (!isValidEmail(username)) {
                new MaterialDialog.Builder(this)
                        .content(R.string.register_user_invalid_email_format)
                        .positiveText(R.string.ok)
                        .show();
                return;
            }
        }

        // The length is checked after trimming, so "  abcde " counts as 5 characters and is
        // rejected. With the password flag off, the trimmed text is sent whatever its length,
        // including empty.
        if (FeatureFlags.isRegisterUserPasswordEnabled(this) && password.length() < 6) {
            new MaterialDialog.Builder(this)
                    .content(R.string.register_user_short_password, new Object[]{6})
                    .positiveText(R.string.ok)
                    .show();
        } else {
            // The activity is passed as both the context and the listener.
            new UserRegistrationRequest(this, fullName, username, password, this).execute(this);
            setLoading(true);
        }
    }

    /**
     * Checks only for emptiness after trimming. Email, phone and password formats are checked only
     * on submit.
     */
    protected void updateContinueButton() {
        String username;

        if (FeatureFlags.isRegisterUserPhoneNumberEnabled(this)) {
            username = this.phoneNumberEditText.getText().toString().trim();
        } else {
            username = this.emailEditText.getText().toString().trim();
        }

        String name = this.nameEditText.getText().toString().trim();
        String password = this.passwordEditText.getText().toString().trim();

        if (name.isEmpty() || username.isEmpty()) {
            this.continueButton.setEnabled(false);
        } else if (password.isEmpty() && FeatureFlags.isRegisterUserPasswordEnabled(this)) {
            this.continueButton.setEnabled(false);
        } else {
            this.continueButton.setEnabled(true);
        }
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .setTitleResource(R.string.register_user_toolbar_title)
                .enableBackNavigation()
                .build();
    }

    /**
     * The account id and token are not used here. Only the name, username and password are carried
     * to the next step.
     */
    @Override
    public void onSuccess(String fullName, String username, String password, String accountId,
                          String token) {
        setLoading(false);
        navigateAfterRegister(fullName, username, password);
    }

    @Override
    public void onConflict() {
        setLoading(false);
        new MaterialDialog.Builder(this)
                .content(R.string.register_user_error_conflict)
                .positiveText(R.string.ok)
                .show();
    }

    @Override
    public void onPreconditionFailed() {
        setLoading(false);
        new MaterialDialog.Builder(this)
                .content(R.string.register_user_error_invalid_number)
                .positiveText(R.string.ok)
                .show();
    }

    @Override
    public void onError(ErrorType errorType) {
        setLoading(false);
        showError(errorType);
    }

    protected void navigateAfterRegister(String fullName, String username, String password) {
        setLoading(false);
        // The phone validation flag is checked before the phone number flag, so when both are on,
        // the ask-number screen wins.
        if (FeatureFlags.isRegisterUserPhoneValidationEnabled(this)) {
            openAskNumber(fullName, username, password);
        } else if (FeatureFlags.isRegisterUserPhoneNumberEnabled(this)) {
            openConfirmNumber(username);
        } else {
            navigateToClearTop(RegisterDeviceActivity.class);
        }
        // Finishing after starting the next screen removes the registration form from the back
        // stack.
        finish();
    }

    protected void openInviteCode() {
        startActivity(new Intent(this, InviteConfirmCodeActivity.class));
    }

    // Returns the text after the last space, or the whole name if nothing follows it.
    private String extractLastWord(String name) {
        // For "Ana Lopez", lastIndexOf returns 3 and the result is "Lopez". With no space it
        // returns -1, so the substring starts at 0 and is the whole name. A trailing space, as in
        // "Ana ", gives an empty string, so the whole name is returned.
        String lastWord = name.substring(name.lastIndexOf(" ") + 1);
        return lastWord.length() > 0 ? lastWord : name;
    }

    // The target activity is resolved from a string resource.
    private void openConfirmNumber(String phoneNumber) {
        Bundle bundle = new Bundle();
        // The number is stored under the key "username".
        bundle.putString("username", phoneNumber);
        navigateTo(R.string.RegisterUserConfirmNumberActivity, bundle);
    }

    /**
     * Forwards the name, username and password to the ask-number screen under the keys "name",
     * "username" and "password".
     */
    private void openAskNumber(String fullName, String phoneNumber, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("name", fullName);
        bundle.putString("username", phoneNumber);
        bundle.putString("password", password);
        navigateTo(R.string.RegisterUserAskNumberActivity, bundle);
    }
}
