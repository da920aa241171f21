/*
 * Keeps an in-memory copy of the account's user, devices and safe zones, loaded from
 * DevicePreferences when the single lazily created instance is first requested. Devices are sorted
 * by display name and zones by name with the default locale's Collator, then put into
 * insertion-ordered maps keyed by udid or id, so the list getters return them in that sorted
 * order. Changes are persisted through saveAccountInfo, which rebuilds both maps, posts
 * REFRESH_DEVICES and REFRESH_SAFEZONES text messages on the default EventBus and writes the info
 * back to preferences. requestRefresh only starts AccountInfoIntentService.
 */
package com.zalrevo.phonenear.android.familysafety.managers;

import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.User;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.intentservices.AccountInfoIntentService;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import de.greenrobot.event.EventBus;

public class AccountDataManager {

    private User currentUser;
    /**
     * Keyed by udid. The LinkedHashMap keeps the order that sortDevices produced, and when a udid
     * repeats, the later device replaces the earlier value but keeps the first one's position.
     */
    private final Map<String, DeviceInfo> devicesByUdid;
    private final Map<String, SafeZone> safeZonesById;

    public static AccountDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class delays construction until getInstance first runs, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        public static final AccountDataManager INSTANCE = new AccountDataManager();
    }

    private AccountDataManager() {
        devicesByUdid = new LinkedHashMap<>();
        safeZonesById = new LinkedHashMap<>();
        // With no stored account info, both maps stay empty, currentUser stays null and no refresh
        // events are posted.
        applyAccountInfo(getAccountInfo());
    }

    private AccountInfo getAccountInfo() {
        return DevicePreferences.getAccountInfo();
    }

    /**
     * For a non-null argument, both maps are rebuilt, and each rebuild posts its own refresh
     * message, even when its list is null.
     */
    private void applyAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            currentUser = accountInfo.getUser();
            storeDevices(sortDevices(accountInfo.getDevices()));
            storeSafeZones(sortSafeZones(accountInfo.getSafeZones()));
        }
    }

    public void requestRefresh() {
        AccountInfoIntentService.start(FamilySafetyApplication.getContext());
    }

    public void saveAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            applyAccountInfo(accountInfo);
            // The in-memory maps are updated before the account info is written to preferences.
            DevicePreferences.setAccountInfo(accountInfo);
        }
    }

    public List<DeviceInfo> getDevices() {
        // Returns a new list, so callers can change it without touching the map.
        return new ArrayList<>(devicesByUdid.values());
    }

    private void storeDevices(List<DeviceInfo> devices) {
        devicesByUdid.clear();
        if (devices != null) {
            for (DeviceInfo device : devices) {
                devicesByUdid.put(device.getUdid(), device);
            }
        }
        // Posted even when devices is null, after the map has been emptied.
        EventBus.getDefault().post(new TextMessage("REFRESH_DEVICES"));
    }

    public User getUser() {
        return currentUser;
    }

    /**
     * The device goes into the map first and lands at the end. The stored account info then takes
     * the map's devices and is saved, which sorts and rebuilds the map: adding Bob to Anna, Zed
     * gives Anna, Zed, Bob, then Anna, Bob, Zed. With no stored account info, the device stays
     * only in memory.
     */
    public void addDevice(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            devicesByUdid.put(deviceInfo.getUdid(), deviceInfo);
            AccountInfo accountInfo = getAccountInfo();
            if (accountInfo != null) {
                accountInfo.setDevices(getDevices());
                saveAccountInfo(accountInfo);
            }
        }
    }

    /**
     * An unknown udid changes nothing in the map, but the account info is still saved and both
     * refresh events are still posted.
     */
    public void removeDevice(String udid) {
        if (udid != null) {
            devicesByUdid.remove(udid);
            AccountInfo accountInfo = getAccountInfo();
            if (accountInfo != null) {
                accountInfo.setDevices(getDevices());
                saveAccountInfo(accountInfo);
            }
        }
    }

    public DeviceInfo getCurrentDevice() {
        // Looks this device up by the udid from DeviceIdentity; the result is null when the
        // account holds no entry for it.
        String udid = DeviceIdentity.getUdid(FamilySafetyApplication.getContext());
        return devicesByUdid.get(udid);
    }

    public DeviceInfo getDeviceByUdid(String udid) {
        return devicesByUdid.get(udid);
    }

    /**
     * Does nothing when no account info is stored; a null list empties the safe-zone map.
     */
    public void setSafeZones(List<SafeZone> zones) {
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            accountInfo.setSafeZones(zones);
            saveAccountInfo(accountInfo);
        }
    }

    public List<SafeZone> getSafeZones() {
        return new ArrayList<>(safeZonesById.values());
    }

    private void storeSafeZones(List<SafeZone> safeZones) {
        safeZonesById.clear();
        if (safeZones != null) {
            for (SafeZone safeZone : safeZones) {
                safeZonesById.put(safeZone.getId(), safeZone);
            }
        }
        EventBus.getDefault().post(new TextMessage("REFRESH_SAFEZONES"));
    }

    public SafeZone getSafeZoneById(String safeZoneId) {
        return safeZonesById.get(safeZoneId);
    }

    /**
     * Sorts the given list in place and returns that same list; a null list gives null.
     */
    public static List<DeviceInfo> sortDevices (List<DeviceInfo> devices) {
        if (devices == null) {
            return null;
        }
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(devices, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareDevices((DeviceInfo) o1, (DeviceInfo) o2);
            }

            public int compareDevices(DeviceInfo device1, DeviceInfo device2) {
                return collator.compare(device1.getDisplayName(), device2.getDisplayName());
            }
        });

        return devices;
    }

    public static List<SafeZone> sortSafeZones (List<SafeZone> safeZones) {
        if (safeZones == null) {
            return null;
        }
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(safeZones, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSafeZones((SafeZone) o1, (SafeZone) o2);
            }

            public int compareSafeZones(SafeZone zone1, SafeZone zone2) {
                return collator.compare(zone1.getName(), zone2.getName());
            }
        });

        return safeZones;
    }

}
