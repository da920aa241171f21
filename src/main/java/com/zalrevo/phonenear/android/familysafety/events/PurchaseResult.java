/*
 * Pairs a success flag with the billing library's TransactionDetails; both public fields stay
 * mutable after construction.
 */
package com.zalrevo.phonenear.android.familysafety.events;

import com.anjlab.android.iab.v3.TransactionDetails;

public class PurchaseResult
{

    public boolean success;
    public TransactionDetails details;

    public PurchaseResult(boolean success, TransactionDetails details)
    {
        this.success = success;
        this.details = details;
    }
}
