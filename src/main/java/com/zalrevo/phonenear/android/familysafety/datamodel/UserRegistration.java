package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Body of the user registration: the full name, the user name (an e-mail or a phone number with
 * its country code) and the password.
 */
public class UserRegistration {
    private final String displayName;
    private final String userName;
    private final String password;

    /**
     * There are no getters; the fields are only read when the body is serialized. The password is
     * held exactly as given.
     */
    public UserRegistration(String displayName, String userName, String password) {
        this.displayName = displayName;
        this.userName = userName;
        this.password = password;
    }
}
