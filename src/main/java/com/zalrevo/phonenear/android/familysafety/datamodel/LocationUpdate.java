package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Answer to a Locate command: the fresh location of this device.
 */
public class LocationUpdate {
    private Location location;

    /**
     * The given Location reference is kept as is, null included.
     */
    public LocationUpdate(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
