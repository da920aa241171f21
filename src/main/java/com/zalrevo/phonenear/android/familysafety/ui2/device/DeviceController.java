package com.zalrevo.phonenear.android.familysafety.ui2.device;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;

/**
 * Device detail sheet callbacks.
 */
public class DeviceController {

    /**
     * It has a single method, so a lambda or a method reference can implement it.
     */
    public interface Listener {

        /**
         * The user touched the sheet's device header; the sheet is to close on that device.
         */
        void onDeviceSelected(DeviceInfo deviceInfo);
    }
}
