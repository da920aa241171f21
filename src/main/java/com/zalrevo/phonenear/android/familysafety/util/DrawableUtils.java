/*
 * Loads a drawable resource and tints it with a single color or a color state list, defaulting to
 * the app's secondary color or its default state list.
 */
package com.zalrevo.phonenear.android.familysafety.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.zalrevo.phonenear.android.familysafety.R;

public class DrawableUtils {

	public static Drawable getTintedDrawable(Context context, int drawableRes) {
		return getTintedDrawable(context, drawableRes, R.color.colorSecondary);
	}

	public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
		drawable = DrawableCompat.wrap(drawable);
		// mutate() gives the wrapped drawable its own state, so the tint does not spread to other
		// drawables loaded from the same resource.
		DrawableCompat.setTint(drawable.mutate(),
				ContextCompat.getColor(context, colorRes));
		return drawable;
	}

	public static Drawable getTintedDrawableWithStateList(Context context, int drawableRes) {
		return getTintedDrawableWithStateList(context, drawableRes, R.color.default_color_state_list);
	}

	public static Drawable getTintedDrawableWithStateList(Context context, int drawableRes, int colorStateListRes) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
		drawable = DrawableCompat.wrap(drawable);
		// Unlike a single tint, the state list lets the color follow view states such as pressed
		// or disabled.
		DrawableCompat.setTintList(drawable.mutate(),
				ContextCompat.getColorStateList(context, colorStateListRes));
		return drawable;
	}
}
