/*
 * Builds the full-screen view shown over a blocked app. createAppBlockedView records an analytics
 * event and then builds the view. The view is inflated from view_locked, given a toolbar, a title,
 * a description with the app's label, and a faded copy of the app icon. Both the back key and the
 * close button report to the caller through OnCloseListener, which is responsible for removing the
 * view.
 */
package com.zalrevo.phonenear.android.familysafety.applock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.AppUtils;

public class LockViewFactory {


    public static View createAppBlockedView(Context context, String packageName, OnCloseListener listener) {
        AnalyticsManager.getInstance().dispatchEvent("ParentalControlsAppBlockedView", true, false);
        return buildLockView(context,  false, packageName, listener);
    }

    private static View buildLockView(final Context context, final boolean isCallBlocked, final String packageName, final OnCloseListener listener) {
        // The theme is applied to the passed context before inflation so the layout resolves its
        // attributes against it. Because it changes that context's theme, the change outlasts this
        // call.
        context.setTheme(R.style.AppTheme_NoActionBar);
        // Inflated with no parent. The caller attaches the returned view where it needs it.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.view_locked, null);
        rootView.setFocusable(true);
        // Focusable in touch mode so the root view receives key events, including back, without a
        // prior touch.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (listener != null) {
                            listener.onClose();
                        }
                        break;

                }
                // Every key is consumed, not only back. Because onKey sees both the down and the
                // up event of one press, onClose can fire twice for a single back press.
                return true;
            }
        });

        new ToolbarBuilder(context, rootView)
                .setLogoResource(R.drawable.logotipo_toolbar)
                .build();

        ImageView imageView = (ImageView) rootView.findViewById(R.id.view_locked_icon_image_view);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.view_locked_title_text_view);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.view_locked_description_text_view);
        ((Button) rootView.findViewById(R.id.view_locked_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onClose();
            }
        });

        if (isCallBlocked) {
            titleTextView.setText(context.getString(R.string.parental_controls_call_blocked_title));
            descriptionTextView.setText(context.getString(R.string.parental_controls_call_blocked_body));
            imageView.setImageResource(R.drawable.ic_phone);
        } else {
            titleTextView.setText(context.getString(R.string.parental_controls_app_blocked_title));

            // With a null package, or with an empty label or no icon, the layout's default
            // description and image stay in place.
            if (packageName != null) {
                final String appLabel = AppUtils.getAppLabel(context, packageName);
                if (!TextUtils.isEmpty(appLabel)) {
                    descriptionTextView.setText(context.getString(R.string.parental_controls_app_blocked_body, appLabel));
                }

                final Drawable appIcon = AppUtils.getAppIcon(context, packageName);
                if (appIcon != null) {
                    // An alpha of 128 out of 255 draws the icon at about half opacity.
                    appIcon.setAlpha(128);
                    imageView.setImageDrawable(appIcon);
                }
            }
        }

        return rootView;
    }



    /**
     * Implemented by whoever shows the view, to dismiss it.
     */
    public interface OnCloseListener {
        public void onClose();
    }


}
