package com.zalrevo.phonenear.android.familysafety.intentservices.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.provider.Settings;

import com.zalrevo.phonenear.android.familysafety.LocalApi;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each request the service sends, handed the intent its starter sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationRequestIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalApi api;
    private String me;

    @Before
    public void setUp() throws Exception {
        DevicePreferences.setContext(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "me");
        me = DeviceIdentity.getUdid(app);
        api = new LocalApi(app)
                .answer("api/v2/location/request/create", 200, "")
                .answer("api/v2/location/request/failed", 200, "")
                .answer("api/v2/location/request/update", 200, "");
    }

    @After
    public void tearDown() {
        DevicePreferences.clearPreferences();
        api.close();
    }

    @Test
    public void appStartAsksEveryOtherPhoneAndATimeoutIsReported() {
        AccountInfo account = new AccountInfo();
        account.setDevices(Arrays.asList(device(me), device("kid"), device("mum")));
        account.setSafeZones(new ArrayList<SafeZone>());
        AccountDataManager.getInstance().saveAccountInfo(account);

        LocationRequestIntentService.startLocationRequest(app);
        handleStartedIntent();
        assertEquals(2, api.to("api/v2/location/request/create").size());
        for (LocalApi.Request request : api.requests) {
            assertTrue(request.query, request.query.equals("udid=kid") || request.query.equals("udid=mum"));
            assertEquals("{\"originUdid\":\"" + me + "\"}", request.body);
        }

        LocationRequestIntentService.startLocationRequestFailed(app, "kid");
        handleStartedIntent();
        LocalApi.Request failed = api.to("api/v2/location/request/failed").get(0);
        assertEquals("udid=kid", failed.query);
        assertEquals("{\"originUdid\":\"" + me + "\"}", failed.body);
    }

    @Test
    public void fixGoesToEachPhoneThatAskedOnce() {
        LocationPreferences.addLocationRequestUdid("kid");
        LocationPreferences.addLocationRequestUdid("mum");
        Location fix = new Location("gps");
        fix.setLatitude(40.4);

        LocationRequestIntentService.startLocationResponse(app, fix);
        handleStartedIntent();
        assertEquals(2, api.to("api/v2/location/request/update").size());
        for (LocalApi.Request request : api.requests) {
            assertTrue(request.body, request.body.contains("\"originUdid\":\"" + me + "\""));
            assertTrue(request.body, request.body.contains("\"latitude\":40.4"));
        }
        assertTrue(LocationPreferences.getLocationRequestUdids().isEmpty());
    }

    private void handleStartedIntent() {
        Robolectric.buildIntentService(LocationRequestIntentService.class).create().get()
                .onHandleIntent(shadowOf(app).getNextStartedService());
    }

    private static DeviceInfo device(String udid) {
        DeviceInfo device = new DeviceInfo();
        device.setUdid(udid);
        return device;
    }
}
