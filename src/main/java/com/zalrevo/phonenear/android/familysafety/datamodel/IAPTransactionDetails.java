/*
 * Nests one IAPTransactionDetail, built from a billing-library TransactionDetails, under a field
 * named transaction_details.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import com.anjlab.android.iab.v3.TransactionDetails;

public class IAPTransactionDetails
{

    public IAPTransactionDetail transaction_details;


    public IAPTransactionDetails(TransactionDetails td) {
        this.transaction_details = new IAPTransactionDetail(td);
    }

}
