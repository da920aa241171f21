/*
 * Glide transformation that draws a circle, sized from the image height, centered on a safe zone
 * map image.
 */
package com.zalrevo.phonenear.android.familysafety.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zalrevo.phonenear.android.familysafety.map.MapUtils;
import com.zalrevo.phonenear.android.familysafety.util.BitmapUtils;

public class SafeZoneScreenshotTransformation extends BitmapTransformation {
    /**
     * The application context is kept instead of the one passed in, so the transformation does not
     * hold on to an activity.
     */
    private Context appContext;

    public SafeZoneScreenshotTransformation(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Both halves use integer division. A 400 px high image gives 200 - 50 = 150, and a 7 px
        // high one gives 3 - 0 = 3.
        int circleSize = (toTransform.getHeight() / 2) - (toTransform.getHeight() / 8);
        Bitmap circleBitmap = MapUtils.createCircleBitmap(appContext, circleSize);

        Bitmap out = BitmapUtils.drawCentered(toTransform, circleBitmap);

        // The circle is only needed for drawing, so it is recycled right after.
        circleBitmap.recycle();
        return out;
    }

    @Override
    public String getId() {
        return "SafeZoneScreenshotTransformation";
    }
}
