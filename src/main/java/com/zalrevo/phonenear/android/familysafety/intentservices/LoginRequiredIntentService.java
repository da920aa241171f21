package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;

/**
 * Base class for work that needs a session. Subclasses put their logic in handleLoggedInIntent.
 */
public abstract class LoginRequiredIntentService extends com.a.a.a.a_2 {

    private static final String TAG = LoginRequiredIntentService.class.getSimpleName();

    public LoginRequiredIntentService(final String name) {
        super(name);
    }

    @Override
    protected void a(Intent intent) {
        // Without a valid session, the intent is logged and dropped, not kept for later.
        if (SessionManager.getInstance().isSessionValid()) {
            handleLoggedInIntent(intent);
        } else {
            f.a.a_2.c("not logged in. intent ignored: %s", getClass().getSimpleName());
        }
    }

    public abstract void handleLoggedInIntent(final Intent intent);
}
