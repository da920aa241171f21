package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

/**
 * Push payload carrying the account's complete list of safe zones.
 */
public class SafeZones {
    private List<SafeZone> safeZones;

    public List<SafeZone> getSafeZones() {
        return safeZones;
    }
}
