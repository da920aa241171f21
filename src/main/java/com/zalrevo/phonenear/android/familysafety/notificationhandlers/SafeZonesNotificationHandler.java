/*
 * Applies a push that carries a safe-zone list by handing the list to
 * AccountDataManager.setSafeZones. It implements INotificationHandler directly rather than
 * extending BaseFamilySafetyHandler, so it updates no device and shows no notification.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZones;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;

import timber.log.Timber;

public final class SafeZonesNotificationHandler implements INotificationHandler {

    private static final String TAG = SafeZonesNotificationHandler.class.getSimpleName();

    @Override
    public void handleNotification(final Context context, final Notification<?> rawNotification) {
        Timber.i("handleNotification");

        Notification<SafeZones> safeZonesNotification = new Notification<SafeZones>(rawNotification);
        SafeZones safeZones = safeZonesNotification.getData();

        // A push without data leaves the stored safe zones unchanged, not cleared.
        if (safeZones != null) {
            AccountDataManager.getInstance().setSafeZones(safeZones.getSafeZones());
        }
    }
}
