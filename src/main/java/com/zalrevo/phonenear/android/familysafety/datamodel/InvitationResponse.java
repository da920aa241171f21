/*
 * Mutable holder that pairs an InvitationRequest with SMS and email flags, a udid, an invitation
 * code and a reason string. Every member is a plain getter or setter with no checks. Booleans
 * default to false and the other fields to null until set. InvitationResult groups these objects
 * into accepted and rejected lists.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class InvitationResponse
{
    private InvitationRequest invitationRequest;
    private boolean smsEnabled;
    private boolean emailEnabled;
    private String udid;
    private String invitationCode;
    private String reason;

    public InvitationRequest getInvitationRequest()
    {
        return invitationRequest;
    }

    public void setInvitationRequest(InvitationRequest invitationRequest)
    {
        this.invitationRequest = invitationRequest;
    }

    public String getInvitationCode()
    {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode)
    {
        this.invitationCode = invitationCode;
    }

    public boolean isEmailEnabled()
    {
        return emailEnabled;
    }

    public void setEmailEnabled(boolean emailEnabled)
    {
        this.emailEnabled = emailEnabled;
    }

    public boolean isSmsEnabled()
    {
        return smsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled)
    {
        this.smsEnabled = smsEnabled;
    }

    public String getUdid()
    {
        return udid;
    }

    public void setUdid(String udid)
    {
        this.udid = udid;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }
}
