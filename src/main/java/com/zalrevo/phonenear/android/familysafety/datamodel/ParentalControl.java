/*
 * Keeps an enabled flag and a revision number for each of two whitelists, contacts and apps, as
 * separate field pairs. Besides the plain accessors, the two update overloads copy the enabled
 * flag and the revision together from a WhiteListApps or WhiteListContacts object, so each pair is
 * refreshed in one step rather than field by field.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class ParentalControl {
    private boolean whiteListContactsEnabled;
    private long whiteListContactsRevision;

    private boolean whiteListAppsEnabled;
    private long whiteListAppsRevision;

    public boolean isWhiteListContactsEnabled() {
        return whiteListContactsEnabled;
    }

    public void setWhiteListContactsEnabled(boolean whiteListContactsEnabled) {
        this.whiteListContactsEnabled = whiteListContactsEnabled;
    }

    public long getWhiteListContactsRevision() {
        return whiteListContactsRevision;
    }

    public void setWhiteListContactsRevision(long whiteListContactsRevision) {
        this.whiteListContactsRevision = whiteListContactsRevision;
    }

    public boolean isWhiteListAppsEnabled() {
        return whiteListAppsEnabled;
    }

    public void setWhiteListAppsEnabled(boolean whiteListAppsEnabled) {
        this.whiteListAppsEnabled = whiteListAppsEnabled;
    }

    public long getWhiteListAppsRevision() {
        return whiteListAppsRevision;
    }

    public void setWhiteListAppsRevision(long whiteListAppsRevision) {
        this.whiteListAppsRevision = whiteListAppsRevision;
    }

    /**
     * A null argument leaves both app fields as they were rather than clearing them.
     */
    public void update(WhiteListApps whiteListApps) {

        if (whiteListApps != null) {
            this.whiteListAppsEnabled = whiteListApps.isEnabled();
            this.whiteListAppsRevision = whiteListApps.getRevision();
        }
    }

    /**
     * Same as the apps overload: null is ignored, otherwise enabled and revision are both
     * replaced.
     */
    public void update(WhiteListContacts whiteListContacts) {
        if (whiteListContacts != null) {
            this.whiteListContactsEnabled = whiteListContacts.isEnabled();
            this.whiteListContactsRevision = whiteListContacts.getRevision();
        }
    }
}
