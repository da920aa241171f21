package com.zalrevo.phonenear.android.familysafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalrevo.phonenear.android.familysafety.activities.WelcomeActivity;
import com.zalrevo.phonenear.android.familysafety.jobs.JobSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.FamilySafetyServer;

/**
 * The start: the server stand-in on 127.0.0.1:8089, then the manifest's application and the
 * activity its MAIN/LAUNCHER filter names, printing the texts the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private FamilySafetyServer server;

    @Before
    public void startServer() throws Exception {
        // Started before the app is launched, so calls made during launch reach it.
        server = JobSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherShowsWelcomeScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity is expected. A second one in the manifest fails the test
        // here.
        assertEquals(1, found.size());
        // The resolved class is put on the intent, so the activity receives the intent a launcher
        // would send.
        launch.setClassName(app, found.get(0).activityInfo.name);
        Activity launcher = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        List<String> texts = JobSupport.texts(launcher.getWindow().getDecorView());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher screen: " + launcher.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(launcher instanceof WelcomeActivity);
        // Depends on the English wording of the button, so changing the string fails this test.
        assertTrue(texts.contains("I have an invitation code"));
    }
}
