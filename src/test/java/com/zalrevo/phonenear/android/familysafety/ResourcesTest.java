package com.zalrevo.phonenear.android.familysafety;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
// A plain Application: only the resources are under test here.
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Every layout of the app (not those of the libraries) inflates with the app theme; a fresh
     * activity per layout hosts the map fragments that several layouts declare under one id.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        // The path is relative to the working directory, which must be the module root. Otherwise
        // list() is null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            // Strips the extension, so cell_area.xml becomes the field name cell_area of R.layout.
            String name = file.substring(0, file.length() - ".xml".length());
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Context context = new ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar);
            try {
                // Passing a parent with attachToRoot false applies the root's layout params
                // without adding the view.
                assertNotNull(LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false));
            } catch (RuntimeException e) {
                // Names the failing layout, which the inflation error alone may not show.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
