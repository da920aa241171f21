/*
 * Shows the lock flow screen: it reads the device udid from the launching intent and adds a
 * LockFlowFragment for it through FragmentNavigator.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.os.Bundle;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.ui.LockFlowFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.FragmentNavigator;

public class LockFlowActivity extends BaseActivity
{
    @Override
    public void setupToolbar()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_flow);

        String deviceUdid = getIntent().getStringExtra("udid");

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding again would stack a second copy.
        if(savedInstanceState == null)
        {
            FragmentNavigator navigator = new FragmentNavigator(this);
            navigator.addFragment(LockFlowFragment.newInstance(deviceUdid));
        }
    }
}
