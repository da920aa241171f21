package com.zalrevo.phonenear.android.familysafety.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    public static TelephonyManager getTelephonyManager(Context context) {
        final int result = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return null;
    }

    public static boolean hasLine1Number(Context context) {
        // False both when the permission is missing and when telephony reports no number.
        return getLine1Number(context) != null;
    }

    public static String getLine1Number(Context context) {
        final TelephonyManager manager = getTelephonyManager(context);
        return manager != null ? manager.getLine1Number() : null;
    }
}
