package com.zalrevo.phonenear.android.familysafety.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtils {

	private static final String TAG = BitmapUtils.class.getSimpleName();

	/**
	 * Draws both bitmaps at the given offsets onto a new ARGB bitmap large enough to hold either of them.
	 */
	public static Bitmap drawOverlay(Bitmap bmp1, Bitmap bmp2, int bmp1Y, int bmp1X, int bmp2Y, int bmp2X) {
		// The canvas takes the larger width and larger height of the two inputs; parts drawn past
		// it at the given offsets are cut off.
		Bitmap bmOverlay = Bitmap.createBitmap(
				bmp1.getWidth() > bmp2.getWidth() ? bmp1.getWidth() : bmp2.getWidth(),
				bmp1.getHeight() > bmp2.getHeight() ? bmp1.getHeight() : bmp2.getHeight(),
				Bitmap.Config.ARGB_8888); // alpha
		android.graphics.Canvas canvas = new android.graphics.Canvas(bmOverlay);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(bmp1, bmp1X, bmp1Y, paint);
		canvas.drawBitmap(bmp2, bmp2X, bmp2Y, paint);

		return bmOverlay;
	}

	public static Bitmap drawCentered(Bitmap bmp1, Bitmap bmp2) {
		int width = (bmp1.getWidth() > bmp2.getWidth() ? bmp1.getWidth() : bmp2.getWidth());
		int height = (bmp1.getHeight() > bmp2.getHeight() ? bmp1.getHeight() : bmp2.getHeight());
		Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // alpha
		android.graphics.Canvas canvas = new android.graphics.Canvas(bmOverlay);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Centres bmp2 by halving the spare space, e.g. width 100 and bmp2 width 60 puts it at x
		// 20; bmp1 is drawn at the top-left corner.
		int bmp2x = (width - bmp2.getWidth()) >> 1;
		int bmp2y = (height - bmp2.getHeight()) >> 1;
		if (bmp2x < 0) bmp2x = 0;
		if (bmp2y < 0) bmp2y = 0;

		canvas.drawBitmap(bmp1, 0, 0, paint);
		canvas.drawBitmap(bmp2, bmp2x, bmp2y, paint);

		return bmOverlay;
	}

	public static Bitmap applyMask(Bitmap mask, Bitmap image) {
		Bitmap bmOverlay = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888); // alpha
		// Scales the image up by the larger ratio so it covers the whole mask, e.g. a 200x100
		// mask with a 50x50 image gives a factor of 4 and a 200x200 image.
		float multiplier = Math.max(
				((float) mask.getWidth()) / (float) image.getWidth()
				, ((float) mask.getHeight() / (float) image.getHeight()));
		image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * multiplier), (int) (image.getHeight() * multiplier), false);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bmOverlay);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the image pixels only where the mask is opaque, so the image must be drawn
		// first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		int imageX = (mask.getWidth() - image.getWidth()) / 2;
		int imageY = (mask.getHeight() - image.getHeight()) / 2;

		canvas.drawBitmap(image, imageX, imageY, null);
		canvas.drawBitmap(mask, 0, 0, paint);

		return bmOverlay;
	}
}
