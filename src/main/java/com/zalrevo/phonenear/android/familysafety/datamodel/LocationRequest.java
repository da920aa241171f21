/*
 * Holds a single origin udid string with a plain getter and setter; it is null until set.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class LocationRequest
{

    private String originUdid;

    public String getOriginUdid()
    {
        return originUdid;
    }

    public void setOriginUdid(String originUdid)
    {
        this.originUdid = originUdid;
    }

}
