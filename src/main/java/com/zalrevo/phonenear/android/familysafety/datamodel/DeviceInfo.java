/*
 * Wraps one device's identity, static info, live status and parental-control settings, and derives
 * display values from them. Most getters read through info or status and return a default such as
 * null, 0, true or an empty string when that part is missing. getDeviceState checks conditions in
 * a fixed order, from pending confirmation down to the last safe-zone event, and isInAlertState
 * classifies its result. The not-responding check reads a threshold from application resources, so
 * the application context must be available.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.ui2.DateDiff;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import java.util.Date;

final public class DeviceInfo {

	private String udid;
	private Info info;
	private Status status;
	private ParentalControl parentalControls;

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public ParentalControl getParentalControls() {
		return parentalControls;
	}

	public void setParentalControls(ParentalControl parentalControls) {
		this.parentalControls = parentalControls;
	}

	/**
	 * Checks if the device supports parental controls.
	 */
	public boolean hasParentalControls() {
		boolean result = false;
		// Only Android devices are checked; every other platform, including Web when info is
		// missing, yields false.
		if (DevicePlatform.Android.equals(getDevicePlatform())) {
			// Android
			result = hasParentalControlsOnAndroid();
		}

		return result;
	}

	/**
	 * Returns the confirmation code, null if there is no device info.
	 */
	public String getConfirmationCode() {
		return info != null ? info.getConfirmationCode() : null;
	}

	/**
	 * Check if the confirmation status is waiting confirmation.
	 */
	public boolean isWaitingConfirmation() {
		// Compares the confirmation status ignoring case; missing info counts as not waiting.
		return info != null
				? "WAITING_CONFIRMATION".equalsIgnoreCase(info.getConfirmationStatus()) : false;
	}

	/**
	 * Check if the device supports telephony.
	 */
	public boolean hasTelephony() {
		return info != null ? info.hasTelephony() : false;
	}

	/**
	 * get the latest picture revision
	 */
	public long getPictureRevision() {
		return info != null ? info.getPictureRevision() : 0;
	}

	/**
	 * get the picture guid
	 */
	public String getPictureGuid() {
		return info != null ? info.getPictureGuid() : null;
	}

	/**
	 * get the device platform
	 */
	public DevicePlatform getDevicePlatform() {
		// Missing info yields Web, but an unrecognised platform string yields null from
		// fromString.
		return info != null ? DevicePlatform.fromString(info.getPlatform()) : DevicePlatform.Web;
	}

	/**
	 * Returns the device location.
	 */
	public Location getLocation() {
		return status != null ? status.getLocation() : null;
	}

	/**
	 * Does nothing when there is no status, so the location is then lost.
	 */
	public void setLocation(Location aLocation) {
		if (status != null) {
			status.setLocation(aLocation);
		}
	}

	/**
	 * Get the device battery level.
	 */
	public int getBatteryLevel() {
		return status != null ? status.getBatteryLevel() : 0;
	}

	/**
	 * Get the device cellular level.
	 */
	public int getCellularStrength() {
		return status != null ? status.getCellularStrength() : 0;
	}

	/**
	 * Get the device WIFI level.
	 */
	public int getWifiLevel() {
		return status != null ? status.getWifiLevel() : 0;
	}

	/**
	 * Get the device name.
	 */
	public String getDisplayName() {
		// Never returns null: a missing info or alias gives an empty string.
		return info != null && info.getAlias() != null ? info.getAlias() : "";
	}

	/**
	 * get the device phone number
	 */
	public String getPhoneNumber() {
		return info != null ? info.getPhoneNumber() : null;
	}

	/**
	 * get the device phone number region
	 */
	public String getPhoneNumberRegionCode() {
		return info != null ? info.getPhoneNumberRegionCode() : null;
	}

	/**
	 * get the current state for receive push alerts
	 */
	public boolean isReceivePushAlertsEnabled() {
		// When info is missing, this and the other preference flags below default to enabled.
		return info != null ? info.isReceivePushAlertsEnabled() : true;
	}

	/**
	 * get the current state for track position enabled
	 */
	public boolean isTrackPositionEnabled() {
		return info != null ? info.isTrackPositionEnabled() : true;
	}

	/**
	 * get the current state for receive own push alerts
	 */
	public boolean isReceiveOwnPushAlertsEnabled() {
		return info != null ? info.isReceiveOwnPushAlertsEnabled() : true;
	}

	public void setLastEvent(Notification<?> notification) {
		if (status != null) {
			status.setLastEvent(notification);
		}
	}

	public Date getStatusDate() {
		// Null when there is no status; otherwise the result of parseDate for the stored date
		// string.
		return status != null ? DateUtils2.parseDate(status.getDate()) : null;
	}

	public AvatarType getAvatar() {
		AvatarType avatarType = null;
		if (info != null) {
			avatarType = AvatarType.fromString(info.getAvatar());
		}

		// Missing info or an unknown avatar string falls back to boy.
		if (avatarType == null) {
			avatarType = AvatarType.boy;
		}

		return avatarType;
	}

	public boolean isInAlertState() {
		boolean inAlertState = false;

		DeviceStateType deviceState = getDeviceState();
		// Only these three connectivity and location problems count as alerts; states such as
		// WAITING_CONFIRMATION or TRACK_POSITION_DISABLED do not.
		switch (deviceState) {
		case NOT_RESPONDING:
		case NO_LOCATION:
		case LOCATION_SERVICES_DISABLED:
			inAlertState = true;
			break;
		}

		return inAlertState;
	}

	public DeviceStateType getDeviceState() {
		DeviceStateType deviceStateType;

		// Checks run in priority order and the first match wins, so a device waiting for
		// confirmation reports that even if it also has no location.
		if (isWaitingConfirmation()) {
			deviceStateType = DeviceStateType.WAITING_CONFIRMATION;
			return deviceStateType;
		}

		if (info != null && !info.isTrackPositionEnabled()) {
			deviceStateType = DeviceStateType.TRACK_POSITION_DISABLED;
			return deviceStateType;
		}

		// With no status, nothing further can be judged, so the device counts as OK.
		if (status == null) {
			deviceStateType = DeviceStateType.OK;
			return deviceStateType;
		}

		if (!status.isLocationServicesEnabled()) {
			deviceStateType = DeviceStateType.LOCATION_SERVICES_DISABLED;
			return deviceStateType;
		}

		if (status.getLocation() == null) {
			deviceStateType = DeviceStateType.NO_LOCATION;
			return deviceStateType;
		}

		// Reports NOT_RESPONDING when the status timestamp is older than the resource threshold.
		// For example, with a 30-minute threshold, a status 45 minutes old is past 1,800,000 ms. A
		// missing or unparseable date skips this check.
		String statusTimestamp = status.getDate();
		if (statusTimestamp != null) {
			Date statusTimestampDate = DateUtils2.parseDate(statusTimestamp);
			if (statusTimestampDate != null) {
				long timeElapsed = DateDiff.between(statusTimestampDate);
				int notRespondingMinTimeInMm = FamilySafetyApplication.getContext().getResources().getInteger(R.integer.not_responding_minimum_time_in_minutes);
				if (timeElapsed > DateUtils2.minutesToMillis(notRespondingMinTimeInMm)) {
					deviceStateType = DeviceStateType.NOT_RESPONDING;
					return deviceStateType;
				}
			}
		}

		// check last event type
		Notification<?> lastEvent = status.getLastEvent();
		if (lastEvent != null) {
			// A last safe-zone event of type IN gives SAFEZONE_EVENT_IN; any other event, or none,
			// gives REVERSE_GEOLOCATION.
			if (lastEvent.getData() instanceof SafeZoneEvent) {
				SafeZoneEvent safezoneEvent = (SafeZoneEvent) lastEvent.getData();

				if (safezoneEvent.getEvent() == SafeZoneEventType.IN) {
					deviceStateType = DeviceStateType.SAFEZONE_EVENT_IN;
				} else {
					deviceStateType = DeviceStateType.REVERSE_GEOLOCATION;
				}
			} else {
				deviceStateType = DeviceStateType.REVERSE_GEOLOCATION;
			}
		} else {
			deviceStateType = DeviceStateType.REVERSE_GEOLOCATION;
		}

		return deviceStateType;
	}

	/**
	 * Check if a certain Android device supports parental controls.
	 */
	private boolean hasParentalControlsOnAndroid() {
		boolean result = true;

		// Supported from 3.2 upward: 4.0 and 3.2 pass, while 3.1 and 2.5 fail; a missing build
		// version also fails.
		if (info.getProductBuildVersion() != null) {
			if (info.getProductBuildVersion().major < 4 && !(info.getProductBuildVersion().major >= 3 && info.getProductBuildVersion().minor >= 2)) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Check if a certain IOS device supports parental controls.
	 */
	private boolean hasParentalControlsOnIOS() {
		boolean result = false;

		if (info.getProductBuildVersion() != null) {
			if (info.getProductBuildVersion().major >= 4) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}
}
