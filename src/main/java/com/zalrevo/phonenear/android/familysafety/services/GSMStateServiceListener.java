package com.zalrevo.phonenear.android.familysafety.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zalrevo.phonenear.android.familysafety.datamodel.TelephonyInfo;

/**
 * Keeps the latest signal strength and service state while it runs, for the status posts
 * (NetworkUtils.getGsmSignalLevel).
 */
public class GSMStateServiceListener extends Service {

    /**
     * There is one instance per process, shared by all readers. onDestroy does not reset it, so
     * the last values remain after the service stops.
     */
    private static final TelephonyInfo telephonyInfo = new TelephonyInfo();

    private PhoneStateListener phoneStateListener;

    public static void start(Context context) {
        context.startService(new Intent(context, GSMStateServiceListener.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, GSMStateServiceListener.class));
    }

    public static TelephonyInfo getTelephonyInfo() {
        return telephonyInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // It is held in a field because unregistering needs the same instance.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                telephonyInfo.setSignalStrength(signalStrength);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                telephonyInfo.setServiceState(serviceState);
            }
        };
        // One listener takes both signal strength and service state; the flags are combined with a
        // bitwise or.
        getTelephonyManager().listen(phoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    public void onDestroy() {
        // Passing LISTEN_NONE for the same listener ends both callbacks.
        getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }
}
