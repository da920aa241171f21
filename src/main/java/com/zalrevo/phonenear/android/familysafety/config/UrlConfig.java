package com.zalrevo.phonenear.android.familysafety.config;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;

/**
 * Server addresses taken from string resources.
 */
public class UrlConfig {

    public static String getMainUrl(Context context) {
        return ApiServiceBuilder.getMainUrl(context);
    }
}
