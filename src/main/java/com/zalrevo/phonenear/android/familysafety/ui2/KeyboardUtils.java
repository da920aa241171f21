package com.zalrevo.phonenear.android.familysafety.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtils {

    /**
     * Hides the soft keyboard of the view that has the focus, or of the window when none has.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // The decor view supplies a window token when no view has focus.
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard even if the user opened it explicitly.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
