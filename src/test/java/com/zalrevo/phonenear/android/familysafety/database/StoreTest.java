package com.zalrevo.phonenear.android.familysafety.database;

import static org.junit.Assert.assertEquals;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.App;
import com.zalrevo.phonenear.android.familysafety.datamodel.PersistentNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreTest {

    private static App app(String packageName, int versionCode) {
        App app = new App();
        app.packageName = packageName;
        app.versionCode = versionCode;
        return app;
    }

    @Test
    public void storesUpdatesPagesCountsAndDeletesRows() {
        FlowManager.init(RuntimeEnvironment.getApplication());

        App kept = app("com.kept", 1);
        AppStore.saveApps(Arrays.asList(app("com.removed", 1), kept));
        kept.versionCode = 2;
        AppStore.updateApps(Collections.singletonList(kept));
        AppStore.removeApps(Collections.singletonList(app("com.removed", 1)));
        List<App> apps = AppStore.loadApps();
        assertEquals(1, apps.size());
        assertEquals("com.kept", apps.get(0).packageName);
        assertEquals(2, apps.get(0).versionCode);

        for (String json : new String[]{"first", "second", "third"}) {
            PersistentNotification notification = new PersistentNotification();
            notification.notificationJson = json;
            NotificationStore.save(notification);
        }
        assertEquals(3, NotificationStore.countNotifications());
        List<PersistentNotification> page = NotificationStore.loadNotifications(2);
        assertEquals(2, page.size());
        assertEquals("first", page.get(0).notificationJson);
        assertEquals("second", page.get(1).notificationJson);

        NotificationTableReset.resetNotificationTable();
        assertEquals(0, NotificationStore.countNotifications());
    }
}
