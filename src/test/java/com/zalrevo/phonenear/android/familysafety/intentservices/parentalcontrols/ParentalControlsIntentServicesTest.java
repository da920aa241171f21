package com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalrevo.phonenear.android.familysafety.LocalApi;
import com.zalrevo.phonenear.android.familysafety.services.AppLockService;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The parental-control intent services, handed the intents their starters send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParentalControlsIntentServicesTest {

    private static final String DEVICE = "api/v2/parentalcontrol/devices/me/";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DevicePreferences.setContext(app);
    }

    @After
    public void tearDown() {
        DevicePreferences.clearPreferences();
    }

    @Test
    public void maestroStartSyncsAppsAndFetchesBothLists() throws Exception {
        FlowManager.init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "me");
        try (LocalApi api = new LocalApi(app)
                .answer(DEVICE + "apps/sync", 200, "")
                .answer(DEVICE + "apps/whitelist/list", 200, "{\"enabled\":true,\"revision\":7,"
                        + "\"apps\":[{\"packageName\":\"com.game\",\"blockMode\":\"BLOCK\"}],\"periods\":[]}")
                .answer(DEVICE + "contacts/whitelist/list", 200, "{\"enabled\":true,\"revision\":3,"
                        + "\"contacts\":[{\"name\":\"Mum\",\"phoneNumber\":\"+34600000001\"}]}")) {

            ParentalControlIntentService.start(app);
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(ParentalControlIntentService.class).create().get().onHandleIntent(intent);

            assertTrue(api.to(DEVICE + "apps/sync").get(0).body.contains("\"deletePreviousData\":true"));
            assertEquals("filter=blocked", api.to(DEVICE + "apps/whitelist/list").get(0).query);
            assertEquals(7, WhitelistPreferences.getWhitelistAppsRevision());
            assertTrue(WhitelistPreferences.isWhitelistAppsEnabled());
            assertEquals("com.game", WhitelistPreferences.getBlockedApps().getApps().get(0).getPackageName());
            assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals(3, WhitelistPreferences.getWhitelistContactsRevision());
            assertTrue(WhitelistPreferences.isWhitelistContactsEnabled());
            assertEquals(Collections.singletonList("+34600000001"), WhitelistPreferences.getAllowedNumberList());
        }
    }

    @Test
    public void blockedCallIsNotified() {
        CallNotifyIntentService.notifyIncomingCallBlocked(app, "+34600000009");
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(CallNotifyIntentService.class).create().get().onHandleIntent(intent);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager).getNotification("+34600000009", 1);
        assertEquals("+34600000009", shadowOf(notification).getContentText());
    }
}
