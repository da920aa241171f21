/*
 * Glide transformation that shapes an avatar for list rows. The source bitmap is cut with a cutter
 * mask, then the small avatar mask image is drawn over it with zero offsets.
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

public class AvatarListTransformation extends BitmapTransformation {
    private Resources resources;

    public AvatarListTransformation(Context context) {
        super(context);
        this.resources = context.getResources();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Both mask bitmaps are decoded on every transform and recycled before returning, as is
        // the intermediate masked avatar, so only the result outlives the call.
        Bitmap avatarMaskBitmap = BitmapFactory.decodeResource(resources, R.drawable.smallavatar_mask);
        Bitmap maskCutterBitmap = BitmapFactory.decodeResource(resources, R.drawable.smallavatar_mask_cutter);

        Bitmap maskedAvatar = BitmapUtils.applyMask(maskCutterBitmap, toTransform);
        int left = 0;
        int top = 0;
        Bitmap result = BitmapUtils.drawOverlay(maskedAvatar, avatarMaskBitmap, top,  left, left, top);

        maskCutterBitmap.recycle();
        maskedAvatar.recycle();
        avatarMaskBitmap.recycle();

        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id as part of its cache key, so it has to change whenever the output of
        // transform changes.
        return "AvatarListTransformation";
    }
}
