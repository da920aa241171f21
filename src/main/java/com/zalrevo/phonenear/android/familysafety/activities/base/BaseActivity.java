package com.zalrevo.phonenear.android.familysafety.activities.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.dialogs.LoadingProgressDialog;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.report.ReportHelper;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import timber.log.Timber;

/**
 * Base of the screens: toolbar, fonts, loading indicator, error dialogs, navigation and back
 * presses for the screen and the fragments it hosts.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements BaseFragment.BaseFragmentListener {

    /**
     * Takes back presses over while set; returns true when it handled the press.
     */
    public interface BackPressHandler {
        boolean handleBackPressed();
    }

    private BackPressHandler backPressHandler;
    private LoadingProgressDialog progressDialog;

    /**
     * Called once onCreate has set the content view.
     */
    public abstract void setupToolbar();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupToolbar();

        if (DeviceIdentity.isSendLogsEnabled(this)) {
            ReportHelper.createMenu(this);
        }

        // A forced logout opens the welcome screen with the reason; it is shown once.
        ErrorType errorType = (ErrorType) getIntent().getSerializableExtra("EXTRA_ERROR_TYPE");
        if (errorType != null) {
            getIntent().removeExtra("EXTRA_ERROR_TYPE");
            showError(errorType);
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler == null || !backPressHandler.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * A fragment passes itself to receive the back presses, and null to stop.
     */
    @Override
    public void navigate(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    // ------------------------------------------------------------ loading

    /**
     * Shows or hides the full-screen progress dialog. With a cancel listener the user may cancel
     * it; without one it stays until hidden.
     */
    public void showProgress(boolean show, DialogInterface.OnCancelListener cancelListener) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new LoadingProgressDialog(this);
                progressDialog.setCancelable(cancelListener != null);
                progressDialog.setOnCancelListener(cancelListener);
                progressDialog.show();
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgress(boolean show) {
        showProgress(show, null);
    }

    @Override
    public void setLoading(boolean loading) {
        showProgress(loading, null);
    }

    public void setProgressVisible(boolean visible) {
        showProgress(visible, null);
    }

    // ------------------------------------------------------------ errors

    public MaterialDialog showMessageDialog(ErrorType errorType, DialogInterface.OnDismissListener listener) {
        return new MaterialDialog.Builder(this)
                .content(getErrorMessage(errorType))
                .positiveText(R.string.ok)
                .dismissListener(listener)
                .show();
    }

    public MaterialDialog showErrorDialog(ErrorType errorType, DialogInterface.OnDismissListener listener) {
        return showMessageDialog(errorType, listener);
    }

    public void showError(ErrorType errorType) {
        showMessageDialog(errorType, null);
    }

    public void handleError(ErrorType errorType) {
        showMessageDialog(errorType, null);
    }

    /**
     * Shows the error dialog for a hosted fragment.
     */
    @Override
    public MaterialDialog createDialog(ErrorType errorType) {
        return showMessageDialog(errorType, null);
    }

    protected int getErrorMessage(ErrorType errorType) {
        if (errorType == null) {
            return R.string.error_unknown;
        }
        switch (errorType) {
            case NO_CONNECTION:
                return R.string.error_no_connection;
            case AUTH_ERROR:
                return R.string.error_auth;
            case FORBIDDEN:
                return R.string.error_forbidden;
            case SUBSCRIPTION_PAYMENT_REQUIRED:
                return R.string.error_subscription_payment_required;
            case SUBSCRIPTION_FEATURE_NOT_ALLOWED:
                return R.string.error_subscription_feature_not_allowed;
            case FORCE_LOGOUT:
                return R.string.error_force_logout;
            case GCM_ERROR:
                return R.string.error_gcm;
            default:
                return R.string.error_unknown;
        }
    }

    // ------------------------------------------------------------ navigation

    public void navigateTo(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * Opens the screen as the only one of the task, so Back does not return to the steps before.
     */
    public void navigateToClearTop(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void navigateTo(int resClassName, Bundle extras) {
        startActivityById(resClassName, extras);
    }

    public void startActivityById(int resClassName) {
        startActivityById(resClassName, null);
    }

    /**
     * Starts the activity whose class name the string resource holds, so a flavor can replace a
     * screen by changing the string; nothing starts when the class does not exist.
     */
    public void startActivityById(int resClassName, Bundle extras) {
        Class activityClass = DeviceIdentity.getActivityClass(this, resClassName);
        if (activityClass != null) {
            Intent intent = new Intent(this, activityClass);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
    }

    /**
     * When the location settings can be fixed by the user, asks for the change.
     */
    protected void resolveLocationSettings(LocationSettingsResult result) {
        if (result.getStatus().getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                result.getStatus().startResolutionForResult(this, 1);
            } catch (IntentSender.SendIntentException e) {
                Timber.e(e, "failed to resolve location settings");
            }
        }
    }
}
