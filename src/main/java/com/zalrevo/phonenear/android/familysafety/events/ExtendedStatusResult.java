/*
 * StatusResult with a mutable detail string; its protected constructor leaves checkType and
 * outcome null.
 */
package com.zalrevo.phonenear.android.familysafety.events;

public class ExtendedStatusResult extends StatusResult
{

    public String detail;

    protected ExtendedStatusResult()
    {
        super(null, null);
    }
}
