/*
 * Static helpers that turn a device's data into what list and detail views show: avatar images and
 * their pending overlay, a DeviceState describing the device's status line, icons for battery,
 * Wi-Fi and cell signal levels, accuracy text, parental control icons, and per-platform visibility
 * and enabled states for views passed in. bindDeviceAvatar relies on getAvatarIcon returning 0 for
 * avatar types without a built-in drawable, which sends it to Glide instead. The class keeps no
 * state, and each method writes only to the views it is given. The platform methods leave views
 * untouched when the device or its platform is null.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DevicePlatform;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceState;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceStateType;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceManager;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;
import com.zalrevo.phonenear.android.familysafety.util.DrawableUtils;

import java.util.Date;

public class DeviceViewUtils {

    public static void bindDeviceAvatar(Context context, DeviceInfo deviceInfo, ImageView imgAvatar, ImageView imgAvatarPending) {
        // The selected (tapped) drawable is always used here. A 0 result means the avatar type has
        // no built-in image, so the else branch loads a picture for the device through Glide,
        // cached on disk for both source and result, and shows the default avatar while loading
        // and on failure.
        int avatarIcon = getAvatarIcon(deviceInfo.getAvatar(), true);
        if (avatarIcon != 0) {
            imgAvatar.setImageResource(avatarIcon);
        }
        else
        {
            Glide.with(context).load(deviceInfo).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).into(imgAvatar);
        }

        // A device still waiting for its invitation to be confirmed is drawn at half opacity. The
        // else branch resets alpha to 1 so that a view dimmed by an earlier call does not stay
        // dimmed.
        boolean isWaitingConfirmation = deviceInfo.isWaitingConfirmation();
        if (isWaitingConfirmation)
        {
            imgAvatar.setAlpha(0.5f);
        }
        else
        {
            imgAvatar.setAlpha(1f);
        }

        // The pending overlay is optional. When given, it shows the pending drawable only while
        // confirmation is awaited and otherwise becomes INVISIBLE, which keeps its layout space.
        if (imgAvatarPending != null)
        {
            if (isWaitingConfirmation)
            {
                imgAvatarPending.setImageResource(R.drawable.avatar_pending);
                imgAvatarPending.setVisibility(View.VISIBLE);
            }
            else
            {
                imgAvatarPending.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Checks run in a fixed priority and the first match wins. The order is: pending confirmation;
     * position tracking switched off in the device info; then, only when a status exists, location
     * services off, no location, a stale status, inside a safe zone, and finally a plain location.
     * A device with no status at all is reported OK with hasLocation false. Reordering the
     * branches changes which message wins when several conditions hold at once.
     */
    public static DeviceState createDeviceState(Context context, DeviceInfo deviceInfo){

        DeviceState deviceState;
        if (deviceInfo.isWaitingConfirmation())
        {
            deviceState = new DeviceState();

            deviceState.state = DeviceStateType.WAITING_CONFIRMATION;
            deviceState.message = context.getString(R.string.device_state_pending_invitation);
            deviceState.messageColor = ContextCompat.getColor(context, R.color.text_device_state_color);
            deviceState.isAlert = false;
            deviceState.hasLocation = false;
        }
        else if ((deviceInfo.getInfo() != null) && !deviceInfo.getInfo().isTrackPositionEnabled())
        {
            deviceState = new DeviceState();

            deviceState.state = DeviceStateType.TRACK_POSITION_DISABLED;
            deviceState.message = context.getString(R.string.device_state_track_position_disabled);
            deviceState.messageColor = ContextCompat.getColor(context, R.color.text_device_state_color);
            deviceState.isAlert = false;
            deviceState.hasLocation = false;
        }
        else if (deviceInfo.getStatus() != null)
        {
            // The alert states (location services off, no location, not responding) use the orange
            // text colour and set isAlert. The others use the normal state colour.
            if (!deviceInfo.getStatus().isLocationServicesEnabled())
            {
                deviceState = new DeviceState();

                deviceState.state = DeviceStateType.LOCATION_SERVICES_DISABLED;
                deviceState.message = context.getString(R.string.device_state_location_services_disabled);
                deviceState.messageColor = ContextCompat.getColor(context, R.color.text_orange);
                deviceState.isAlert = true;
                deviceState.hasLocation = false;
            }
            else
            {
                Location location = deviceInfo.getStatus().getLocation();
                if (location == null)
                {
                    deviceState = new DeviceState();

                    deviceState.state = DeviceStateType.NO_LOCATION;
                    deviceState.message = context.getString(R.string.device_state_no_location);
                    deviceState.messageColor = ContextCompat.getColor(context, R.color.text_orange);
                    deviceState.isAlert = true;
                    deviceState.hasLocation = false;
                }
                else
                {
                    Date statusDate = deviceInfo.getStatusDate();
                    // A null status date skips the staleness test. The threshold is an integer
                    // resource in minutes, converted to milliseconds. If that resource were 30 and
                    // 45 minutes had passed since the status, the device would be NOT_RESPONDING;
                    // hasLocation stays true because a last known location exists.
                    if ((statusDate != null) && (DateDiff.getTimeSince(statusDate) > DateUtils2.minutesToMillis(context.getResources().getInteger(R.integer.not_responding_minimum_time_in_minutes))))
                    {
                        deviceState = new DeviceState();

                        deviceState.state = DeviceStateType.NOT_RESPONDING;
                        deviceState.message = context.getString(R.string.device_state_not_responding);
                        deviceState.messageColor = ContextCompat.getColor(context, R.color.text_orange);
                        deviceState.isAlert = true;
                        deviceState.hasLocation = true;
                    }
                    else
                    {
                        // When present, the pair's first element is treated as a SafeZoneEvent and
                        // its name fills the message. A null pair or a null first element means
                        // the location matched no safe zone.
                        Pair locationSafeZone = GeofenceManager.buildEnterEventByDistance(location.toAndroidLocation());
                        if ((locationSafeZone != null) && (locationSafeZone.first != null))
                        {
                            deviceState = new DeviceState();

                            deviceState.state = DeviceStateType.SAFEZONE_EVENT_IN;
                            deviceState.message = context.getString(R.string.device_state_inside_safezone, ((SafeZoneEvent) locationSafeZone.first).getSafeZoneName());
                            deviceState.messageColor = ContextCompat.getColor(context, R.color.text_device_state_color);
                            deviceState.isAlert = false;
                            deviceState.hasLocation = true;
                        }
                        else
                        {
                            deviceState = new DeviceState();

                            // The message stays null, so anything showing this state must supply
                            // its own text rather than reading message.
                            deviceState.state = DeviceStateType.REVERSE_GEOLOCATION;
                            deviceState.message = null;
                            deviceState.messageColor = ContextCompat.getColor(context, R.color.text_device_state_color);
                            deviceState.isAlert = false;
                            deviceState.hasLocation = true;
                        }
                    }
                }
            }
        }
        else
        {
            // Reached only when the device is confirmed, is not marked as tracking disabled, and
            // has no status.
            deviceState = new DeviceState();

            deviceState.state = DeviceStateType.OK;
            deviceState.message = context.getString(R.string.device_state_ok);
            deviceState.messageColor = ContextCompat.getColor(context, R.color.text_device_state_color);
            deviceState.isAlert = false;
            deviceState.hasLocation = false;
        }

        return deviceState;
    }

    /**
     * Avatar types outside the six listed cases return 0, which bindDeviceAvatar uses as the
     * signal to load an image instead. A null avatar throws NullPointerException, as any switch on
     * a null enum does.
     */
    public static int getAvatarIcon(AvatarType avatar, boolean selected)
    {
        int drawableAvatar = 0;

        switch (avatar)
        {
            case boy:
            {
                drawableAvatar = (selected ? R.drawable.boy_avatar_tapped : R.drawable.boy_avatar_normal);
                break;
            }
            case girl:
            {
                drawableAvatar = (selected ? R.drawable.girl_avatar_tapped : R.drawable.girl_avatar_normal);
                break;
            }
            case man:
            {
                drawableAvatar = (selected ? R.drawable.man_avatar_tapped : R.drawable.man_avatar_normal);
                break;
            }
            case woman:
            {
                drawableAvatar = (selected ? R.drawable.woman_avatar_tapped : R.drawable.woman_avatar_normal);
                break;
            }
            case oldwoman:
            {
                drawableAvatar = (selected ? R.drawable.grandma_avatar_tapped : R.drawable.grandma_avatar_normal);
                break;
            }
            case oldman:
            {
                drawableAvatar = (selected ? R.drawable.grandpa_avatar_tapped : R.drawable.grandpa_avatar_normal);
                break;
            }
        }

        return drawableAvatar;
    }

    /**
     * Uses the same six cases as getAvatarIcon but picks from the small icon set. Unlisted types
     * give 0, and a null avatar throws NullPointerException.
     */
    public static int getSmallAvatarIcon(AvatarType avatar)
    {
        int drawableAvatar = 0;

        switch (avatar)
        {
            case boy:
            {
                drawableAvatar = R.drawable.smallavatarboy_on;
                break;
            }
            case girl:
            {
                drawableAvatar = R.drawable.smallavatargirl_on;
                break;
            }
            case man:
            {
                drawableAvatar = R.drawable.smallavatarmen_on;
                break;
            }
            case woman:
            {
                drawableAvatar = R.drawable.smallavatarwoman_on;
                break;
            }
            case oldwoman:
            {
                drawableAvatar = R.drawable.smallavatargrandmother_on;
                break;
            }
            case oldman:
            {
                drawableAvatar = R.drawable.smallavatargrandfather_on;
                break;
            }
        }

        return drawableAvatar;
    }

    /**
     * error picks the alert version of the map pin for the same six avatar types; other types give
     * 0.
     */
    public static int getPinAvatarIcon(AvatarType avatar, boolean error)
    {
        int drawableAvatar = 0;

        switch (avatar)
        {
            case boy:
            {
                drawableAvatar = (error ? R.drawable.pinavatarboy_alert : R.drawable.pinavatarboy);
                break;
            }
            case girl:
            {
                drawableAvatar = (error ? R.drawable.pinavatargirl_alert : R.drawable.pinavatargirl);
                break;
            }
            case man:
            {
                drawableAvatar = (error ? R.drawable.pinavatarman_alert : R.drawable.pinavatarman);
                break;
            }
            case woman:
            {
                drawableAvatar = (error ? R.drawable.pinavatarwoman_alert : R.drawable.pinavatarwoman);
                break;
            }
            case oldwoman:
            {
                drawableAvatar = (error ? R.drawable.pinavatargrandmother_alert : R.drawable.pinavatargrandmother);
                break;
            }
            case oldman:
            {
                drawableAvatar = (error ? R.drawable.pinavatargrandfather_alert : R.drawable.pinavatargrandfather);
                break;
            }
        }

        return drawableAvatar;
    }

    public static int getBatteryIcon(int level) {

        // Scales a 0 to 100 level onto indexes 0 to 7, rounding half up. For example, 50 gives 3.5
        // + 0.5 = 4.0, index 4; 100 gives 7.5, truncated to 7; 7 gives 0.99, index 0; 8 gives
        // 1.06, index 1. A level of 110 gives index 8 and negative levels give 0 or less, so both
        // land on the else branch and show battery_icon00.
        int levelIndex = (int) (((double) level) * 7 / 100 + 0.5);

        int drawableBattery;
        if (levelIndex == 7)
        {
            drawableBattery = R.drawable.battery_icon07;
        }
        else if (levelIndex == 6)
        {
            drawableBattery = R.drawable.battery_icon06;
        }
        else if (levelIndex == 5)
        {
            drawableBattery = R.drawable.battery_icon05;
        }
        else if (levelIndex == 4)
        {
            drawableBattery = R.drawable.battery_icon04;
        }
        else if (levelIndex == 3)
        {
            drawableBattery = R.drawable.battery_icon03;
        }
        else if (levelIndex == 2)
        {
            drawableBattery = R.drawable.battery_icon02;
        }
        else if (levelIndex == 1)
        {
            drawableBattery = R.drawable.battery_icon01;
        }
        else
        {
            drawableBattery = R.drawable.battery_icon00;
        }

        return drawableBattery;
    }

    public static int getWifiIcon(int level){

        // Uses the same rounding onto indexes 0 to 3. For example, 50 gives 1.5 + 0.5 = 2, index
        // 2; 17 gives 1.01, index 1; 16 gives 0.98, index 0. Indexes outside 1 to 3 land on
        // wifi_icon00.
        int levelIndex = (int) (((double) level) * 3 / 100 + 0.5);

        int drawableWifi;
        if (levelIndex == 3)
        {
            drawableWifi = R.drawable.wifi_icon03;
        }
        else if (levelIndex == 2)
        {
            drawableWifi = R.drawable.wifi_icon02;
        }
        else if (levelIndex == 1)
        {
            drawableWifi = R.drawable.wifi_icon01;
        }
        else
        {
            drawableWifi = R.drawable.wifi_icon00;
        }

        return drawableWifi;
    }

    public static int getSignalIcon(int level){

        // Rounds onto indexes 0 to 4. For example, 100 gives 4.5, index 4; 13 gives 1.02, index 1;
        // 12 gives 0.98, index 0. Levels above 112 give index 5 and, like negative levels, show
        // signal00.
        int levelIndex = (int) (((double) level) * 4 / 100 + 0.5);

        int drawableSignal;
        if (levelIndex == 4)
        {
            drawableSignal = R.drawable.signal04;
        }
        else if (levelIndex == 3)
        {
            drawableSignal = R.drawable.signal03;
        }
        else if (levelIndex == 2)
        {
            drawableSignal = R.drawable.signal02;
        }
        else if (levelIndex == 1)
        {
            drawableSignal = R.drawable.signal01;
        }
        else
        {
            drawableSignal = R.drawable.signal00;
        }

        return drawableSignal;
    }

    /**
     * A null device gives the unknown text. Otherwise the result is the accuracy of the device's
     * location, so a device whose location is null also gives the unknown text.
     */
    public static String getLocationText(Context context, DeviceInfo deviceInfo)
    {
        String locationText;
        if (deviceInfo != null)
        {
            locationText = getAccuracyText(context, deviceInfo.getLocation());
        }
        else
        {
            locationText = context.getString(R.string.device_detail_unknown);
        }

        return locationText;
    }

    public static String getAccuracyText(Context context, Location location)
    {
        String accuracyText;
        if (location != null)
        {
            // The accuracy is truncated, not rounded, before the meters label is appended: 12.9
            // becomes "12 " followed by the label.
            accuracyText = ((int) location.getAccuracy()) + " " + context.getString(R.string.device_detail_meters);
        }
        else
        {
            accuracyText = context.getString(R.string.device_detail_unknown);
        }

        return accuracyText;
    }

    /**
     * The drawable is tinted through a colour state list, so setEnabled decides which tint appears
     * and thereby shows whether contact whitelisting is on. Without device info or parental
     * controls, the view keeps whatever image and state it already had.
     */
    public static void bindParentalCallsIcon(Context context, ImageView imageView, DeviceInfo deviceInfo)
    {
        if ((deviceInfo != null) && (deviceInfo.getParentalControls() != null))
        {
            imageView.setImageDrawable(DrawableUtils.getTintedDrawableWithStateList(context, R.drawable.ic_calls_lg_off, R.color.parental_controls_color_state_list));
            imageView.setEnabled(deviceInfo.getParentalControls().isWhiteListContactsEnabled());
        }
    }

    /**
     * Works like bindParentalCallsIcon, but uses the apps drawable and the app whitelist flag.
     */
    public static void bindParentalAppsIcon(Context context, ImageView imageView, DeviceInfo deviceInfo)
    {
        if ((deviceInfo != null) && (deviceInfo.getParentalControls() != null))
        {
            imageView.setImageDrawable(DrawableUtils.getTintedDrawableWithStateList(context, R.drawable.ic_apps_lg_off, R.color.parental_controls_color_state_list));
            imageView.setEnabled(deviceInfo.getParentalControls().isWhiteListAppsEnabled());
        }
    }

    /**
     * Uses the same tinting as the parental icons but is driven by a whitelist object directly. A
     * null whitelist leaves the view unchanged.
     */
    public static void bindWhiteListContactsIcon(Context context, ImageView imageView, WhiteListContacts whiteListContacts)
    {
        if (whiteListContacts != null)
        {
            imageView.setImageDrawable(DrawableUtils.getTintedDrawableWithStateList(context, R.drawable.ic_calls_lg_off, R.color.parental_controls_color_state_list));
            imageView.setEnabled(whiteListContacts.isEnabled());
        }
    }

    public static void bindWhiteListAppsIcon(Context context, ImageView imageView, WhiteListApps whiteListApps)
    {
        if (whiteListApps != null)
        {
            imageView.setImageDrawable(DrawableUtils.getTintedDrawableWithStateList(context, R.drawable.ic_apps_lg_off, R.color.parental_controls_color_state_list));
            imageView.setEnabled(whiteListApps.isEnabled());
        }
    }

    private static void setIconVisibilities(ImageView wifiImage, ImageView cellImage, ImageView batteryImage, int wifiVisibility, int cellVisibility, int batteryVisibility)
    {
        wifiImage.setVisibility(wifiVisibility);
        cellImage.setVisibility(cellVisibility);
        batteryImage.setVisibility(batteryVisibility);
    }

    /**
     * Android shows Wi-Fi and battery, and shows cell signal only when the device has telephony.
     * iOS shows only battery. Any other platform hides all three with GONE, which frees their
     * layout space.
     */
    public static void setPlatformIconVisibility(DeviceInfo deviceInfo, ImageView wifiImage, ImageView cellImage, ImageView batteryImage)
    {
        if (deviceInfo != null)
        {
            DevicePlatform devicePlatform = deviceInfo.getDevicePlatform();
            if (devicePlatform != null)
            {
                switch (devicePlatform)
                {
                    case Android:
                    {
                        // devices without telephony hide the cell signal icon
                        if (!deviceInfo.hasTelephony())
                        {
                            setIconVisibilities(wifiImage, cellImage, batteryImage, View.VISIBLE, View.GONE, View.VISIBLE);
                        }
                        else
                        {
                            setIconVisibilities(wifiImage, cellImage, batteryImage, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                        }
                        break;
                    }
                    case iOS:
                    {
                        setIconVisibilities(wifiImage, cellImage, batteryImage, View.GONE, View.GONE, View.VISIBLE);
                        break;
                    }
                    default:
                    {
                        setIconVisibilities(wifiImage, cellImage, batteryImage, View.GONE, View.GONE, View.GONE);
                        break;
                    }
                }
            }
        }
    }

    private static void setEnabledStates(View locateButton, View ringButton, View lockButton, View wipeButton, boolean trackPositionEnabled, boolean ringEnabled, boolean lockEnabled, boolean wipeEnabled)
    {
        locateButton.setEnabled(trackPositionEnabled);
        ringButton.setEnabled(ringEnabled);
        lockButton.setEnabled(lockEnabled);
        wipeButton.setEnabled(wipeEnabled);
    }

    /**
     * Null deviceInfo or null platform leaves every view unchanged. An unlisted platform disables
     * all four, including the locate button.
     */
    public static void setPlatformEnabledStates(DeviceInfo deviceInfo, View locateButton, View ringButton, View lockButton, View wipeButton)
    {
        if (deviceInfo != null)
        {
            DevicePlatform devicePlatform = deviceInfo.getDevicePlatform();
            if (devicePlatform != null)
            {
                switch (devicePlatform)
                {
                    case Android:
                    {
                        // Only Android enables every control. The locate button always
                        // follows the track-position setting.
                        setEnabledStates(locateButton, ringButton, lockButton, wipeButton, deviceInfo.isTrackPositionEnabled(), true, true, true);
                        break;
                    }
                    case iOS:
                    case WindowsRT:
                    case WindowsTablet:
                    {
                        // These platforms can be located and rung, but lock and wipe stay
                        // disabled.
                        setEnabledStates(locateButton, ringButton, lockButton, wipeButton, deviceInfo.isTrackPositionEnabled(), true, false, false);
                        break;
                    }
                    case FeaturePhone:
                    {
                        // A feature phone can only be located, and only when tracking is on.
                        setEnabledStates(locateButton, ringButton, lockButton, wipeButton, deviceInfo.isTrackPositionEnabled(), false, false, false);
                        break;
                    }
                    default:
                    {
                        setEnabledStates(locateButton, ringButton, lockButton, wipeButton, false, false, false, false);
                        break;
                    }
                }
            }

        }
    }
}
