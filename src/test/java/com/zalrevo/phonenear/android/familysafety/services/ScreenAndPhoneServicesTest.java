package com.zalrevo.phonenear.android.familysafety.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;
import com.zalrevo.phonenear.android.familysafety.activities.phonesecurity.LockActivity;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.LockPreferences;
import com.zalrevo.phonenear.android.familysafety.util.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The services the maestro starts for screen and phone state, started as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenAndPhoneServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The preferences need the context before any service reads them.
        DevicePreferences.setContext(app);
    }

    @Test
    public void fivePowerPressesOpenThePanicAlert() {
        // Creating the service registers its screen receiver, and no start command is needed.
        Robolectric.buildService(PanicAlertScreenService.class).create();
        // Four alternating broadcasts (off, on, off, on) stay below the count; the fifth, an off,
        // opens the alert.
        for (int i = 0; i < 4; i++) {
            broadcast(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(PanicAlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockedPhoneShowsLockScreenOnScreenOnUntilUserGetsPastThePin() {
        // With a PIN set, turning the screen on brings up the lock screen carrying the message.
        LockPreferences.setLockPin("1234");
        LockPreferences.setLockMessage("Call me");
        Robolectric.buildService(LockScreenService.class).create();

        broadcast(Intent.ACTION_SCREEN_ON);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("Call me", lock.getStringExtra("message"));

        // Getting past the lock screen clears the PIN, so the next screen on starts nothing.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNull(LockPreferences.getLockPin());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gsmSignalLevelComesFromTheStrengthTheServiceKeeps() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The service is created first so that its listener is registered when the strength
        // changes.
        Robolectric.buildService(GSMStateServiceListener.class).create();
        // -73 dBm is 20 on the GSM scale of 0-31, which the status post reports as 78 of 100
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        assertEquals(78, NetworkUtils.getGsmSignalLevel(app));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so it is drained before the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
