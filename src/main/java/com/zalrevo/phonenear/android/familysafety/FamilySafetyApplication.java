package com.zalrevo.phonenear.android.familysafety;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import jonathanfinerty.once.Once;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.gcm.RegisterGcmIntentService;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceManager;
import com.zalrevo.phonenear.android.familysafety.glide.GlideRegistrar;
import com.zalrevo.phonenear.android.familysafety.intentservices.MaestroIntentService;
import com.zalrevo.phonenear.android.familysafety.logs.FileLogger;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.notification.ServiceNotificationManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.applock.AppLockManager;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public abstract class FamilySafetyApplication extends Application {

    private static FamilySafetyApplication sInstance = null;
    private RefWatcher refWatcher;

    /**
     * Returns the application context of the instance stored in onCreate; calling it before
     * onCreate has run dereferences a null instance.
     */
    public static synchronized Context getContext() {
        return sInstance.getApplicationContext();
    }

    private static synchronized void setInstance(FamilySafetyApplication instance) {
        sInstance = instance;
    }

    /**
     * @param context - this is the context from which the getApplicationContext is invoked
     * @return the RefWatcher held by this Application, or null if it was not installed
     */
    public static RefWatcher getRefWatcher(Context context) {
        // The cast assumes the process's Application is this class; the field stays null unless
        // leak detection was enabled in initDebugTools.
        FamilySafetyApplication application = (FamilySafetyApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is stored first so that anything started below that calls getContext
        // finds it already set.
        setInstance(this);
        // Loggers are planted before the other managers start, so their startup logging is
        // captured.
        initDebugTools();

        Once.initialise(this);

        FlowManager.init(this);

        DevicePreferences.setContext(this);

        SessionManager.getInstance().setContext(this);

        AppLockManager.getInstance().init(this);

        RegisterGcmIntentService.startRegistration(this);

        ServiceNotificationManager.getInstance().init(this);

        MaestroIntentService.start(this);

        AnalyticsManager.getInstance().init(this);

        GeofenceManager.getInstance().register(this);

        GlideRegistrar.registerLoaders(this);

        WhiteListManager.getInstance().setContext(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Timber.w("onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Timber.w("onLowMemory");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex installs before onCreate, so classes from secondary dex files are loadable once
        // initialization begins.
        MultiDex.install(this);
    }

    /**
     * Each tool is switched on independently by its own DeviceIdentity check; with leak detection
     * off, refWatcher stays null.
     */
    private void initDebugTools() {
        if (DeviceIdentity.isLogcatLoggingEnabled(this)) {
            Timber.plant(new Timber.DebugTree());
        }

        if (DeviceIdentity.isFileLoggingEnabled(this)) {
            Timber.plant(new FileLogger(this));
        }

        if (DeviceIdentity.isLeakDetectionEnabled(this)) {
            refWatcher = LeakCanary.install(this);
        }
    }
}
