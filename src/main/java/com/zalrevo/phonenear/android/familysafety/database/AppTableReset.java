package com.zalrevo.phonenear.android.familysafety.database;

import com.zalrevo.phonenear.android.familysafety.datamodel.App;

public class AppTableReset
{
    public static void resetAppTable()
    {
        f.a.a_2.d("reset");
        // Drops the stored App records; anything loaded before this call is no longer in the
        // table.
        com.c.a.a.e.b.c_2.a(new Class[]{App.class});
    }
}
