/*
 * Names the states a DeviceState can report; the constants carry no data or behaviour.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum DeviceStateType
{
    OK,

    NO_LOCATION,
    NOT_RESPONDING,
    REVERSE_GEOLOCATION,

    SAFEZONE_EVENT_IN,
    LOCATION_SERVICES_DISABLED,
    TRACK_POSITION_DISABLED,

    DeviceStateType,

    WAITING_CONFIRMATION
}
