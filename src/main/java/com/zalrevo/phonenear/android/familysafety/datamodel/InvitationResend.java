/*
 * Carries a platform origin fixed to Android and a telephony flag read from PhoneUtils at
 * construction. The platform setter is private, so outside code cannot change the origin, while
 * hasTelephony can be overwritten later.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

public class InvitationResend
{
    private String platformOrigin;
    private boolean hasTelephony;

    public InvitationResend(Context context)
    {
        this.platformOrigin = DevicePlatform.Android.name();
        this.hasTelephony = PhoneUtils.hasLine1Number(context);
    }

    public String getPlatformOrigin()
    {
        return platformOrigin;
    }

    private void setPlatformOrigin(String platformOrigin)
    {
        this.platformOrigin = platformOrigin;
    }

    public boolean hasTelephony()
    {
        return hasTelephony;
    }

    public void setHasTelephony(boolean hasTelephony)
    {
        this.hasTelephony = hasTelephony;
    }
}
