// Stand-in for RateThisApp (com.kobakei.ratethisapp): counts the days since the first start and the
// starts in SharedPreferences and, once both reach the configured criteria, offers a dialog that
// leads to the app's store page.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RateThisApp {

    private static final String PREFS = "rate_prompt";
    private static final String FIRST_START = "first_start";
    private static final String STARTS = "starts";
    private static final String ANSWERED = "answered";

    private static Config config;

    public static class Config {

        private final int days;
        private final int starts;

        public Config(int days, int starts) {
            this.days = days;
            this.starts = starts;
        }
    }

    /**
     * Must precede onStart: config has no default here, unlike the library's.
     */
    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Counts this start and offers the dialog when both criteria are met and the user has not
     * rated or declined yet.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long firstStart = prefs.getLong(FIRST_START, now);
        int starts = prefs.getInt(STARTS, 0) + 1;
        prefs.edit().putLong(FIRST_START, firstStart).putInt(STARTS, starts).apply();
        // Shows the dialog itself; the library's onStart only counts, leaving that to
        // showRateDialogIfNeeded.
        if (!prefs.getBoolean(ANSWERED, false) && TimeUnit.MILLISECONDS.toDays(now - firstStart) >= config.days
                && starts >= config.starts) {
            showRateDialog(context);
        }
    }

    public static void showRateDialog(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        new AlertDialog.Builder(context)
                .setMessage("Do you like the app? Please rate it in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(ANSWERED, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the criteria are counted again from today
                        prefs.edit().remove(FIRST_START).remove(STARTS).apply();
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(ANSWERED, true).apply();
                    }
                })
                .show();
    }
}
