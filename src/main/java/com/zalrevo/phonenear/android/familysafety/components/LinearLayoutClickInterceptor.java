/*
 * A LinearLayout that treats a short press anywhere over it, including over its children, as a
 * tap. onInterceptTouchEvent records the time of ACTION_DOWN. On ACTION_UP within 200 ms it calls
 * the listener and takes over the event. setOnInterceptListener also installs a click listener
 * that calls the same listener.
 */
package com.zalrevo.phonenear.android.familysafety.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import timber.log.Timber;

public class LinearLayoutClickInterceptor extends LinearLayout
{
    private static final String TAG = LinearLayoutClickInterceptor.class.getSimpleName();
    private OnTapListener interceptListener;

    long downTime;
    /**
     * The longest press, in milliseconds, that still counts as a tap.
     */
    final int clickThreshold = 200;

    public LinearLayoutClickInterceptor(Context context)
    {
        super(context);
    }

    public LinearLayoutClickInterceptor(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LinearLayoutClickInterceptor(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnInterceptListener(final OnTapListener listener)
    {
        this.interceptListener = listener;
        // Covers presses that no child takes up. In that case the framework stops asking
        // onInterceptTouchEvent after the down event.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onTap();
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        Timber.d("onInterceptTouchEvent");
        switch(ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:

                Timber.d("onInterceptTouchEvent.ACTION_DOWN");
                // Uses wall-clock time, so the measured duration follows any change to the system
                // clock.
                downTime = Calendar.getInstance().getTimeInMillis();

                break;
            case MotionEvent.ACTION_MOVE:

                Timber.d("onInterceptTouchEvent.ACTION_MOVE");

                break;
            case MotionEvent.ACTION_CANCEL:

                Timber.d("onInterceptTouchEvent.ACTION_CANCEL");

                break;
            case MotionEvent.ACTION_UP:

                long clickDuration =  Calendar.getInstance().getTimeInMillis() - downTime;
                Timber.d("onInterceptTouchEvent.ACTION_UP|clickDuration: %d", clickDuration);
                // A press lasting 150 ms is under the 200 ms limit: onTap fires, and returning
                // true sends the child ACTION_CANCEL instead of the up, so the child's own click
                // does not fire. Longer presses, or presses with no listener set, fall through to
                // the default handling.
                if (clickDuration < clickThreshold && interceptListener != null)
                {
                    interceptListener.onTap();

                    return true;
                }

                break;
        }


        // Move and cancel events are only logged and never intercepted.
        return super.onInterceptTouchEvent(ev);
    }

    public static interface OnTapListener
    {
        void onTap();
    }
}
