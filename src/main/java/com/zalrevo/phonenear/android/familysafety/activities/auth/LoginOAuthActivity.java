/*
 * Runs an OAuth sign-in inside a WebView. onCreate clears and configures the view, then either
 * loads the login page at once or first shows the VPN prompt chosen by isVpnRequired. The
 * WebViewClient built in setupWebView checks each URL it starts or is asked to follow for a code
 * query parameter. On the first such URL it clears cookies and cache and hands code and state to
 * performLogin, which starts LoginIntentService through startLogin. Results come back as EventBus
 * events, received only between onStart and onStop, and lead to device registration, the
 * register-device screen, the main screen or an error dialog that backs out.
 */
package com.zalrevo.phonenear.android.familysafety.activities.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.RegisterDeviceActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.intentservices.RegisterIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.authentication.LoginIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

/**
 * Login with OAuth activity. Show a dialog with progress loading, launch {@link LoginIntentService} to
 * process the login credentials, open the main screen or register device in case is a brand new device.
 */
public class LoginOAuthActivity extends BaseActivity {

    private static final String TAG = LoginOAuthActivity.class.getSimpleName();

    protected WebView webView;

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_oauth);
        webView = (WebView) findViewById(R.id.login_oauth_webview);

        // Cached pages, back history and find-in-page highlights are wiped before anything loads,
        // and form data is not saved, so each visit starts from a fresh login page.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearMatches();

        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);

        // When VPN is required, attaching the client and loading the page wait for the positive
        // button of the enable prompt; otherwise both happen at once.
        if (isVpnRequired()) {
            showVpnEnablePrompt();
        } else {
            setupWebView();
        }
    }

    protected
    void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {

            // Starts true for this client instance and turns false on the first URL that carries a
            // code. processAuthUrl is called from both shouldOverrideUrlLoading and onPageStarted,
            // and this flag keeps performLogin to a single run. It also silences load errors once
            // the code has been taken.
            boolean authPending = true;

            @Override
            public
            void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Timber.w("onReceivedSslError");
                // With a network, the load that hit the certificate error is cancelled; without
                // one, the failure is reported as NO_CONNECTION instead.
                if (DeviceIdentity.isNetworkConnected(LoginOAuthActivity.this)) {
                    // pages with an untrusted certificate are not loaded
                    handler.cancel();
                } else {
                    showError(ErrorType.NO_CONNECTION);
                }
            }

            @Override
            public
            boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for a URL that holds a code stops the WebView from navigating to
                // it, so the redirect target is not loaded; URLs without a code load normally.
                return processAuthUrl(url);
            }

            @Override
            public
            void onPageStarted(WebView view, String url, Bitmap favicon) {
                Timber.w("onPageStarted - url: %s", url);
                // Each page start shows a progress dialog, and cancelling it acts like the back
                // key, leaving the screen.
                showProgress(true, new DialogInterface.OnCancelListener() {
                    @Override
                    public
                    void onCancel(DialogInterface dialog) {
                        onBackPressed();
                    }
                });

                // The return value is ignored here; this call catches a code on URLs that reach
                // onPageStarted without passing through shouldOverrideUrlLoading, such as a page
                // opened with loadUrl.
                processAuthUrl(url);
            }

            @Override
            public
            void onPageFinished(WebView view, String url) {
                Timber.w("onPageFinished - url: %s", url);
                setLoading(false);
            }

            @Override
            public
            void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                Timber.w("onReceivedError %s %s %s", errorCode, description, failingUrl);

                // Errors are shown only before a code arrives; once authPending is false, a
                // failing redirect target, for example, raises no dialog.
                if (authPending) {
                    showError(ErrorType.NO_CONNECTION);
                }
            }

            // Reads the code and state query parameters. For a URL whose query is
            // code=abc&state=xyz it returns true and, on the first such URL only, starts login
            // with abc and xyz. A URL without a code returns false and changes nothing, and state
            // is null when it is absent.
            private
            boolean processAuthUrl(String url) {
                boolean handled = false;

                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                String state = uri.getQueryParameter("state");

                Timber.d("processAuth - url: %s", url);

                if (code != null) {
                    handled = true;
                    Timber.d("processAuth - code received");

                    if (authPending) {
                        authPending = false;

                        // Cookies and cache are removed before performLogin, so the provider
                        // session left in this WebView is dropped as soon as the code is handed
                        // on.
                        CookieSyncManager.createInstance(LoginOAuthActivity.this);
                        CookieManager.getInstance().removeAllCookie();
                        webView.clearCache(true);
                        performLogin(code, state);
                    }
                }
                return handled;
            }
        });

        // JavaScript is enabled and the client is attached before loadOAuthUrl, so the first page
        // already reports through the client above.
        webView.getSettings().setJavaScriptEnabled(true);

        loadOAuthUrl();
    }

    @Override
    public
    void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop, so the onEventMainThread methods receive
        // events only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public
    void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected
    void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
    }

    @Override
    public
    void setupToolbar() {
        new ToolbarBuilder(this).setLogoResource(R.drawable.logotipo_toolbar).enableBackNavigation()
          .setNavigationClickListener(new View.OnClickListener() {
              @Override
              public
              void onClick(View view) {
                  onBackPressed();
              }
          })
          .build();
    }

    protected
    void loadOAuthUrl() {
        // The login address comes from a string resource, and nothing is loaded when getString
        // yields null.
        String url = getString(R.string.OAUTH_LOGIN_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Perform authentication to the {@link LoginIntentService}
     */

    protected
    void performLogin(String code, String state) {
        // The VPN check runs again once the code has arrived. If it applies, login waits for the
        // positive button of the disable prompt; otherwise it starts at once.
        Timber.w("performLogin");
        if (isVpnRequired()) {
            showVpnDisablePrompt(code, state);
        } else {
            startLogin(code, state);
        }
    }

    protected
    void startLogin(String code, String state) {
        // Loading is turned on before code and state go to LoginIntentService; the event handlers
        // below turn it off again.
        setLoading(true);
        LoginIntentService.startOAuthLogin(this, code, state);
    }


    //------------------------------------------------------------
    // VPN Handling
    //------------------------------------------------------------

    /**
     * Override this method to add VPN flow to the class implementation
     *
     * @return true if VPN is required to perform Login
     */
    protected
    boolean isVpnRequired() {
        // Returns false, so the base class has no VPN step; both prompts, and the checks in
        // onCreate and performLogin, come into play only when an override returns true.
        return false;
    }

    /**
     * Shows or hides the webview.
     *
     * @param visible boolean to show/hide the webview
     */
    protected
    void setWebViewVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.login_oauth_webview).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.login_oauth_webview).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ask the user to turn ON the VPN. If she decides to skip it, continue with login without VPN turned ON
     */
    protected
    void showVpnEnablePrompt() {
        // The dialog cannot be cancelled, so the user must press a button. The neutral button only
        // opens VPN settings and leaves the page unloaded, while the positive button dismisses the
        // dialog and loads the login page.
        new MaterialDialog.Builder(this).content("Ligue a VPN para continuar").positiveText("Ignorar").neutralText("Ligar VPN")
          .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public
              void onPositive(MaterialDialog dialog) {
                  super.onPositive(dialog);
                  dialog.dismiss();
                  setupWebView();
              }

              @Override
              public
              void onNeutral(MaterialDialog dialog) {
                  openVpnSettings();
              }
          }).cancelable(false).show();
    }

    /**
     * Ask the user to turn OFF the VPN. If she decides to skip it, continue with login without VPN turned OFF
     */
    protected
    void showVpnDisablePrompt(final String code, final String state) {
        // Has the same shape as the enable prompt, but its positive button starts login with the
        // code and state captured in the final parameters.
        new MaterialDialog.Builder(this).content("Desligue a VPN para continuar").positiveText("Ignorar").neutralText("Desligar VPN")
          .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public
              void onPositive(MaterialDialog dialog) {
                  super.onPositive(dialog);
                  dialog.dismiss();
                  startLogin(code, state);
              }

              @Override
              public
              void onNeutral(MaterialDialog dialog) {
                  openVpnSettings();
              }
          }).cancelable(false).show();
    }

    //------------------------------------------------------------
    // Event Handling
    //------------------------------------------------------------

    /**
     * Listener for {@link DeviceCheckEvent}. If the device is already registered, its settings are updated.
     * Otherwise the register device screen is opened.
     */
    public
    void onEventMainThread(DeviceCheckEvent event) {
        // A stored current device means the device is already registered, so RegisterIntentService
        // refreshes its settings while loading stays on until a REGISTER_DEVICE result arrives.
        // Without a stored device, loading is cleared and RegisterDeviceActivity replaces this
        // screen.
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getCurrentDevice();
        if (deviceInfo != null) {
            Timber.i("device is already registered - update device settings");
            RegisterIntentService.startRegistration(this, deviceInfo);
        } else {
            Timber.i("device is not registered - goto register device screen");
            setLoading(false);
            goToRegisterDevice();
        }
    }

    /**
     * Listener for {@link TextStatusResult} . It occurs when [successfully] perform Login and Register device.
     */
    public
    void onEventMainThread(TextStatusResult event) {

        Timber.i("SuccessEvent: tag: %s", event.text);

        // Only the REGISTER_DEVICE tag ends the flow here; any other text is logged and ignored,
        // and the screen stays up.
        if ("REGISTER_DEVICE".equals(event.text)) {
            setLoading(false);
            goToMain();
            finish();
        }
    }

    /**
     * Listener for {@link ErrorResult}. It occurs when it was not possible to perform Login or Register device.
     */
    public
    void onEventMainThread(ErrorResult event) {

        // Errors tagged LOGIN or REGISTER_DEVICE clear loading and show a message dialog, and
        // dismissing it leaves through onBackPressed. Errors with other tags are ignored.
        if ("LOGIN".equals(event.message) || "REGISTER_DEVICE".equals(event.message)) {
            setLoading(false);
            showMessageDialog(event.error, new DialogInterface.OnDismissListener() {
                @Override
                public
                void onDismiss(DialogInterface dialog) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public
    MaterialDialog showMessageDialog(ErrorType errorType, DialogInterface.OnDismissListener listener) {
        // Hides the WebView before the base class shows the dialog, so the error does not appear
        // over the login page.
        setWebViewVisible(false);
        return super.showMessageDialog(errorType, listener);
    }

    protected
    void goToMain() {
        navigateToClearTop(MainActivity.class);
        finish();
    }

    protected
    void goToRegisterDevice() {
        Intent intent = new Intent(this, RegisterDeviceActivity.class);
        startActivity(intent);
        finish();
    }

    protected
    void openVpnSettings() {
        Intent intent = new Intent("android.net.vpn.SETTINGS");
        startActivity(intent);
    }
}
