package com.zalrevo.phonenear.android.familysafety.events;

/**
 * Result of a login or invitation check: the tokens and the account status read from the reply
 * headers; any of them is null when its header was missing.
 */
public class DeviceCheckEvent
{

    public final String token;
    public final String refreshToken;
    /**
     * This is the raw header text; callers must allow for null.
     */
    public final String accountStatus;

    public DeviceCheckEvent(String token, String refreshToken, String accountStatus)
    {
        this.token = token;
        this.refreshToken = refreshToken;
        this.accountStatus = accountStatus;
    }
}
