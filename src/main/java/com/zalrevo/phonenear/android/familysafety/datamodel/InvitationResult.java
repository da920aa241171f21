/*
 * Pairs accepted and rejected lists of InvitationResponse, fixed at construction. The lists are
 * stored as given, not copied, so their contents can still change.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

public class InvitationResult
{
    private final List<InvitationResponse> accepted;
    private final List<InvitationResponse> rejected;

    public InvitationResult(List<InvitationResponse> accepted, List<InvitationResponse> rejected)
    {
        this.accepted = accepted;
        this.rejected = rejected;
    }

    public List<InvitationResponse> getAccepted()
    {
        return accepted;
    }

    public List<InvitationResponse> getRejected()
    {
        return rejected;
    }
}
