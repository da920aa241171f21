/*
 * Draws a countdown as a pie slice that sweeps over a circle, and redraws itself without pause.
 * start sets the count, resets the angle and reports the first tick. Each dispatchDraw turns the
 * elapsed milliseconds into degrees at a rate of maxAngle per delayTime. Each time the stored
 * angle passes maxAngle, the count drops by one and onTick fires. Once the count goes below zero,
 * onFinish fires and the counter stops. stop only halts the accumulation and reports onStop; the
 * view keeps redrawing.
 */
package com.zalrevo.phonenear.android.familysafety.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalrevo.phonenear.android.familysafety.R;

public class CounterImageView extends RelativeLayout {

    OnCounterChangeListener listener;
    long lastTickTime = System.currentTimeMillis();
    boolean stopped = true;

    private float strokeWidth;
    private int delayTime;
    private int maxAngle;
    private int smallCircleColor;
    private int bigCircleColor;

    int count;

    /**
     * Degrees swept in the current cycle, in the same units as maxAngle.
     */
    long accumulatedAngle;
    private boolean sizeKnown;
    private int viewWidth;
    private int viewHeight;

    public CounterImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    public CounterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);

    }

    public final void setOnCounterChangeListener(OnCounterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the starting count at once, so the listener sees for example 3, 2, 1, 0 for
     * start(3).
     */
    public final void start(int count) {

        this.count = count;
        accumulatedAngle = 0;
        this.lastTickTime = System.currentTimeMillis();

        stopped = false;


        if (listener != null) {
            listener.onTick(this.count);
        }

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public final void stop() {
        stopped = true;
        if (listener != null) listener.onStop();
        invalidate();
    }


    private void readAttributes(AttributeSet attrs) {

        // The defaults are no stroke, 1000 ms per cycle, 360 degrees per cycle, a white inner
        // circle and a black slice. delayTime must not be zero, because it is a divisor in
        // dispatchDraw.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.countdown, 0, 0);
        strokeWidth = a.getDimension(R.styleable.countdown_stroke, 0);
        delayTime = a.getInteger(R.styleable.countdown_timeCircle, 1000);
        maxAngle = a.getInteger(R.styleable.countdown_maxAngle, 360);
        smallCircleColor = a.getColor(R.styleable.countdown_colorSmallCircle, Color.WHITE);
        bigCircleColor = a.getColor(R.styleable.countdown_colorBigCircle, Color.BLACK);
        a.recycle();
    }

    public int getDelayTime() {
        return delayTime;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {

        // The size is read only on the first draw; later size changes are not picked up.
        if (!sizeKnown) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            sizeKnown = true;
        }


        int min = Math.min(viewWidth, viewHeight);

        int left = (viewWidth - min) / 2;
        int right = (viewWidth - min) / 2 + min;
        int bottom = (viewHeight - min) / 2 + min;
        int top = (viewHeight - min) / 2;


        //convert elapsed milliseconds into degrees

        long elapsedDegrees = (System.currentTimeMillis() - lastTickTime) * maxAngle / delayTime;

        // With maxAngle 360 and delayTime 1000, a frame drawn 250 ms after the last one adds 90
        // degrees. Integer division drops any fraction.
        if (!stopped) {
            accumulatedAngle += elapsedDegrees;
        }

        // Updated even while stopped, so the next frame measures only from this one and no backlog
        // builds up.
        lastTickTime = System.currentTimeMillis();

        //check if at this point we have to tick
        while (accumulatedAngle > maxAngle && !stopped) {

            // The comparison is strict, so an angle of exactly maxAngle waits for the next frame.
            // After start(3), ticks report 2, 1 and 0; the next pass makes the count -1, which is
            // not reported but ends the countdown.
            accumulatedAngle -= maxAngle;
            count--;

            if (listener != null && count >= 0) listener.onTick(count);
        }

        // Checks whether the counter has to finish

        if (count < 0 && !stopped) {

            if (listener != null) {
                listener.onFinish();
                // This is set only when a listener exists. It makes the slice full and sends later
                // redraws to the delayed path.
                accumulatedAngle = 360;
            }

            stopped = true;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF oval = new RectF(left, top, right, bottom);

        paint.setColor(bigCircleColor);

        //draw slice
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // drawArc counts angles clockwise from three o'clock, so 90 is the bottom of the circle.
        // Rotating 180 degrees about the center makes the slice start at the top. The sweep is
        // capped at a full circle.
        canvas.rotate(180, left / 2 + right / 2, top / 2 + bottom / 2);
        canvas.drawArc(oval, 90, Math.min(accumulatedAngle, 360), true, paint);
        canvas.restore();

        //Draw inner oval
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(smallCircleColor);
        // The inner circle is drawn over the slice, leaving a ring whose width comes from
        // strokeWidth.
        canvas.drawCircle(left / 2 + right / 2, top / 2 + bottom / 2, (float) (right - strokeWidth) / 2, paint);


        super.dispatchDraw(canvas);

        // Once the slice is full, redraws are spaced 30 ms apart. Otherwise the view invalidates
        // every frame to keep the sweep moving.
        if (accumulatedAngle >= 360) {
            this.postDelayed(new Runnable() {

                @Override
                public void run() {
                    invalidate();
                }
            }, 30);
        } else {
            invalidate();
        }

    }


    public interface OnCounterChangeListener {

        void onTick(int count);

        void onFinish();

        void onStop();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        // Children are measured unconstrained. The width spec is then passed for both dimensions,
        // so the height follows the width constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
