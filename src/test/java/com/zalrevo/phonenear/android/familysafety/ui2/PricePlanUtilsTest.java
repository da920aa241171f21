package com.zalrevo.phonenear.android.familysafety.ui2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PricePlanUtilsTest {

    @Test
    public void accountPlanGatesFeaturesAndDeviceSlots() {
        // DevicePreferences gets its context before the account manager saves anything.
        DevicePreferences.setContext(RuntimeEnvironment.getApplication());
        AccountInfo account = GsonProvider.getGson().fromJson("{\"user\":{\"id\":7,\"pricePlanCurrent\":"
                + "{\"id\":\"basic\",\"free\":false,\"maxDevices\":2,\"parentalControlAllowed\":true}},"
                + "\"devices\":[{\"udid\":\"a\",\"info\":{\"alias\":\"Ana\"}},"
                + "{\"udid\":\"b\",\"info\":{\"alias\":\"Ben\",\"confirmationStatus\":\"WAITING_CONFIRMATION\"}}],"
                + "\"safeZones\":[]}", AccountInfo.class);
        // PricePlanUtils reads the plan from the account saved here.
        AccountDataManager.getInstance().saveAccountInfo(account);

        assertTrue(PricePlanUtils.isParentalControlAllowed());
        // The plan leaves locateNowAllowed out, and that reads as not allowed.
        assertFalse(PricePlanUtils.isLocateNowAllowed());
        assertFalse(PricePlanUtils.isFreePlan());
        // The pending device takes no slot: 1 of 2 used.
        assertTrue(PricePlanUtils.hasDeviceSlotAvailable());
    }
}
