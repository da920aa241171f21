/*
 * Carries one originUdid string through a plain getter and setter, with no checks or defaults.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class LocationRequestFailed {
    private String originUdid;

    public String getOriginUdid() {
        return this.originUdid;
    }

    public void setOriginUdid(String originUdid) {
        this.originUdid = originUdid;
    }
}
