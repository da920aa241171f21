package com.zalrevo.phonenear.android.familysafety.datamodel;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

public class IAPTransactionDetail
{

    public String productId;
    public String token;
    public String orderId;
    public String date;
    public String signature;
    public String rawResponse;


    /**
     * Copies the billing library's transaction into flat public fields. Signature and rawResponse
     * stay null when td.purchaseInfo is null.
     */
    public IAPTransactionDetail(TransactionDetails td) {

        this.productId = td.productId;
        this.token = td.purchaseToken;
        // The date is stored preformatted as a string rather than as the raw value.
        this.date = DateUtils2.formatDate(td.purchaseTime);
        this.orderId = td.orderId;
        if (td.purchaseInfo != null) {
            this.signature = td.purchaseInfo.signature;
            this.rawResponse = td.purchaseInfo.responseData;
        }

    }

}
