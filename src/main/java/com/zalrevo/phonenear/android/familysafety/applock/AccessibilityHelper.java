/*
 * Checks two things the app lock needs from the accessibility system: whether the system
 * accessibility settings screen can be opened, and whether this app's AppLockAccessibilityService
 * is currently enabled. Both checks return false below Lollipop.
 */
package com.zalrevo.phonenear.android.familysafety.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalrevo.phonenear.android.familysafety.services.AppLockAccessibilityService;
import com.zalrevo.phonenear.android.familysafety.util.IntentChecker;
import timber.log.Timber;

public class AccessibilityHelper {

    /**
     * Asks IntentChecker whether any activity handles the accessibility settings action, so
     * callers can avoid starting an intent that nothing would receive.
     */
    public static boolean canOpenAccessibilitySettings(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return IntentChecker.isIntentAvailable(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }else
            return false;
    }

    public static boolean isAppLockServiceEnabled(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        // The secure setting lists services as "package/fully.qualified.Class", so the same form
        // is built here for comparison.
        final String service = context.getPackageName() + "/" + AppLockAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // If the setting does not exist, the value stays 0, and the method falls through to
            // return false.
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Timber.e("accessibilityDisabled: %s" + e.getMessage());
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Timber.i("accessibilityEnabled");
            // The value is a colon-separated list. For example, "p/p.A:q/q.B" splits into "p/p.A"
            // and "q/q.B", and each entry is compared with the service string ignoring case.
            String settingValue = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Timber.i("AppLockAccessibilityService enabled");
                        return true;
                    }
                }
            }

        }
        return false;
    }
}
