/*
 * Gates wakeful work on a valid session: subclasses implement handleLoggedInIntent, and
 * doWakefulWork calls it only while SessionManager reports a valid session, otherwise logging the
 * class name and dropping the intent.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import timber.log.Timber;

public abstract class LoginRequiredIntentService extends com.commonsware.cwac.wakeful.WakefulIntentService {

    private static final String TAG = LoginRequiredIntentService.class.getSimpleName();

    public LoginRequiredIntentService(final String name) {
        super(name);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        if (SessionManager.getInstance().isSessionValid()) {
            handleLoggedInIntent(intent);
        } else {
            Timber.i("not logged in. intent ignored: %s", getClass().getSimpleName());
        }
    }

    /**
     * Called from doWakefulWork only after the session check passed; dropped intents never reach
     * it.
     */
    public abstract void handleLoggedInIntent(final Intent intent);
}
