package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Lock command: the PIN that unlocks, the message shown and the number the locked phone may call.
 */
public class Lock {
    /**
     * All three fields come only from the parsed command; the class has no setters.
     */
    private String pin;
    private String message;
    private String phoneNumber;

    public String getPin() {
        return pin;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
