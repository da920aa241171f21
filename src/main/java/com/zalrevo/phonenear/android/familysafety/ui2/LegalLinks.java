/*
 * Builds the terms and privacy policy links from string resources with the device language
 * appended, and fills both into a legal text shown in a TextView.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.config.UrlConfig;
import com.zalrevo.phonenear.android.familysafety.util.LocaleUtils;
import com.zalrevo.phonenear.android.familysafety.utils.TextViewUtils;

import java.util.Locale;

public class LegalLinks {

    public static String getPrivacyPolicyUrl(Context context) {
        String privacyPolicyUrl = context.getString(R.string.PRIVACY_POLICY_URL);

        // An empty resource yields null, which setLegalText replaces with the main site URL.
        if (TextUtils.isEmpty(privacyPolicyUrl)) {
            return null;
        }

        // format
        return privacyPolicyUrl + "?language=" + LocaleUtils.getLanguageCode().toLowerCase(Locale.US);
    }

    public static String getTermsUrl(Context context) {
        String termsUrl = context.getString(R.string.TERMS_CONDITIONS_URL);

        if (TextUtils.isEmpty(termsUrl)) {
            return null;
        }

        // format
        return termsUrl + "?language=" + LocaleUtils.getLanguageCode().toLowerCase(Locale.US);
    }

    public static void setLegalText(Context context, TextView textView, int resText) {
        String termsUrl = LegalLinks.getTermsUrl(context);
        String privacyUrl = LegalLinks.getPrivacyPolicyUrl(context);

        // resText must be a format string taking two arguments: the terms link first, then the
        // privacy link.
        String legal = context.getString(resText,
                TextUtils.isEmpty(termsUrl) ? UrlConfig.getMainUrl(context) : termsUrl,
                TextUtils.isEmpty(privacyUrl) ? UrlConfig.getMainUrl(context) : privacyUrl
        );

        TextViewUtils.setStyledText(textView, legal);
    }
}
