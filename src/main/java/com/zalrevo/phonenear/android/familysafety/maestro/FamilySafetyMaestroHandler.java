/*
 * Starts and stops the device's family-safety components as one group through the IMaestroHandler
 * callbacks. handlePlay schedules the sync alarm and starts the location, telephony-state,
 * lock-screen, panic-alert, app-lock, call-block and parental-control components, one after
 * another, all with the Context it was given. handleStop cancels the alarm, stops most of those
 * components, and also wipes locally held data: the notification table, device preferences, the
 * app table and the service notifications.
 */
package com.zalrevo.phonenear.android.familysafety.maestro;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.broadcasts.FamilySafetySyncAlarm;
import com.zalrevo.phonenear.android.familysafety.broadcasts.location.BackgroundLocationReceiver;
import com.zalrevo.phonenear.android.familysafety.database.AppTableReset;
import com.zalrevo.phonenear.android.familysafety.database.NotificationTableReset;
import com.zalrevo.phonenear.android.familysafety.datamodel.IMaestroHandler;
import com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols.ParentalControlIntentService;
import com.zalrevo.phonenear.android.familysafety.notification.ServiceNotificationManager;
import com.zalrevo.phonenear.android.familysafety.services.AppLockService;
import com.zalrevo.phonenear.android.familysafety.services.CallBlockService;
import com.zalrevo.phonenear.android.familysafety.services.GSMStateServiceListener;
import com.zalrevo.phonenear.android.familysafety.services.LockScreenService;
import com.zalrevo.phonenear.android.familysafety.services.PanicAlertScreenService;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

public class FamilySafetyMaestroHandler implements IMaestroHandler {
    @Override
    public void handlePlay(Context context) {
        // Each component is started from the same caller-supplied Context, in the order written.
        FamilySafetySyncAlarm.schedule(context);
        BackgroundLocationReceiver.start(context);
        GSMStateServiceListener.start(context);
        LockScreenService.start(context);
        PanicAlertScreenService.startAlertService(context);
        AppLockService.start(context);
        CallBlockService.start(context);
        ParentalControlIntentService.start(context);
    }

    @Override
    public void handleStop(Context context) {
        FamilySafetySyncAlarm.cancel(context);
        BackgroundLocationReceiver.stop(context);
        // The stop path discards local data as well as stopping components.
        NotificationTableReset.resetNotificationTable();
        // DevicePreferences is also where AccountDataManager reads and saves its account info.
        DevicePreferences.clearPreferences();
        GSMStateServiceListener.stop(context);
        LockScreenService.stop(context);
        PanicAlertScreenService.stopAlertService(context);
        AppLockService.stop(context);
        CallBlockService.stop(context);
        AppTableReset.resetAppTable();
        // ServiceNotificationManager is the shared instance from getInstance, and it is cleared
        // only after every stop and reset call above has run.
        ServiceNotificationManager.getInstance().clearAll();
    }
}
