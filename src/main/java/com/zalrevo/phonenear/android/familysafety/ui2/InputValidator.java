/*
 * Checks form input one field at a time; each method returns false at the first rule that fails
 * and, when showErrors is on, shows a single dialog naming that rule, while with showErrors off
 * the same methods act as silent checks.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;

public class InputValidator {

    private final Context context;
    private final boolean showErrors;

    public InputValidator(Context context, boolean showErrors) {
        this.context = context;
        this.showErrors = showErrors;
    }

    public void showError(int resMessage) {
        if (showErrors) {
            new MaterialDialog.Builder(context).content(resMessage).positiveText(R.string.ok).show();
        }
    }


    public boolean validateAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            showError(R.string.validate_missing_alias);
            return false;
        }

        return true;
    }

    public boolean validatePhoneNumber(String region, String phone) {
        if (TextUtils.isEmpty(phone)) {
            showError(R.string.validate_missing_phone_number);
            return false;
        }

        // The number format rules live in PhoneNumberWidget.isValidNumber, which receives the
        // region along with the number.
        if (!PhoneNumberWidget.isValidNumber(phone, region)) {
            showError(R.string.validate_invalid_phone_number);
            return false;
        }

        return true;
    }

    public boolean validateAvatar(AvatarType avatarType, Uri photoUri) {
        // A built-in type passes on its own, while custom also needs a photo uri; a null type
        // always fails.
        if (avatarType == null || (AvatarType.custom.equals(avatarType) && photoUri == null)) {
            showError(R.string.validate_missing_avatar);
            return false;
        }

        return true;
    }

    public boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            showError(R.string.validate_missing_email);
            return false;
        }

        // matches requires the whole string, not just part of it, to fit the Android email
        // pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(R.string.validate_invalid_email);
            return false;
        }

        return true;
    }
}
