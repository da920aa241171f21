/*
 * Pairs an originUdid string with a Location through plain getters and setters; both stay null
 * until set, since the empty constructor assigns nothing.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class LocationResponse {
    private String originUdid;
    private Location location;

    public LocationResponse() {
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getOriginUdid() {
        return this.originUdid;
    }

    public void setOriginUdid(String originUdid) {
        this.originUdid = originUdid;
    }
}
