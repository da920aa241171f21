/*
 * A ProgressDialog in the transparent progress style whose content is replaced by the
 * progress_dialog layout and whose window fills the screen.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalrevo.phonenear.android.familysafety.R;

public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        // Set after setContentView inside onCreate, so the window spans both dimensions instead of
        // wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
