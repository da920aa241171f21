/*
 * Small static helpers around installed apps. They sort App records by display name with a
 * locale-aware Collator, and look up an app's label or icon in the PackageManager by package name.
 * The lookups log and return null when the package is not installed. findAppByPackage scans a list
 * for a package match.
 */
package com.zalrevo.phonenear.android.familysafety.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.zalrevo.phonenear.android.familysafety.datamodel.App;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Sorts the given list in place and returns that same list, so callers see the new order
     * through either reference; the Collator follows the default locale's ordering rules rather
     * than raw char codes.
     */
    public static List<App> sortAppsByName(Context context, List<App> applications) {
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Comparator<App> comparator = new Comparator<App>() {
            @Override
            public int compare(App app1, App app2) {
                return collator.compare(app1.name, app2.name);
            }
        };
        Collections.sort(applications, comparator);
        return applications;
    }

    public static String getAppLabel(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        String label = null;
        try {
            final ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            label = packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("failed to get application info: %s", packageName);
        }
        return label;
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            icon = packageManager.getApplicationIcon(info);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("failed to get application info: %s", packageName);
        }
        return icon;
    }

    /**
     * Linear scan that returns the first App whose package name equals the argument, or null when
     * none matches.
     */
    public static App findAppByPackage(List<App> apps, String packageName) {
        for (App app : apps) {
            if (app.packageName.equals(packageName)) {
                return app;
            }
        }
        return null;
    }
}
