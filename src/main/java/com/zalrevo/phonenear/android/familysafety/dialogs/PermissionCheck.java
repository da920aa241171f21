/*
 * Base class for one step of a permission or settings check run against an activity. check()
 * decides: if the check is satisfied, or no dialog is needed, the callback runs at once; otherwise
 * the subclass shows its dialog, which then has to carry the flow on. Subclasses build dialogs
 * with buildDialog and show them through showDialog(MaterialDialog), which keeps the current
 * dialog so it can be hidden later.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class PermissionCheck {

    protected Activity activity;
    protected PermissionCheckCallback callback;

    /**
     * The last dialog shown through showDialog(MaterialDialog); it stays null until then.
     */
    protected MaterialDialog dialog;

    public PermissionCheck(Activity activity, PermissionCheckCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void check() {
        // isSatisfied is asked first, so needsDialog only decides for checks that are not met.
        if (isSatisfied()) {
            notifyCallback();
        } else if (needsDialog()) {
            showDialog();
        } else {
            notifyCallback();
        }
    }

    /**
     * Uses hide rather than dismiss and keeps the reference.
     */
    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    protected void notifyCallback() {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The dialogs are not cancelable, so they close only through their buttons.
     */
    protected MaterialDialog buildDialog(int titleResourceID, int messageResourceID, int positiveButtonResourceID, MaterialDialog.ButtonCallback callback) {
        return new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(titleResourceID)
                .content(messageResourceID)
                .positiveText(positiveButtonResourceID)
                .callback(callback)
                .build();
    }

    protected void showDialog(MaterialDialog dialog) {
        // Any earlier dialog is hidden before the reference is replaced, so at most one of this
        // check's dialogs stays visible.
        if (this.dialog != null) {
            this.dialog.hide();
        }

        this.dialog = dialog;
        this.dialog.show();
    }

    protected abstract boolean isSatisfied();

    protected abstract boolean needsDialog();

    protected abstract void showDialog();

    public interface PermissionCheckCallback {
        void run();
    }
}
