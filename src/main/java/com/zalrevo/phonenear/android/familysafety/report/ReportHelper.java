/*
 * Builds a debug menu for an activity and emails a log report. createMenu puts action buttons and
 * information modules into a DebugMenu. sendLogReport gathers an address, a subject naming the
 * app, an HTML device summary and the log files of a registered FileLogger, then passes them to
 * LogMailer to send.
 */
package com.zalrevo.phonenear.android.familysafety.report;

import android.app.Activity;
import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.logs.FileLogger;
import com.zalrevo.phonenear.android.familysafety.logs.LogMailer;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import debug.menu.core.DebugMenu;
import debug.menu.core.actions.ActionsModule;
import debug.menu.core.actions.ButtonAction;
import debug.menu.core.info.BuildInfoModule;
import debug.menu.core.info.DeviceInfoModule;
import debug.menu.core.info.NetworkInfoModule;
import debug.menu.core.monitor.FrameRateModule;

import logging.core.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportHelper {

    public static DebugMenu createMenu(Activity activity) {
        ButtonAction showActivities = new ButtonAction("Show Activities", new ButtonAction.Listener() {
            @Override
            public void onClick(ButtonAction clickedItem) {
            }
        });

        ButtonAction enableAdmin = new ButtonAction("Enable/Disable Admin", new ButtonAction.Listener() {
            @Override
            public void onClick(ButtonAction clickedItem) {
            }
        });

        // The activity is passed to each context-based module and to ContextHolder; this method
        // only builds the menu, and showing it is left to the caller.
        return new DebugMenu.Builder(activity)
                .modules(new ActionsModule(showActivities, enableAdmin),
                        new ContextHolder(activity),
                        new FrameRateModule(),
                        new DeviceInfoModule(activity),
                        new BuildInfoModule(activity),
                        new NetworkInfoModule(activity))
                .build();
    }

    public static void sendLogReport(Context context) {
        String supportEmail = getSupportEmail(context);
        String subject = getReportSubject(context);
        String deviceInfo = getDeviceInfoHtml(context);

        List<File> attachments = new ArrayList<>();
        // Scans every registered logger listener. If several are FileLoggers, the files of the
        // last one are used; if there are none, the attachment list stays empty.
        for (Logger.Listener listener : Logger.getListeners()) {
            if (listener instanceof FileLogger) {
                attachments = ((FileLogger) listener).getFiles().listFiles();
            }
        }

        LogMailer mailer = new LogMailer(context, supportEmail, subject, deviceInfo, attachments);
        mailer.send();
    }

    private static String getSupportEmail(Context context) {
        // Returns a fixed address and ignores the context parameter.
        return "reports@mail.example";
    }

    private static String getReportSubject(Context context) {
        // Reads the app name string resource, so an app name of X gives the subject "X - Log
        // report".
        return String.format("%s - Log report", context.getString(R.string.app_name));
    }

    private static String getDeviceInfoHtml(Context context) {
        // Produces an HTML fragment with a heading and four bold-labelled lines separated by br
        // tags, filled in from DeviceIdentity.
        return "<h3>Device Information:</h3><br>" +
                String.format("<b>- DeviceId:</b> %s<br><b>- DeviceModel:</b> %s<br><b>- AndroidVersion:</b> %s<br><b>- AppVersion:</b> %s",
                        DeviceIdentity.getDeviceId(context),
                        DeviceIdentity.getDeviceModel(),
                        DeviceIdentity.getAndroidVersion(),
                        DeviceIdentity.getAppVersion(context));
    }
}
