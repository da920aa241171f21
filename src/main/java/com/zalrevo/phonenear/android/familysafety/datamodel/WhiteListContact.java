package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * A number a device may call or be called from while its contact whitelist is on. The id is given
 * by the server.
 */
public class WhiteListContact {
    /**
     * The id has no setter, so a contact created in the app keeps id 0. Only name and number can
     * be edited.
     */
    private long id;
    private String name;
    private String phoneNumber;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
