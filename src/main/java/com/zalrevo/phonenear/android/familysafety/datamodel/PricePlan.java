package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * The user's current plan; PricePlanUtils reads its limits. A missing flag means not allowed.
 */
public class PricePlan {
    private String id;
    /**
     * A missing field leaves the Java default: false for each flag and 0 for maxDevices. That is
     * why a missing flag reads as not allowed.
     */
    private boolean free;
    private int maxDevices;
    private boolean parentalControlAllowed;
    private boolean locateNowAllowed;
    private boolean phoneSecurityAllowed;

    public String getId() {
        return id;
    }

    public boolean isFree() {
        return free;
    }

    public int getMaxDevices() {
        return maxDevices;
    }

    public boolean isParentalControlAllowed() {
        return parentalControlAllowed;
    }

    public boolean isLocateNowAllowed() {
        return locateNowAllowed;
    }

    public boolean isPhoneSecurityAllowed() {
        return phoneSecurityAllowed;
    }
}
