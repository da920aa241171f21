/*
 * Runs a panic alert countdown. Half a second after creation, a CounterImageView counts down from
 * a resource-defined number of seconds, showing and vibrating on each tick, and when it ends it
 * starts PanicAlertIntentService. Results come back over EventBus as a TextStatusResult or
 * ErrorResult tagged "PANIC_ALERT", and they are received only while the activity is started.
 * Success shows a confirmation dialog and failure shows the error; either closes the screen once
 * handled. Cancel or destruction stops the countdown, including a start still waiting on its
 * delay.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.components.CounterImageView;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.intentservices.PanicAlertIntentService;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import de.greenrobot.event.EventBus;

public class PanicAlertActivity extends BaseActivity
{
    private CounterImageView countdownImage;
    private TextView countdownText;
    private Button cancelButton;
    /**
     * Kept so stopCountdown can remove it if the delayed start has not run yet.
     */
    private Runnable countdownStarter;

    @Override
    public void setupToolbar()
    {
        new ToolbarBuilder(this).enableBackNavigation().setTitleResource(R.string.panic_alert_toolbar_title).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_panic_alert);

        AnalyticsManager.getInstance().dispatchEvent("PanicAlertView", true, false);
        cancelButton = (Button) findViewById(R.id.panic_alert_cancel_button);
        countdownImage = (CounterImageView) findViewById(R.id.panic_alert_countdown_image_view);
        countdownText = (TextView) findViewById(R.id.panic_alert_countdown_text_view);

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsManager.getInstance().trackEvent("PanicAlertCancel");
                stopCountdown();
                finish();
            }
        });

        countdownImage.setOnCounterChangeListener(new CounterImageView.OnCounterChangeListener()
        {
            @Override
            public void onStop()
            {
                countdownText.setText(R.string.empty);
            }

            @Override
            public void onFinish()
            {
                onCountdownFinished();
            }

            @Override
            public void onTick(final int seconds)
            {
                // Posting through the text view runs the number update and the 350 ms vibration on
                // the UI thread.
                countdownText.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        countdownText.setText(String.valueOf(seconds));
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(350);
                    }
                });
            }
        });

        startCountdown();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered only between onStart and onStop, so results posted while the activity is
        // stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Also removes a start still waiting in its 500 ms delay.
        stopCountdown();
    }

    protected void startCountdown()
    {
        // do not instantly start countdown. show the first number after some time
        countdownStarter = new Runnable()
        {
            @Override
            public void run()
            {
                int countdown = getResources().getInteger(R.integer.alert_countdown_time_in_seconds);
                countdownImage.start(countdown);
            }
        };
        countdownImage.postDelayed(countdownStarter, 500);
    }

    protected void stopCountdown()
    {
        // Removing the pending starter first means a cancel within the first 500 ms leaves the
        // counter never started.
        countdownImage.removeCallbacks(countdownStarter);
        countdownImage.stop();
    }

    protected void onCountdownFinished()
    {
        // The progress indicator stays until a PANIC_ALERT TextStatusResult or ErrorResult
        // arrives.
        showProgress(true);
        PanicAlertIntentService.start(this);
    }

    public void onEventMainThread(TextStatusResult result)
    {
        // These event types are shared with other operations, so only results tagged PANIC_ALERT
        // are handled here.
        if("PANIC_ALERT".equals(result.text))
        {
            showProgress(false);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // A 1000 ms vibration, longer than the 350 ms ticks, marks that the alert went
            // through.
            vibrator.vibrate(1000);

            new MaterialDialog.Builder(this)
                    .content(R.string.panic_alert_dialog_success)
                    .callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive(MaterialDialog dialog)
                        {
                            super.onPositive(dialog);
                            // The screen closes only when the user confirms the dialog.
                            finish();
                        }
                    })
                    .positiveText(R.string.ok).show();
        }
    }

    public void onEventMainThread(ErrorResult result)
    {
        // For ErrorResult the tag is in `message`, while the text to show is in `error`.
        if("PANIC_ALERT".equals(result.message))
        {
            showProgress(false);
            showMessageDialog(result.error, new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    // Any dismissal of the error dialog closes the screen.
                    finish();
                }
            });
        }
    }
}
