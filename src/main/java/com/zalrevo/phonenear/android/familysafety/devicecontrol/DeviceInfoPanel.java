/*
 * Wraps a RecyclerView that shows a single DeviceInfo through a DeviceInfoAdapter. The constructor
 * gives the view a LinearLayoutManager and a default item animator, then hides it. show builds a
 * fresh adapter holding the current listener and makes the view visible. hide drops the adapter
 * and sets the view to GONE, so getDevice returns null whenever the panel is hidden.
 */
package com.zalrevo.phonenear.android.familysafety.devicecontrol;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrevo.phonenear.android.familysafety.adapters.DeviceInfoAdapter;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;

public class DeviceInfoPanel {

    private Context context;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    private DeviceInfoAdapter adapter;

    private Listener listener;

    public DeviceInfoPanel(Context context, RecyclerView recyclerView) {
        this.context = context;

        this.layoutManager = new LinearLayoutManager(context);
        this.recyclerView = recyclerView;

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starting hidden keeps adapter null until the first show call, so getDevice has nothing
        // to return before then.
        hide();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isVisible() {
        return recyclerView.getVisibility() == View.VISIBLE;
    }

    public DeviceInfo getDevice() {
        DeviceInfo device = null;

        if (adapter != null) {
            device = adapter.getDeviceInfo();
        }

        return device;
    }

    public void show(DeviceInfo deviceInfo) {
        // The listener is handed over when the adapter is built, so setListener must come before
        // show; a later setListener only reaches the adapter made by the next show.
        adapter = new DeviceInfoAdapter(context, listener);
        adapter.setDeviceInfo(deviceInfo);

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        adapter = null;

        recyclerView.setAdapter(null);
        recyclerView.setVisibility(View.GONE);
    }

    public interface Listener {

        void onDeviceSelected(DeviceInfo deviceInfo);

    }

}
