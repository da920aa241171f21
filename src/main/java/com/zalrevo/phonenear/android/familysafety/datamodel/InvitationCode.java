package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * The platform is always the name of DevicePlatform.Android.
 */
public class InvitationCode
{
    public final String confirmationCode;
    public final String platform;

    public InvitationCode(String confirmationCode)
    {
        this.confirmationCode = confirmationCode;
        this.platform = DevicePlatform.Android.name();
    }
}
