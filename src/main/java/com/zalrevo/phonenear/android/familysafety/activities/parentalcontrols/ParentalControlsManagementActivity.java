/*
 * Hosts the parental controls screen for one device, identified by the "EXTRA_DEVICE_UDID" intent
 * extra. It passes that id into a ParentalControlsDeviceFragment and sets a titled toolbar.
 */
package com.zalrevo.phonenear.android.familysafety.activities.parentalcontrols;

import android.os.Bundle;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.fragments.parentalcontrols.ParentalControlsDeviceFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.FragmentNavigator;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

public class ParentalControlsManagementActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_controls);

        // Read as is; if the extra is absent, null is handed to the fragment.
        String deviceUdid = getIntent().getStringExtra("EXTRA_DEVICE_UDID");

        // Adds the fragment only on first creation, because on recreation Android restores
        // fragments already attached and adding again would stack a duplicate.
        if (savedInstanceState == null)
        {
            FragmentNavigator navigator = new FragmentNavigator(this);
            navigator.addFragment(ParentalControlsDeviceFragment.newInstance(deviceUdid));
        }
    }

    @Override
    public void setupToolbar()
    {
        ToolbarBuilder builder = new ToolbarBuilder(this);
        builder.setTitleResource(R.string.parental_controls_device_toolbar_title);
        builder.build();
    }
}
