/*
 * Runs the entry screen. A valid session goes straight to main without building the layout.
 * Otherwise, analytics are sent, the layout is built and its widgets are animated in. Depending on
 * a feature flag, continue either opens the login screen directly or sends the typed username
 * through StopSharingRequest. That request's three listener callbacks each clear loading and pick
 * the next screen: login with the username, user registration or a notice dialog, or an error
 * display. The code button opens invite code confirmation in either mode.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.InviteConfirmCodeActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.requests.StopSharingRequest;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.KeyboardUtils;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;
import timber.log.Timber;

public class WelcomeActivity extends BaseActivity implements StopSharingRequest.StopSharingListener {

    private EditText usernameEditText;
    private Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a valid session, setContentView and setupViews never run, so the view fields stay
        // null for this instance.
        if (SessionManager.getInstance().isSessionValid()) {
            goToMain();
        } else {
            setContentView(getLayoutResId());

            AnalyticsManager.getInstance().dispatchEvent("AppStart", false, true);
            AnalyticsManager.getInstance().dispatchEvent("WelcomeView", true, false);

            setupViews();
        }

    }

    /**
     * Layout and view setup are protected hooks. A subclass that swaps the layout must still
     * provide every view id that setupViews looks up.
     */
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    protected void setupViews() {
        usernameEditText = (EditText) findViewById(R.id.welcome_username_edit_text);
        continueButton = (Button) findViewById(R.id.welcome_continue_button);
        Button codeButton = (Button) findViewById(R.id.welcome_code_button);
        TextView titleText = (TextView) findViewById(R.id.welcome_title_text_view);
        TextView bottomText = (TextView) findViewById(R.id.welcome_bottom_text);
        ImageView logoImage = (ImageView) findViewById(R.id.welcome_logo);
        ImageView girlImage = (ImageView) findViewById(R.id.welcome_girl_image_view);
        ImageView backgroundImage = (ImageView) findViewById(R.id.welcome_background_image_view);

        // In the flagged mode the username field is hidden and continue opens login without a
        // username. updateContinueButton is not called in that branch, so the button keeps its
        // layout state.
        if (FeatureFlags.isLoginSsoEnabled(this)) {
            usernameEditText.setVisibility(View.GONE);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToLogin();
                }
            });
        } else {
            usernameEditText.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitUsername();
                }
            });

            usernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action is consumed. Other editor actions return false and get
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitUsername();
                        handled = true;
                    }
                    return handled;
                }
            });

            usernameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateContinueButton();
                }
            });

            // Sets the button state once at startup, because the watcher fires only on later
            // edits.
            updateContinueButton();

        }

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInviteConfirmCode();
            }
        });

        // The logo, title, field, both buttons and bottom text fade in together over 2500 ms. The
        // hidden username field is animated too, which has no visible effect.
        AnimatorSet logoAnimator = new AnimatorSet();
        logoAnimator.playTogether(ObjectAnimator.ofFloat(logoImage, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(titleText, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(usernameEditText, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(continueButton, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(codeButton, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(bottomText, "alpha", 0f, 1f));
        logoAnimator.setDuration(2500).start();


        AnimatorSet imageAnimator = new AnimatorSet();
        // Both images shrink from 115% to normal size over 3500 ms, so this outlasts the fade.
        imageAnimator.playTogether(ObjectAnimator.ofFloat(girlImage, "scaleX", 1.15f, 1f),
                ObjectAnimator.ofFloat(girlImage, "scaleY", 1.15f, 1f),
                ObjectAnimator.ofFloat(backgroundImage, "scaleX", 1.15f, 1f),
                ObjectAnimator.ofFloat(backgroundImage, "scaleY", 1.15f, 1f));
        imageAnimator.setDuration(3500).start();
    }

    @Override
    public void setupToolbar() {
    }

    protected void goToRegisterUser(String username) {
        Bundle params = new Bundle();
        params.putString("username", username);
        startActivityById(R.string.RegisterUserActivity, params);
    }

    protected void goToLoginWithUsername(String username) {
        Bundle params = new Bundle();
        params.putString("username", username);
        startActivityById(R.string.LoginActivity, params);
    }

    protected void goToLogin() {
        startActivityById(R.string.LoginActivity);
    }

    protected void openInviteConfirmCode() {
        startActivity(new Intent(this, InviteConfirmCodeActivity.class));
    }

    protected void goToMain() {
        navigateTo(MainActivity.class);
        finish();
    }

    /**
     * Passes the trimmed username to the request, with this activity as both context and listener.
     * The loading state set here is cleared by whichever callback answers.
     */
    protected void submitUsername() {
        KeyboardUtils.hideKeyboard(this);

        String username = usernameEditText.getText().toString().trim();
        StopSharingRequest request = new StopSharingRequest(this, username, this);
        request.execute(this);
        setLoading(true);
    }

    protected void updateContinueButton() {
        if (usernameEditText.getText().toString().trim().isEmpty()) {
            continueButton.setEnabled(false);
        } else {
            continueButton.setEnabled(true);
        }
    }

    @Override
    public void onStopped(String username) {
        // This callback logs the username as registered and continues to login with it already
        // filled in.
        Timber.i("username %s is registered", username);
        AnalyticsManager.getInstance().trackEvent("WelcomeContinueSuccess");
        setLoading(false);
        goToLoginWithUsername(username);
    }

    @Override
    public void onAlreadyStopped(String username) {
        // If user registration is enabled, the username goes to that screen. Otherwise only a
        // dialog says the name is not registered, and the user stays here.
        Timber.i("username %s is NOT registered", username);
        AnalyticsManager.getInstance().trackEvent("WelcomeContinueError");
        setLoading(false);
        if (FeatureFlags.isRegisterUserEnabled(this)) {
            goToRegisterUser(username);
        } else {
            new MaterialDialog.Builder(this)
                    .content(R.string.welcome_username_not_registered)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    @Override
    public void onError(ErrorType error) {
        // Loading is cleared first, so the screen is usable again behind the error display.
        setLoading(false);
        showError(error);
    }
}
