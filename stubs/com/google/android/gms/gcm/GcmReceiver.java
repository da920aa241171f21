// Stand-in for Play services' GcmReceiver: hands a received push intent to the app's service that
// declares the com.google.android.c2dm.intent.RECEIVE action.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent query = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(query, 0);
        if (service != null) {
            // This holds no wake lock, unlike Play services' GcmReceiver.
            context.startService(new Intent(intent).setClassName(context.getPackageName(), service.serviceInfo.name));
        }
    }
}
