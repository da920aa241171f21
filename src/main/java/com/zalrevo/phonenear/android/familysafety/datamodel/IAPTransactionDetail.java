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
     * stay null when td.e is null.
     */
    public IAPTransactionDetail(TransactionDetails td) {

        this.productId = td.a;
        this.token = td.c;
        // The date is stored preformatted as a string rather than as the raw value.
        this.date = DateUtils2.formatDate(td.d);
        this.orderId = td.b;
        if (td.e != null) {
            this.signature = td.e.b;
            this.rawResponse = td.e.a;
        }

    }

}
