/*
 * startSendImage packs a udid and a photo Uri into a SEND_IMAGE intent, and onHandleIntent reads
 * them back on the worker thread. sendInvitationImage loads the photo bytes through
 * ContactsLoaders and runs one UploadImageRequest. The action string doubles as the tag on the
 * resulting EventBus event.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrevo.phonenear.android.familysafety.requests.device.UploadImageRequest;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.ContactsLoaders;

import de.greenrobot.event.EventBus;

/**
 * Uploads an image for the device with the given udid and posts a success or error event tagged
 * SEND_IMAGE.
 */
public class SendInvitationImagesIntentService extends IntentService {

    private static final String ACTION_SEND_IMAGE = "SEND_IMAGE";

    private static final String EXTRA_UDID = "ALIAS";
    private static final String EXTRA_PHOTO = "PHOTO";

    public SendInvitationImagesIntentService() {
        super("SendInvitationImagesIntentService");
    }

    /**
     * The udid is sent as given; null is not checked here.
     */
    public static void startSendImage(final Context context, final String udid, Uri photo) {
        final Intent intent = new Intent(context, SendInvitationImagesIntentService.class);
        intent.setAction(ACTION_SEND_IMAGE);
        intent.putExtra(EXTRA_UDID, udid);
        intent.putExtra(EXTRA_PHOTO, photo);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, which IntentService passes on some restarts, is ignored.
        if (intent == null) {
            return;
        }
        if (ACTION_SEND_IMAGE.equals(intent.getAction())) {
            String udid = intent.getStringExtra(EXTRA_UDID);
            Uri photo = intent.getParcelableExtra(EXTRA_PHOTO);
            sendInvitationImage(udid, photo);
        }
    }

    private void sendInvitationImage(String udid, Uri photo) {
        // With a null photo, or bytes that fail to load, no event of either kind is posted, so a
        // subscriber waiting on SEND_IMAGE hears nothing.
        if (photo != null) {
            byte[] imageBytes = ContactsLoaders.loadPhoto(this, photo);
            if (imageBytes != null) {
                UploadImageRequest uploadImageRequest =
                        new UploadImageRequest(this, udid, imageBytes);
                // Runs synchronously, so hasError can be read straight after.
                uploadImageRequest.execute();
                if (uploadImageRequest.hasError()) {
                    // The request's ErrorType is forwarded unchanged in the ErrorResult.
                    notifySendImageError(uploadImageRequest.getError());
                } else {
                    notifySendImageSuccess();
                }
            }
        }
    }

    private void notifySendImageSuccess() {
        EventBus.getDefault().post(new TextStatusResult(ACTION_SEND_IMAGE));
    }

    private void notifySendImageError(ErrorType errorType) {
        EventBus.getDefault().post(new ErrorResult(ACTION_SEND_IMAGE, errorType));
    }
}
