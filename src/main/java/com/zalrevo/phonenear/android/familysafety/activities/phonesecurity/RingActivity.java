/*
 * Screen shown while the device is made to ring remotely. It shows a tinted ring icon, wakes and
 * shows itself over the lock screen, and closes on the dismiss button. Lifecycle callbacks only
 * log, but onDestroy also stops the ringing. Dismissing, pressing back or leaving with home all
 * finish the activity, which leads to onDestroy.
 */
package com.zalrevo.phonenear.android.familysafety.activities.phonesecurity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.managers.RingManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.DrawableUtils;

import logging.core.Logger;

public class RingActivity extends BaseActivity
{
    private static final String TAG = RingActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring);
        // Logger.log takes only the message here; TAG is not passed.
        Logger.log("onCreate");

        ImageView ringImageView = (ImageView) findViewById(R.id.ring_image_view);
        Drawable ringImage = DrawableUtils.getTintedDrawable(this, R.drawable.ring_icon);
        ringImageView.setImageDrawable(ringImage);

        AnalyticsManager.getInstance().dispatchEvent("DeviceRingingView", true, false);

        // Added in onCreate, unlike LockActivity, and without FLAG_KEEP_SCREEN_ON.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        final Button dismissButton = (Button) findViewById(R.id.ring_dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Logger.log("onRestart");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logger.log("onStart");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.log("onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.log("onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Logger.log("onStop");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.log("onDestroy");
        // Ringing stops only when the activity is destroyed, not when it is merely paused or
        // stopped.
        RingManager.stopRinging(this);
    }

    @Override
    public void onBackPressed()
    {
        // Defers to the default behaviour, which finishes the activity and so reaches onDestroy.
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Leaving by home triggers this hint, so finishing here makes sure the ringing stops
        // instead of continuing behind another app.
        finish();
        super.onUserLeaveHint();
    }

    @Override
    public void setupToolbar()
    {
        new ToolbarBuilder(this).setTitleResource(R.string.ring_remote_ring).build();
    }
}
