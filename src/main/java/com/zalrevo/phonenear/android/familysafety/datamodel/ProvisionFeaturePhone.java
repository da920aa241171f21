package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.UUID;

/**
 * Body that adds a feature phone to the family. The phone has no app to register itself, so its
 * udid is made here; the reply carries no body.
 */
public class ProvisionFeaturePhone {
    private final String udid;
    private final String alias;
    private final String avatar;
    private final String phoneNumber;
    private final String phoneNumberRegionCode;

    public ProvisionFeaturePhone(String alias, String avatar, String phoneNumber, String phoneNumberRegionCode) {
        // The udid is random for each instance, so two bodies built for the same phone carry
        // different udids. A retry should resend this same object.
        this.udid = UUID.randomUUID().toString();
        this.alias = alias;
        this.avatar = avatar;
        this.phoneNumber = phoneNumber;
        this.phoneNumberRegionCode = phoneNumberRegionCode;
    }

    public String getUdid() {
        return udid;
    }

    public String getAlias() {
        return alias;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
