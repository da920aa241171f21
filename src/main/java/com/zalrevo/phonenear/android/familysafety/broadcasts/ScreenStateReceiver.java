package com.zalrevo.phonenear.android.familysafety.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;

import java.util.LinkedList;

import timber.log.Timber;

/**
 * Screen on/off changes, registered by PanicAlertScreenService. Pressing the power button quickly
 * (five screen changes within five seconds) opens the panic alert screen, whose countdown still
 * lets the user cancel.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    private static final int CHANGES_FOR_ALERT = 5;
    private static final long CHANGES_WINDOW_MILLIS = 5000L;

    private final LinkedList<Long> changes = new LinkedList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = SystemClock.elapsedRealtime();
        changes.add(now);
        while (now - changes.getFirst() > CHANGES_WINDOW_MILLIS) {
            changes.removeFirst();
        }
        Timber.d("[ScreenStateReceiver] %s | %d changes", intent.getAction(), changes.size());
        if (changes.size() >= CHANGES_FOR_ALERT) {
            changes.clear();
            Intent alert = new Intent(context, PanicAlertActivity.class);
            alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alert);
        }
    }
}
