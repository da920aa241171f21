/*
 * Bundles the values that describe this device for a registration: identity, alias and avatar,
 * phone number and its region, model and version details, locale settings and alert preferences.
 * The constructor reads nearly everything from DeviceIdentity, LocaleUtils and PhoneUtils at the
 * moment it runs, so an instance reflects the device as it was then. Only the alias, avatar,
 * region code, phone number and registration id come from the caller. Most fields are final and
 * are exposed only through getters.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zalrevo.phonenear.android.familysafety.util.LocaleUtils;
import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

public class Registration {

    private final String environment;
    private final String udid;
    private final String registrationId;
    private final String alias;
    private final String avatar;
    private final String platform;
    private final String phoneNumber;
    private final String phoneName;
    private final String model;
    private final boolean trackPosition;
    private final boolean receivePushAlerts;
    private final boolean receiveSmsAlerts;
    private final boolean hasTelephony;
    private final String timezone;
    private final String locale;
    private final String language;
    private String projectVersion;
    private String productVersion;
    private String phoneModel;
    private String phoneManufacturerName;
    private String phoneOSVersion;

    private final String phoneNumberRegionCode;

    /**
     * regionCode and phoneNumber are stored as given, with no parsing or validation here.
     */
    public Registration(Context context, String alias, String avatar, String regionCode, String phoneNumber, String registrationId) {

        this.environment = DeviceIdentity.getEnvironment(context);
        this.udid = DeviceIdentity.getUdid(context);
        this.registrationId = registrationId;
        this.alias = alias;
        this.avatar = avatar;
        // The platform is always the name of the Android constant.
        this.platform = DevicePlatform.Android.name();
        this.phoneNumber = phoneNumber;
        this.phoneNumberRegionCode = regionCode;
        // phoneName, model and phoneModel all take the same DeviceIdentity.getModel value.
        this.phoneName = DeviceIdentity.getModel();
        this.model = DeviceIdentity.getModel();
        // The three preference flags start true for every registration and are final with no
        // setters, so they cannot change afterwards.
        this.trackPosition = true;
        this.receivePushAlerts = true;
        this.receiveSmsAlerts = true;
        // Telephony support is reported from PhoneUtils.hasLine1Number for this context.
        this.hasTelephony = PhoneUtils.hasLine1Number(context);
        // The time zone, locale and language are read once here, so later changes to device
        // settings do not reach an existing instance.
        this.timezone = LocaleUtils.getTimeZoneId();
        this.locale = LocaleUtils.getLocaleString();
        this.language = LocaleUtils.getLanguageCode();
        this.projectVersion = DeviceIdentity.getProjectVersion(context);
        this.productVersion = DeviceIdentity.getProductVersion(context);
        this.phoneModel = DeviceIdentity.getModel();
        this.phoneManufacturerName = DeviceIdentity.getManufacturer();
        this.phoneOSVersion = DeviceIdentity.getOsVersion();
    }

    public String getEnvironment() {
        return environment;
    }

    public String getUdid() {
        return udid;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getAlias() {
        return alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public String getModel() {
        return model;
    }

    public boolean isTrackPosition() {
        return trackPosition;
    }

    public boolean isReceivePushAlerts() {
        return receivePushAlerts;
    }

    public boolean isReceiveSmsAlerts() {
        return receiveSmsAlerts;
    }

    public boolean isHasTelephony() {
        return hasTelephony;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocale() {
        return locale;
    }

    public String getLanguage() {
        return language;
    }

    public String getPhoneNumberRegionCode() {
        return phoneNumberRegionCode;
    }
}
