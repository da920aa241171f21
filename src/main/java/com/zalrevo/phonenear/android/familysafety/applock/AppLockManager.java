/*
 * Process-wide singleton that decides whether the package now in the foreground should be covered
 * by the lock screen. init must run first, because it creates the context, the maps and the
 * helpers that every other method uses. refreshBlockedApps loads blocked apps and their periods
 * from WhitelistPreferences into two maps, both guarded by one lock. onPackageChanged, called
 * directly or through checkForegroundApp, filters out repeats and then hands off to lockIfBlocked.
 * lockIfBlocked checks the app's block mode and periods and shows LockViewService when needed.
 */
package com.zalrevo.phonenear.android.familysafety.applock;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zalrevo.phonenear.android.familysafety.datamodel.AppBlockMode;
import com.zalrevo.phonenear.android.familysafety.datamodel.EnabledPeriod;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApp;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.services.LockViewService;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import java.util.HashMap;
import java.util.List;
import timber.log.Timber;

public class AppLockManager {

    /**
     * Holder idiom: the instance is created only when getInstance first touches Holder, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class Holder {
        public static final AppLockManager instance = new AppLockManager();
    }

    public static AppLockManager getInstance() {
        return Holder.instance;
    }

    protected AppLockManager(){
    }

    private Context context;

    /**
     * Maps package name to its entry. It is read and written only while holding lock, together
     * with periods.
     */
    private HashMap<String, WhiteListApp> blockedApps;
    /**
     * Maps period id to period. Apps refer to periods by id through their enabled periods.
     */
    private HashMap<Long, WhiteListPeriod> periods;
    private ActivityManager activityManager;
    private final Object lock = new Object();

    private PeriodChecker periodChecker;
    private ForegroundAppDetector foregroundAppDetector;

    /**
     * The package most recently passed to lockIfBlocked. It is not guarded by lock.
     */
    private String lastPackageName;

    public void init(Context context) {
        this.context = context;
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        blockedApps = new HashMap<>();
        periods = new HashMap<>();
        periodChecker = new PeriodChecker(context);
        foregroundAppDetector = new ForegroundAppDetector(context);
    }

    public boolean isLockEnabled(){
        return WhitelistPreferences.isWhitelistAppsEnabled();
    }

    /**
     * Returns true only when locking is enabled and at least one blocked app was loaded. When
     * locking is disabled, all cached state is dropped.
     */
    public boolean refreshBlockedApps(){
        if(isLockEnabled()){
            return loadBlockedApps();
        }else{
            clearBlockedApps();
            return false;
        }

    }

    public void clearBlockedApps(){
        synchronized (lock) {
            blockedApps.clear();
            periods.clear();
        }
        // Forgetting the last package means the next onPackageChanged runs the block check again,
        // even for the app already in front.
        lastPackageName = null;
    }


    private boolean loadBlockedApps(){
        WhiteListApps filteredApps = WhitelistPreferences.getBlockedApps();
        if(filteredApps!=null){
            final List<WhiteListPeriod> periodsToSet = filteredApps.getPeriods();
            final List<WhiteListApp> blockedApps = filteredApps.getApps();
            if(blockedApps!=null) {
                synchronized (lock) {
                    // Both maps are cleared and refilled inside one synchronized block. This way
                    // lockIfBlocked never sees apps from a new load paired with periods from an
                    // old one.
                    periods.clear();
                    for (WhiteListPeriod p : periodsToSet) {
                        periods.put(p.getId(), p);
                    }

                    this.blockedApps.clear();
                    for (WhiteListApp blockedApp : blockedApps) {
                        // If the same package name appears twice, the later entry replaces the
                        // earlier one.
                        this.blockedApps.put(blockedApp.getPackageName(), blockedApp);
                        Timber.d("BlockedAppPackageName: %s", blockedApp.getPackageName());
                    }
                }
                Timber.d("blocked apps size:%s",blockedApps.size());
                lastPackageName = null;
                // The result counts list entries, not map keys, so duplicates still count toward
                // "non-empty".
                return blockedApps.size() > 0;
            }
        }

        return false;
    }

    public void checkForegroundApp(){
        // A null package, which happens when usage access is missing, is dropped by
        // onPackageChanged.
        onPackageChanged(getForegroundPackage());
    }

    public void onPackageChanged(final String packageName) {
        if (packageName == null)
            return;

        Timber.d("AppLockHelper] checkPackageChanged:%s", packageName);


        // This app's own package is skipped, so the lock screen coming to the front does not
        // trigger another check.
        if (packageName.equals(context.getApplicationInfo().packageName))
            return;

        // Only a change of package triggers a check. For the sequence A, A, B, A, the checks run
        // for A, B and then A again.
        if (packageName.equals(lastPackageName) )
            return;

        lastPackageName = packageName;

        lockIfBlocked(packageName);
    }

    /**
     * An app in BLOCK mode is always locked. An app in BLOCK_PERIODICALLY mode is locked when any
     * of its enabled periods is active now. Any other mode is never locked. An enabled period
     * whose id is not in periods gives null, which isInPeriod reports as not active.
     */
    private void lockIfBlocked(final String packageName){
        boolean isInBlockPeriod = false;
        synchronized (lock) {
            if (blockedApps.containsKey(packageName)) {
                WhiteListApp whiteListApp = blockedApps.get(packageName);
                if (whiteListApp != null) {
                    Timber.d("whiteListApp:%s | blockMode:%s", packageName, whiteListApp.getBlockMode());
                    if (AppBlockMode.BLOCK.equals(whiteListApp.getBlockMode())) {
                        isInBlockPeriod = true;
                    } else if (AppBlockMode.BLOCK_PERIODICALLY.equals(whiteListApp.getBlockMode())) {
                        List<EnabledPeriod> enabledPeriods = whiteListApp.getEnabledPeriods();
                        if (enabledPeriods != null) {
                            for (EnabledPeriod enabledPeriod :  enabledPeriods) {
                                WhiteListPeriod period = periods.get(enabledPeriod.getId());
                                if (periodChecker.isInPeriod(period)) {
                                    isInBlockPeriod = true;
                                    break;
                                }
                            }
                        } else {
                            Timber.w("block mode is periodically but there are no periods enabled");
                        }
                    }

                    if (isInBlockPeriod) {
                        Timber.w("locking app %s", packageName);
                        // The lock view is requested while lock is still held.
                        LockViewService.show(context, packageName);
                    }
                }
            }
        }
    }


    /**
     * @return The running app package.
     */
    private String getForegroundPackage() {
        String packageName = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, the top activity of the single most recent task gives the
            // foreground package.
            packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop itself, if more than one process is visible, the first foreground
                // process whose package list has exactly one entry is taken. Otherwise usage stats
                // are used, as on later releases.
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                int count = procInfos.size();
                // With more than one running process, the first foreground-importance process that
                // hosts exactly one package wins. Otherwise usage stats are consulted.
                if (count > 1) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcess : procInfos) {
                        if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && runningAppProcess.pkgList.length == 1) {
                            return runningAppProcess.pkgList[0];
                        }
                    }
                }
                if (ForegroundAppDetector.isUsageStatsGranted(context)) {
                    packageName = foregroundAppDetector.getForegroundPackage();
                }
            } else {
                // Without usage-stats permission, packageName stays null and the caller ignores
                // it.
                if (ForegroundAppDetector.isUsageStatsGranted(context)) {
                    packageName = foregroundAppDetector.getForegroundPackage();
                }
            }
        }

        return packageName;
    }

}
