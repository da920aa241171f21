/*
 * Keeps an Android Context in a menu module that ReportHelper adds to its debug menu.
 */
package com.zalrevo.phonenear.android.familysafety.report;

import android.content.Context;

import debug.menu.core.module.MenuModule;

public class ContextHolder implements MenuModule {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
