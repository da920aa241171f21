/*
 * Shows one web page whose address, title and analytics key come in as intent extras, and finishes
 * at once when no "URL" extra is given. Before loading, it clears the WebView's cache, history and
 * find matches, and turns off form saving and zoom. JavaScript is enabled. A WebViewClient
 * connects page events to the base activity: a progress dialog while a page starts, which closes
 * the screen if cancelled, loading cleared when it finishes, and an error display on load
 * failures. The WebView is torn down in onDestroy.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import timber.log.Timber;

public class WebViewActivity extends BaseActivity {

    public static final String TAG = WebViewActivity.class.getSimpleName();
    protected WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = (WebView) findViewById(R.id.web_view);

        // The analytics key is read without a null check and passed straight to dispatchEvent.
        String analyticsKey = getIntent().getStringExtra("ANALYTICS_KEY");
        AnalyticsManager.getInstance().dispatchEvent(analyticsKey, true, false);

        String url = getIntent().getStringExtra("URL");
        if (url == null) {
            finish();
        } else {
            // Passing true to clearCache also removes the disk cache, not just the memory cache.
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            WebSettings webSettings = webView.getSettings();
            webSettings.setSaveFormData(false);
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    Timber.w("onReceivedSslError");

                    // When the device is online, the page with the certificate problem is
                    // cancelled. When offline, only the connection error is shown and the handler
                    // is left alone.
                    if (DeviceIdentity.isConnected(WebViewActivity.this)) {
                        handler.cancel();
                    } else {
                        showError(ErrorType.NO_CONNECTION);
                    }

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Timber.w("onPageStarted %s", url);
                    // Cancelling the progress dialog closes the whole screen instead of just
                    // stopping the load.
                    showProgress(true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            WebViewActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Timber.w("onPageFinished");
                    setLoading(false);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    String info = "[WebViewActivity] onReceivedError %s %s %s";
                    Timber.w(info, errorCode, description, failingUrl);
                    // Every load error is reported as a lost connection, whatever the error code;
                    // the details go only to the log.
                    showError(ErrorType.NO_CONNECTION);
                }
            });
            webView.loadUrl(url);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Child views are removed before destroy, and both steps come before super.onDestroy.
        webView.removeAllViews();
        webView.destroy();

        super.onDestroy();
    }

    @Override
    public void setupToolbar() {
        // A "TITLE" extra gives a text title. Without one, the toolbar shows the logo, and back
        // navigation is on in both cases.
        String title = getIntent().getStringExtra("TITLE");
        if (title != null) {
            new ToolbarBuilder(this).setTitle(title).enableBackNavigation().build();
        } else {
            new ToolbarBuilder(this)
                    .setLogoResource(R.drawable.logotipo_toolbar)
                    .enableBackNavigation()
                    .build();
        }
    }

}
