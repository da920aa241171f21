/*
 * Builds the list of apps on the device by asking the package manager which activities answer
 * three intents: dialing, the home screen and the launcher. queryApps turns each match into an App
 * record with package, version and label. It tags the record with the category it is given; with
 * no category, it marks the app a system app when isSystemApp finds a system flag and a signing
 * certificate matching the "android" package. loadInstalledApps merges the three sets and returns
 * them sorted by name. Failures are logged with Timber, and the methods return partial, empty or
 * false results instead of throwing.
 */
package com.zalrevo.phonenear.android.familysafety.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zalrevo.phonenear.android.familysafety.datamodel.App;
import com.zalrevo.phonenear.android.familysafety.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import timber.log.Timber;

/**
 * Helper class for scanning installed apps.
 */
public class InstalledAppScanner
{
    /**
     * Loads installed apps.
     * @param context context
     */
    public static List<App> loadInstalledApps(Context context)
    {
        // Insertion order decides which copy survives when two queries return an app that App's
        // equals treats as the same. Because dialer and home apps are added first, their tagged
        // copies are kept over the launcher copy.
        Set<App> phoneApps = new LinkedHashSet<>();
        Set<App> homeApps = loadHomeApps(context);
        Set<App> dialerApps = loadDialerApps(context);
        Set<App> allApps = loadLaunchableApps(context);

        /*
         * Dialer and home apps go in first, then the remaining launchable apps.
         */
        phoneApps.addAll(dialerApps);
        phoneApps.addAll(homeApps);
        phoneApps.addAll(allApps);

        // The final order comes from AppUtils.sortAppsByName, so the set's insertion order only
        // affects which duplicates are kept.
        return AppUtils.sortAppsByName(context, new ArrayList<App>(phoneApps));
    }

    /**
     * Passes a null category so that queryApps classifies each launcher app as a system app or
     * leaves its default category.
     */
    public static Set<App> loadLaunchableApps(Context context)
    {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        return queryApps(context, launchIntent, null);
    }

    public static Set<App> loadHomeApps(Context context)
    {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        // Every activity that can act as a home screen is tagged with the LAUNCHER category,
        // whatever its flags.
        return queryApps(context, homeIntent, App.Category.LAUNCHER.toString());
    }

    public static Set<App> loadDialerApps(Context context)
    {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        // Every activity answering ACTION_DIAL is tagged with the DIALER category.
        return queryApps(context, dialIntent, App.Category.DIALER.toString());
    }

    public static Set<App> queryApps(Context context, Intent intent, String appCategory)
    {
        Set<App> apps = new LinkedHashSet<>();

        try
        {
            PackageManager packageManager = context.getPackageManager();
            // One package can expose several matching activities, and each one becomes its own App
            // record.
            List<ResolveInfo> appsInfo = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : appsInfo)
            {
                ActivityInfo info = resolveInfo.activityInfo;
                if (info != null)
                {
                    // A NameNotFoundException here falls to the outer catch. The loop then ends,
                    // and only the apps collected so far are returned.
                    PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                    App app = new App();
                    app.packageItemInfo = packageInfo.applicationInfo;
                    app.packageName = packageInfo.packageName;
                    app.versionCode = packageInfo.versionCode;
                    app.versionName = packageInfo.versionName;
                    app.name = (packageInfo.applicationInfo.loadLabel(packageManager)).toString();

                    // An explicit category always wins. Otherwise the app is marked SYSTEM_APP or
                    // keeps whatever category App starts with.
                    if (appCategory != null)
                    {
                        app.category = appCategory;
                    }
                    else if (InstalledAppScanner.isSystemApp(packageManager, app.packageName))
                    {
                        app.category = App.Category.SYSTEM_APP.toString();
                    }

                    apps.add(app);
                }
            }
        }
        catch (Exception ex)
        {
            Timber.e(ex, "exception while getting launchers info");
        }

        return apps;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static boolean hasSystemSignature(PackageManager pm, String packageName)
    {
        try
        {
            PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo sys = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            // Only the first certificate of each package is compared. A missing PackageInfo or a
            // null signatures array gives false.
            return (pInfo != null && pInfo.signatures != null && sys.signatures[0].equals(pInfo.signatures[0]));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Timber.e(e, "failed to verify if app is system app");
        }
        return false;
    }

    public static boolean isSystemApp(PackageManager pm, String appPackageName)
    {
        try
        {
            // A null package name skips the lookup and returns false.
            if (null != appPackageName)
            {
                ApplicationInfo ai = pm.getApplicationInfo(appPackageName, 0);
                // Both conditions must hold: the system flag or the updated-system flag is set,
                // and the signature matches the platform's.
                return ai != null && ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) && hasSystemSignature(pm, appPackageName);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Timber.e(e, "failed to verify if app is pre loaded");
        }
        return false;

    }
}
