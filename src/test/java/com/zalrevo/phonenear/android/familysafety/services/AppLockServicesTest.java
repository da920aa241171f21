package com.zalrevo.phonenear.android.familysafety.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.google.gson.Gson;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.applock.AppLockManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/**
 * App lock on the child's phone: AppLockService loads the blocked apps, the accessibility service
 * reports the app in front, and LockViewService covers a blocked one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The preferences are reached through static calls, so they are cleared after each test to
        // keep the blocked list out of the next one.
        DevicePreferences.clearPreferences();
    }

    @Test
    public void blockedAppInFrontIsCoveredUntilClosed() {
        // The preferences get their context before the manager is set up and the blocked list is
        // written.
        DevicePreferences.setContext(app);
        AppLockManager.getInstance().init(app);
        WhitelistPreferences.setBlockedApps(new Gson().fromJson(
                "{\"apps\":[{\"packageName\":\"com.game\",\"blockMode\":\"BLOCK\"}],\"periods\":[]}", WhiteListApps.class));
        WhitelistPreferences.setWhitelistAppsEnabled(true);

        AppLockService.start(app);
        // Robolectric only records a started service, so AppLockService is built from the recorded
        // intent and given one start.
        Robolectric.buildService(AppLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppLockAccessibilityService accessibility = Robolectric.buildService(AppLockAccessibilityService.class).create().get();
        // An app that is not in the list starts no lock view.
        accessibility.onAccessibilityEvent(windowOf("com.other"));
        assertNull(shadowOf(app).getNextStartedService());
        accessibility.onAccessibilityEvent(windowOf("com.game"));

        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(LockViewService.class.getName(), show.getComponent().getClassName());
        ServiceController<LockViewService> lockView = Robolectric.buildService(LockViewService.class, show).create().startCommand(0, 1);
        // The lock view is added to the window manager when LockViewService starts, so it is the
        // first view there.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(0);

        // Closing sends the phone to the home screen and the service stops itself.
        overlay.findViewById(R.id.view_locked_close_button).performClick();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(shadowOf(lockView.get()).isStoppedBySelf());
        // Robolectric does not destroy a service that stopped itself, so destroy runs here, and
        // that removes the overlay.
        lockView.destroy();
        assertTrue(windows.getViews().isEmpty());
    }

    private static AccessibilityEvent windowOf(String packageName) {
        // A window state change is the event that reports which app is now in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }
}
