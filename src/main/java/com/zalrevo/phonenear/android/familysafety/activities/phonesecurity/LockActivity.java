/*
 * Full-screen notice shown when the device is locked remotely, able to appear over the keyguard
 * and wake the screen. It shows an optional message and an optional call-back button, both read
 * from intent extras. An emergency button appears only when the emergency intent resolves. The
 * unlock button just finishes the activity. Window flags are added once the window is attached,
 * and the toolbar shows only a logo.
 */
package com.zalrevo.phonenear.android.familysafety.activities.phonesecurity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.IntentChecker;

public class LockActivity extends BaseActivity
{
    private TextView messageTextView;
    private Button unlockButton;
    private Button emergencyButton;
    private View callButtonContainer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        AnalyticsManager.getInstance().dispatchEvent("DeviceLockedView", true, false);

        messageTextView = (TextView) findViewById(R.id.lock_message_text_view);
        callButtonContainer = findViewById(R.id.lock_call_button_container);
        unlockButton = (Button) findViewById(R.id.lock_unlock_button);
        emergencyButton = (Button) findViewById(R.id.lock_emergency_button);
        unlockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlocking only closes this screen; nothing else is changed here.
                finish();
            }
        });

        // The button is shown only if some app can handle the intent. INVISIBLE rather than GONE
        // keeps its space in the layout.
        final Intent emergencyIntent = IntentChecker.getEmergencyIntent();
        if (IntentChecker.isIntentResolvable(this, emergencyIntent))
        {
            emergencyButton.setVisibility(View.VISIBLE);
            emergencyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(emergencyIntent);
                }
            });
        }
        else
        {
            emergencyButton.setVisibility(View.INVISIBLE);
        }

        showMessageAndCall();
    }

    private void showMessageAndCall()
    {
        // Both extras are read from the launching intent; either may be absent.
        final String message = getIntent().getStringExtra("message");
        final String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // A null message leaves whatever text the layout defines.
        if (message != null)
        {
            messageTextView.setText(message);
        }
        // isEmpty treats both null and "" as no number, hiding the whole call container.
        if (TextUtils.isEmpty(phoneNumber))
        {
            callButtonContainer.setVisibility(View.GONE);
        }
        else
        {
            callButtonContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The intent is built and checked at tap time, so if no app can place calls
                    // the tap does nothing.
                    Intent intent = IntentChecker.getCallIntent(phoneNumber);
                    if (IntentChecker.isIntentResolvable(LockActivity.this, intent))
                    {
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        // Keeps the screen on, shows over the lock screen, turns the screen on and dismisses the
        // keyguard, so the notice is visible without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void setupToolbar()
    {
        new ToolbarBuilder(this).setLogoResource(R.drawable.logotipo_toolbar).build();
    }
}
