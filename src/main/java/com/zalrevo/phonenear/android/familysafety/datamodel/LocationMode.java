/*
 * Names four location modes and maps text back to them.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum LocationMode
{
    LOCATION_MODE_BATTERY_SAVING,
    LOCATION_MODE_HIGH_ACCURACY,
    LOCATION_MODE_OFF,
    LOCATION_MODE_SENSORS_ONLY;

    /**
     * Matches the full constant name ignoring case, so "location_mode_off" gives LOCATION_MODE_OFF
     * but "OFF" gives null. Null or unmatched input returns null instead of throwing as valueOf
     * would.
     */
    public static LocationMode fromString(String value)
    {
        if (value != null)
        {
            for (LocationMode map : LocationMode.values())
            {
                if (value.equalsIgnoreCase(map.name()))
                {
                    return map;
                }
            }
        }
        return null;
    }
}
