/*
 * Wraps one DeviceInfo in a public, mutable field so it travels as a single object.
 */
package com.zalrevo.phonenear.android.familysafety.events;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;

public class DeviceInfoHolder
{

    public DeviceInfo deviceInfo;

    public DeviceInfoHolder(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }
}
