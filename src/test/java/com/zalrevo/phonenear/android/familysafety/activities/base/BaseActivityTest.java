package com.zalrevo.phonenear.android.familysafety.activities.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /**
     * A minimal session screen, so only BaseSessionActivity's own checks run.
     */
    public static class SessionScreen extends BaseSessionActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be in place before super.onCreate sets up the window.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void setupToolbar() {
        }
    }

    @Before
    public void setUp() {
        DevicePreferences.setContext(RuntimeEnvironment.getApplication());
        // Login is marked as completed, so the missing token alone is what must send the screen
        // away.
        DevicePreferences.setLoginCompleted(true);
    }

    @Test
    public void withoutSessionOpensWelcomeScreen() {
        DevicePreferences.setToken(null);
        SessionScreen screen = Robolectric.buildActivity(SessionScreen.class).create().get();

        Intent started = shadowOf(screen).getNextStartedActivity();
        // Compared with the class name held in the WelcomeActivity string resource.
        assertEquals(screen.getString(R.string.WelcomeActivity), started.getComponent().getClassName());
        // The session screen also finishes, rather than staying under the welcome screen.
        assertTrue(screen.isFinishing());
    }
}
