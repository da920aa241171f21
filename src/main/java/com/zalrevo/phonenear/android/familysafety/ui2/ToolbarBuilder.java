/*
 * Configures a toolbar through chained setters that only record values, then applies them all in
 * build. Each build resets the title, subtitle, logo and menu to the recorded values or to blanks,
 * so these are not carried over from an earlier screen. When log sending is enabled, a debug entry
 * is appended after the caller's menu items, and its handler wraps the caller's menu listener.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.report.ReportHelper;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import logging.core.Logger;

/**
 * Configures an existing toolbar found by R.id.toolbar. build tolerates a missing
 * toolbar by logging and returning null.
 */
public class ToolbarBuilder {

    private final Context context;
    /**
     * Null when built from a view, in which case the default navigation click does nothing.
     */
    private final Activity activity;
    private final Toolbar toolbar;

    private String title;
    private String subtitle;
    /**
     * Zero means unset for these resource ids; build applies only values above zero.
     */
    private int logoResId;
    private int navigationIconResId;
    private int menuResId;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    private View.OnClickListener navigationClickListener;
    private boolean clearMenu;

    public ToolbarBuilder(Activity context) {
        this.context = context;
        this.activity = context;
        this.clearMenu = true;
        this.toolbar = (Toolbar)context.findViewById(R.id.toolbar);
    }

    public ToolbarBuilder(Context context, View view) {
        this.context = context;
        this.activity = null;
        this.clearMenu = true;
        this.toolbar = (Toolbar)view.findViewById(R.id.toolbar);
    }

    public ToolbarBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolbarBuilder setTitleResource(int resTitle) {
        this.title = context.getString(resTitle);
        return this;
    }

    public ToolbarBuilder setLogoResource(int resLogo) {
        this.logoResId = resLogo;
        return this;
    }

    public ToolbarBuilder setMenuResource(int resMenu) {
        this.menuResId = resMenu;
        return this;
    }

    public ToolbarBuilder setMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
        return this;
    }
    public ToolbarBuilder setNavigationClickListener(View.OnClickListener listener) {
        this.navigationClickListener = listener;
        return this;
    }

    public ToolbarBuilder enableBackNavigation() {
        // Without this call build leaves the toolbar's navigation icon as it was.
        this.navigationIconResId = R.drawable.ic_arrow_back_white;
        return this;
    }

    public Toolbar build() {
        if (toolbar != null) {
            if (title != null) {
                toolbar.setTitle(title);
            }else{
                toolbar.setTitle(R.string.empty);
            }

            if (subtitle != null) {
                toolbar.setSubtitle(subtitle);
            }else{
                toolbar.setSubtitle(R.string.empty);
            }

            if (logoResId > 0) {
                toolbar.setLogo(logoResId);
            }else{
                // A transparent drawable replaces any earlier logo when none was requested, since
                // skipping the call would keep the previous one.
                toolbar.setLogo(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            }

            if (navigationIconResId > 0) {
                toolbar.setNavigationIcon(navigationIconResId);
            }

            if (navigationClickListener != null) {
                toolbar.setNavigationOnClickListener(navigationClickListener);
            }else{
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity != null) activity.onBackPressed();
                    }
                });
            }

            toolbar.setOnMenuItemClickListener(menuItemClickListener);
            // Both constructors set clearMenu, so the menu is emptied before inflating and
            // repeated builds do not duplicate items.
            if (clearMenu) {
                toolbar.getMenu().clear();
            }
            if (menuResId > 0) {
                toolbar.inflateMenu(menuResId);
            }

            // Must run after setOnMenuItemClickListener, because it replaces that listener with
            // one that handles the log entry and passes every other item to the caller's listener.
            installSendLogsMenu();

        }else{
            Logger.error("toolbar not found");
        }
        return toolbar;
    }


    private void installSendLogsMenu() {
        // inject menu to send logs
        if (DeviceIdentity.isSendLogsEnabled(context)) {
            if (toolbar != null) {

                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().addSubMenu("Send Logs");
                }

                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by title, so any item titled Send Logs is handled
                        // here; others go to the caller's listener, or count as unhandled when
                        // there is none.
                        if ("Send Logs".equals(item.getTitle())) {
                            ReportHelper.sendLogReport(context);
                            return true;
                        }
                        return menuItemClickListener != null ? menuItemClickListener.onMenuItemClick(item) : false;
                    }
                });

            }
        }
    }
}
