/*
 * Plain mutable holder that pairs a DeviceStateType with an alert flag, a location flag, and
 * message text and color.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class DeviceState
{
    public boolean hasLocation;
    public boolean isAlert;
    public int messageColor;
    public String message;

    public DeviceStateType state;

}
