package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

/**
 * Body of GET api/account: the signed-in user, the family's devices and its safe zones.
 */
public class AccountInfo {
    private User user;
    private List<DeviceInfo> devices;
    private List<SafeZone> safeZones;

    public User getUser() {
        return user;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }

    public List<SafeZone> getSafeZones() {
        return safeZones;
    }

    public void setSafeZones(List<SafeZone> safeZones) {
        this.safeZones = safeZones;
    }
}
