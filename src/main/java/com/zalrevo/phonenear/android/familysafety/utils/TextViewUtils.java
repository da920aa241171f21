package com.zalrevo.phonenear.android.familysafety.utils;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class TextViewUtils {

    /**
     * Shows HTML text (for example the legal text with its two links) with tappable links.
     */
    public static void setStyledText(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        // Without LinkMovementMethod the links are drawn, but taps on them do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
