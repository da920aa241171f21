/*
 * Makes the device ring loudly through static methods: startRingActivity brings up RingActivity,
 * startRinging raises the music stream to its maximum and loops a default sound, and stopRinging
 * stops playback and puts the volume back. The two static fields hold the single player and the
 * saved volume, shared by every caller, so each startRinging is meant to be followed by a
 * stopRinging with a Context.
 */
package com.zalrevo.phonenear.android.familysafety.managers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zalrevo.phonenear.android.familysafety.activities.phonesecurity.RingActivity;

import timber.log.Timber;

public class RingManager {
    private static final String TAG = RingManager.class.getSimpleName();

    /**
     * Null whenever nothing is playing; stopRinging uses that to decide whether there is a player
     * to release and a volume to restore.
     */
    private static MediaPlayer mediaPlayer;
    private static int previousVolume;

    public static void startRingActivity(final Context context) {
        Intent intent = new Intent(context, RingActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as a service, and SINGLE_TOP
        // reuses the activity if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void startRinging(Context context) {
        // Stopping first releases any earlier player and restores the volume, so previousVolume
        // below saves the user's level rather than the maximum set by an earlier call.
        stopRinging(context);

        Timber.d("play");

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        Uri ringUri = getRingtoneUri();

        if (ringUri != null) {
            mediaPlayer = MediaPlayer.create(context, ringUri);

            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            else {
                Timber.w("failed to create media player");
            }
        }
        else {
            Timber.w("no ringtone found");
        }

    }

    public static void stopRinging(Context context) {
        Timber.d("stop");

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Falls back from the default ringtone to the alarm sound, then the notification sound;
     * returns null only if all three lookups return null.
     */
    private static Uri getRingtoneUri() {
        Uri defaultRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        if (defaultRing == null) {
            defaultRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (defaultRing == null) {
                defaultRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        return defaultRing;
    }
}
