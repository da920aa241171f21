/*
 * Glide transformation that turns an avatar into a map pin. The avatar is cut by the pin cutter
 * mask, then drawn onto the pin mask image, whose alert variant is chosen at construction.
 */
package com.zalrevo.phonenear.android.familysafety.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.util.BitmapUtils;

public class PinTransformation extends BitmapTransformation {
    private Resources resources;
    private boolean alert;

    public PinTransformation(Context context, boolean alert) {
        super(context);
        this.resources = context.getResources();
        this.alert = alert;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap maskCutterBitmap = BitmapFactory.decodeResource(resources, R.drawable.pin_mask_cutter);
        Bitmap maskBitmap = alert ?
                BitmapFactory.decodeResource(resources, R.drawable.pin_mask_boy_alert) :
                BitmapFactory.decodeResource(resources, R.drawable.pin_mask_boy);

        Bitmap maskedAvatar = BitmapUtils.applyMask(maskCutterBitmap, toTransform);

        // The avatar is centered horizontally within the wider of the two images, then shifted one
        // pixel left. An avatar 40 px wide on a 60 px mask gives (60 - 40) / 2 - 1 = 9. An avatar
        // wider than the mask gives -1.
        int maxWidth = maskedAvatar.getWidth() > maskBitmap.getWidth() ? maskedAvatar.getWidth() : maskBitmap.getWidth();
        int avatarOverMaskXOffset = (maxWidth - maskedAvatar.getWidth()) / 2 - 1;

        // Vertical offset of 8 dp converted to pixels, so at density 2.0 the avatar sits 16 px
        // down.
        final int top = (int) (8f * resources.getDisplayMetrics().density);
        int startLeft = 0;
        int startTop = 0;

        Bitmap result = BitmapUtils.drawOverlay(maskedAvatar, maskBitmap, top, avatarOverMaskXOffset, startLeft, startTop);

        maskCutterBitmap.recycle();
        maskBitmap.recycle();

        return result;
    }

    @Override
    public String getId() {
        // Distinct ids keep Glide from serving a cached normal pin for an alert pin, or the
        // reverse.
        return alert ? "PinTransformationAlert" : "PinTransformation";
    }
}
