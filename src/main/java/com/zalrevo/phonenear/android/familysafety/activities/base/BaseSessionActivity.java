package com.zalrevo.phonenear.android.familysafety.activities.base;

import android.content.Intent;
import android.os.Bundle;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

/**
 * Base of the screens that need a logged-in session: without a valid session the welcome screen
 * opens in a new task and this screen closes.
 */
public abstract class BaseSessionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SessionManager.getInstance().isSessionValid()) {
            Class welcomeClass = DeviceIdentity.getActivityClass(this, R.string.WelcomeActivity);
            if (welcomeClass != null) {
                Intent intent = new Intent(this, welcomeClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
        }
    }
}
