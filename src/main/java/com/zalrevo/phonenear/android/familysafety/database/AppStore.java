package com.zalrevo.phonenear.android.familysafety.database;

import com.c.a.a.d.a.a.f_2;
import com.c.a.a.e.b.g;
import com.zalrevo.phonenear.android.familysafety.datamodel.App;

import java.util.List;

/**
 * Static helpers over the App table; the save, update and remove methods each hand the whole list
 * to one call.
 */
public class AppStore
{
    /**
     *  Loads all stored apps.
     */
    public static List<App> loadApps()
    {
        return new g()
                .a(App.class)
                .b();
    }

    /**
     * Saves loaded apps.
     */
    public static void saveApps(List<App> apps)
    {
        com.c.a.a.d.d_2.c().a(new f_2(com.c.a.a.d.a.a.d_2.a(apps)));
    }

    /**
     * Updates loaded apps.
     */
    public static void updateApps(List<App> apps)
    {
        com.c.a.a.d.d_2.c().a(new com.c.a.a.d.a.a.g(com.c.a.a.d.a.a.d_2.a(apps)));
    }

    /**
     * Removes loaded apps.
     */
    public static void removeApps(List<App> apps)
    {
        com.c.a.a.d.d_2.c().a(new com.c.a.a.d.a.a.a_2(com.c.a.a.d.a.a.d_2.a(apps)));
    }
}
