/*
 * Finds the app most recently in use from UsageStatsManager, and offers two static permission
 * checks for usage access. getForegroundPackage looks at stats from the last ten seconds and picks
 * the package with the latest last-used time. Any failure returns null. AppLockManager calls
 * isUsageStatsGranted before asking for the foreground package.
 */
package com.zalrevo.phonenear.android.familysafety.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.zalrevo.phonenear.android.familysafety.util.IntentChecker;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import timber.log.Timber;

public class ForegroundAppDetector {

    private Context context;

    private UsageStatsManager usageStatsManager;

    public ForegroundAppDetector(Context context) {
        this.context = context;
    }

    /**
     * Returns true once the usage access settings screen exists and the app-op lookup completes
     * without an exception, whatever mode that lookup reports. isUsageStatsGranted is the check
     * that compares the mode.
     */
    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean hasUsageAccess = false;

            if (IntentChecker.isIntentAvailable(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                    hasUsageAccess = true;
                } catch (Exception ignore) {

                }
            }

            return hasUsageAccess;
        } else {
            return false;
        }
    }

    @SuppressLint("InlinedApi")
    public static boolean isUsageStatsGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean granted = false;

            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        app.uid, app.packageName);
                // Only MODE_ALLOWED counts as granted. Any other mode, or any exception such as
                // the package not being found, gives false.
                granted = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception ignore) {

            }

            return granted;

        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public String getForegroundPackage() {
        String currentApp = null;

        try {
            // The system service is fetched on first use and kept for later calls.
            if (usageStatsManager == null) {
                // API Usage Stats - API LVL 21+
                usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            }

            List<UsageStats> usageStatsList = queryRecentStats();

            if (usageStatsList.isEmpty()) {
                Timber.d("empty Stats List");
            } else {
                currentApp = findMostRecentPackage(usageStatsList);
            }

        } catch (Exception e) {
            // Every exception is logged and turned into a null result.
            Timber.e(e, "failed to get foreground app");
        }

        return currentApp;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<UsageStats> queryRecentStats() {
        long endTime = System.currentTimeMillis();
        // Asks for stats whose window ends now and begins 10,000 ms earlier, using daily interval
        // buckets.
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, endTime - 10000, endTime);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findMostRecentPackage(List<UsageStats> stats) {
        if (stats != null) {
            // Stats are keyed by last-used time, so lastKey is the most recent one. For example, A
            // at 1000 and B at 1500 gives B. If two stats share a timestamp, the one later in the
            // list replaces the earlier.
            SortedMap<Long, UsageStats> statsMap = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                statsMap.put(usageStats.getLastTimeUsed(), usageStats);
                Timber.d("Apps List Stats: %s | lastTimeUsed: %d", usageStats.getPackageName(), usageStats.getLastTimeUsed());
            }

            if (!statsMap.isEmpty()) {
                String result = statsMap.get(statsMap.lastKey()).getPackageName();
                Timber.d("locking app %s", result);
                return result;
            }
        }

        return null;
    }

}
