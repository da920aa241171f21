package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Body carrying the phone number a registration code is sent to.
 */
public class MsisdnObject {
    /**
     * There is no getter; the value is only read when this body is serialized.
     */
    private final String msisdn;

    public MsisdnObject(String msisdn) {
        this.msisdn = msisdn;
    }
}
