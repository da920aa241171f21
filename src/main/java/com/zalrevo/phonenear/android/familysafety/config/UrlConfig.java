package com.zalrevo.phonenear.android.familysafety.config;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.R;

/**
 * Server addresses taken from string resources.
 */
public class UrlConfig {

    public static String getMainUrl(Context context) {
        return context.getString(R.string.MAIN_URL);
    }
}
