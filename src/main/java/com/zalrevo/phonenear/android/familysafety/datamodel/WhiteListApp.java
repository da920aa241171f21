package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

/**
 * One app of a device's whitelist policy, with the periods it is blocked in when its mode is
 * BLOCK_PERIODICALLY.
 */
public class WhiteListApp {
    private String packageName;
    private AppBlockMode blockMode;
    /**
     * This only has meaning when blockMode is BLOCK_PERIODICALLY. Each entry names a
     * WhiteListPeriod by its id.
     */
    private List<EnabledPeriod> enabledPeriods;

    public String getPackageName() {
        return packageName;
    }

    public AppBlockMode getBlockMode() {
        return blockMode;
    }

    public List<EnabledPeriod> getEnabledPeriods() {
        return enabledPeriods;
    }
}
