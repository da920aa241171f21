/*
 * Pairs a device udid with a feature name, both as strings. The feature is free text rather than a
 * PricePlanUpgradeFeature value, so any string is accepted.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class PricePlanUpgradeInfo {
    private String udid;
    private String feature;

    public PricePlanUpgradeInfo(String udid, String feature) {
        this.udid = udid;
        this.feature = feature;
    }

    public String getUdid() {
        return this.udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getFeature() {
        return this.feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }
}
