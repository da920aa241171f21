package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.DeviceInfoPanel;
import com.zalrevo.phonenear.android.familysafety.ui2.device.DeviceController;

/**
 * Rows of the map's device detail sheet: the device card, then the device's family history
 * (loaded by the loading row).
 */
public class DeviceInfoAdapter extends FamilyHistoryAdapter2 {

    public DeviceInfoAdapter(Context context, final DeviceInfoPanel.Listener listener) {
        super(context, new DeviceController.Listener() {
            @Override
            public void onDeviceSelected(DeviceInfo deviceInfo) {
                listener.onDeviceSelected(deviceInfo);
            }
        });
    }

    public DeviceInfo getDeviceInfo() {
        return getDevice();
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        setDevice(deviceInfo);
    }
}
