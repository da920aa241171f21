package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrevo.phonenear.android.familysafety.adapters.DeviceAdapter;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's list of device avatars; a tap on an avatar is reported to the listener.
 */
public class DeviceAvatarsController {

    public interface DeviceAvatarsListener {
        void onDeviceListClick(DeviceInfo device);
    }

    private final DeviceAdapter adapter;
    private DeviceAvatarsListener listener;

    public DeviceAvatarsController(Context context, ListView listView) {
        // The list starts empty; setDevices fills it.
        adapter = new DeviceAdapter(context, new ArrayList<DeviceInfo>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before setListener are ignored.
                if (listener != null) {
                    listener.onDeviceListClick(adapter.getItem(position));
                }
            }
        });
    }

    public void setListener(DeviceAvatarsListener listener) {
        this.listener = listener;
    }

    public void setDevices(List<DeviceInfo> devices) {
        // The adapter is cleared first, so the list shows exactly the given devices, in the given
        // order.
        adapter.clear();
        adapter.addAll(devices);
    }
}
