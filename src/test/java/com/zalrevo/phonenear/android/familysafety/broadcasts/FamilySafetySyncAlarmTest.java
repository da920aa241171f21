package com.zalrevo.phonenear.android.familysafety.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

/**
 * The status alarm and the trusted clock as the system wakes them after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilySafetySyncAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        DevicePreferences.setContext(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // Clears the login flag and the boot date written here, so the next test does not see
        // them.
        DevicePreferences.clearPreferences();
    }

    @Test
    public void rebootRestoresTheAlarmAndTheTrustedClock() {
        SessionManager.getInstance().setToken("t");
        DevicePreferences.setLoginCompleted(true);
        // Starts from 0 so the assert below proves that the boot broadcast wrote a date.
        WhitelistPreferences.setTrustedBootDate(0);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper. Idling it runs the receivers before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one alarm after boot, so a repeated registration would fail here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotEquals(0, WhitelistPreferences.getTrustedBootDate());

        // a clock moved forward by the user shows up as the boot date delta
        WhitelistPreferences.setTrustedBootDate(WhitelistPreferences.getTrustedBootDate() - TimeUnit.HOURS.toMillis(1));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the stored boot date back by one hour must read as a delta of 3600000 ms. The
        // 1000 ms tolerance covers time passing during the test.
        assertEquals(TimeUnit.HOURS.toMillis(1), WhitelistPreferences.getBootDateDelta(), 1000);
    }
}
