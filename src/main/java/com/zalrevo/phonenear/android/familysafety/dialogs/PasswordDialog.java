/*
 * Puts an action behind the account password when a feature flag turns this on. checkPassword
 * either succeeds at once or opens a password prompt, and the entered text is verified by a
 * StartSharingRequest while a spinner is shown. A correct password is recorded through Once, so
 * later checks within two minutes skip the prompt unless forced. A rejected password shows an
 * error dialog whose retry button goes back to the prompt.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.StartSharingRequest;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;

import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

public class PasswordDialog {

    public static void checkPassword(Context context, boolean force, PasswordCallback callback) {
        if (FeatureFlags.isPasswordPopupEnabled(context)) {

            // Once.beenDone with a two-minute window: a success marked 90 s ago skips the prompt,
            // one marked 3 min ago shows it again; force always prompts.
            if (force || !Once.beenDone(TimeUnit.MINUTES, 2, "ONCE_REMEMBER_PASSWORD")) {
                showPasswordPrompt(context, callback);
            } else {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

        } else {
            // popup is not enabled, proceed
            if (callback != null) {
                callback.onSuccess();
            }
        }

    }

    /**
     * Unlike checkPassword, the prompt, error and cancel paths call the callback without a null
     * check, so they need a non-null callback.
     */
    private static void showPasswordPrompt(final Context context, final PasswordCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.password_dialog_title)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .content(R.string.password_dialog_enter_password)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onCancel();
                    }
                })
                .input(null, null, new MaterialDialog.InputCallback() {

                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The input callback fires on the positive button; the entered text, which
                        // may be empty, is passed on for verification.
                        verifyPassword(context, input.toString(), callback);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Both the Cancel button and cancelling the dialog, for example with back,
                        // report onCancel.
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * The spinner is indeterminate, and each listener outcome dismisses it before doing anything
     * else.
     */
    private static void verifyPassword(final Context context, String password, final PasswordCallback callback) {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.password_dialog_loading)
                .progress(true, 0)
                .build();

        progressDialog.show();

        StartSharingRequest request = new StartSharingRequest(context, password, new StartSharingRequest.StartSharingListener() {

            @Override
            public void onSuccess(String sharingId) {
                progressDialog.dismiss();
                // Records the time that the two-minute check in checkPassword reads.
                Once.markDone("ONCE_REMEMBER_PASSWORD");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onForbidden(String sharingId) {
                progressDialog.dismiss();
                // The error dialog is posted 50 ms later instead of being shown straight after the
                // spinner is dismissed.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordError(context, callback);
                    }
                }, 50);
            }

            @Override
            public void onError(ErrorType errorType) {
                // A request error shows only a toast; the callback gets neither onSuccess nor
                // onCancel.
                progressDialog.dismiss();
                Toast.makeText(context, R.string.password_dialog_error, Toast.LENGTH_LONG).show();
            }
        });
        request.execute(null);
    }

    private static void showPasswordError(final Context context, final PasswordCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.password_dialog_title)
                .content(R.string.password_dialog_password_invalid)
                .positiveText(R.string.retry)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Retry opens a fresh prompt with the same callback, so the cycle can
                        // repeat any number of times.
                        showPasswordPrompt(context, callback);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onCancel();
                    }
                })
                .build().show();
    }

    /**
     * onSuccess also fires without any prompt when the popup is disabled or the password passed
     * within the last two minutes.
     */
    public interface PasswordCallback {
        void onSuccess();
        void onCancel();
    }
}
