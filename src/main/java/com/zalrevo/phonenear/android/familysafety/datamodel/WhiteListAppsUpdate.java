package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Push payload: the current revision and enabled flag of a device's app whitelist.
 */
public class WhiteListAppsUpdate {
    /**
     * This carries only the revision and the flag; the app list itself comes from a separate
     * fetch.
     */
    private long revision;
    private boolean enabled;

    public long getRevision() {
        return revision;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
