package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Body carrying the registration code the user typed in.
 */
public class MsisdnCodeObject {
    /**
     * The field is final, so the code is fixed once the body is built.
     */
    private final String code;

    public MsisdnCodeObject(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
