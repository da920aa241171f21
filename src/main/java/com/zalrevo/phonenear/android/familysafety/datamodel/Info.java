/*
 * Mutable bean for a device's profile. It holds identity (alias, avatar, platform, phone name,
 * model), phone number and region, the push, SMS, own-push and tracking toggles, confirmation
 * status and code, picture revision and guid, and build version data. Apart from isCustomAvatar,
 * every method is a plain getter or setter with no checks. Booleans default to false,
 * pictureRevision to 0 and object fields to null until set.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class Info
{
    private String alias;
    private String avatar;
    private String platform;
    private String phoneName;
    private String phoneNumber;
    private String phoneNumberRegionCode;
    private boolean receivePushAlerts;
    private boolean receiveSmsAlerts;
    private boolean receiveOwnPushAlerts;
    private String model;
    private String confirmationStatus;
    private String confirmationCode;
    private boolean hasTelephony;
    private long pictureRevision;
    private String pictureGuid;
    private boolean trackPosition;
    private BuildVersion productBuildVersion;

    /**
     * These two have getters but no setters, so nothing in this class assigns them; they stay null
     * unless filled by means outside it.
     */
    private String projectVersion;
    private String productVersion;


    /**
     * Returns the stored BuildVersion reference itself, not a copy.
     */
    public BuildVersion getProductBuildVersion() {
        return productBuildVersion;
    }

    public void setProductBuildVersion(BuildVersion productBuildVersion) {
        this.productBuildVersion = productBuildVersion;
    }

    public String getProductVersion(){ return productVersion;}

    public String getProjectVersion() { return projectVersion;}

    public boolean isReceiveOwnPushAlertsEnabled()
    {
        return receiveOwnPushAlerts;
    }

    public void setReceiveOwnPushAlerts(boolean receiveOwnPushAlerts)
    {
        this.receiveOwnPushAlerts = receiveOwnPushAlerts;
    }

    public boolean isTrackPositionEnabled() { return trackPosition;}

    public void setTrackPosition(boolean trackPosition)
    {
        this.trackPosition = trackPosition;
    }

    public boolean isReceiveSmsAlertsEnabled()
    {
        return receiveSmsAlerts;
    }

    public void setReceiveSmsAlerts(boolean receiveSmsAlerts)
    {
        this.receiveSmsAlerts = receiveSmsAlerts;
    }

    public boolean isReceivePushAlertsEnabled()
    {
        return receivePushAlerts;
    }

    public void setReceivePushAlerts(boolean receivePushAlerts)
    {
        this.receivePushAlerts = receivePushAlerts;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneName()
    {
        return phoneName;
    }

    public void setPhoneName(String phoneName)
    {
        this.phoneName = phoneName;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    /**
     * Returns true only when avatar is non-null and equals "custom" ignoring case. For example,
     * "Custom" gives true, while "boy" and null give false. The null check runs first so a missing
     * avatar returns false instead of throwing.
     */
    public boolean isCustomAvatar()
    {
        return avatar != null && avatar.equalsIgnoreCase("custom");
    }

    public boolean hasTelephony()
    {
        return hasTelephony;
    }

    public void setHasTelephony(boolean hasTelephony)
    {
        this.hasTelephony = hasTelephony;
    }

    public long getPictureRevision()
    {
        return pictureRevision;
    }

    public void setPictureRevision(long pictureRevision)
    {
        this.pictureRevision = pictureRevision;
    }

    public String getPictureGuid()
    {
        return pictureGuid;
    }

    public void setPictureGuid(String pictureGuid)
    {
        this.pictureGuid = pictureGuid;
    }

    public String getPhoneNumberRegionCode()
    {
        return phoneNumberRegionCode;
    }

    public void setPhoneNumberRegionCode(String phoneNumberRegionCode)
    {
        this.phoneNumberRegionCode = phoneNumberRegionCode;
    }

    /**
     * Status and code are free-form strings here; no value is checked or normalised.
     */
    public String getConfirmationStatus()
    {
        return confirmationStatus;
    }

    public void setConfirmationStatus(String confirmationStatus)
    {
        this.confirmationStatus = confirmationStatus;
    }

    public String getConfirmationCode()
    {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode)
    {
        this.confirmationCode = confirmationCode;
    }
}
