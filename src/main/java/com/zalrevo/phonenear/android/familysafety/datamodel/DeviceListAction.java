package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Push payload telling that a device was added, updated or deleted ("add", "update", "delete").
 */
public class DeviceListAction {
    private String action;

    public String getAction() {
        return action;
    }
}
