package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Panic alert payload. The sender posts its whole Status; only the location is read here.
 */
public class PanicAlertEvent {
    /**
     * This stays null when the payload has no location field.
     */
    private Location location;

    public Location getLocation() {
        return location;
    }
}
