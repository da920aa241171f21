/*
 * Holds one snapshot of a device's state as plain mutable values: uptime, radio and battery
 * readings, on/off and connected flags, locale and time settings, build and hardware strings, wifi
 * identifiers, a location and a last event. Each getter and setter stores or returns the value as
 * given, with no checks, conversion or copying, so callers can fill the fields in any order and
 * read them back later. Fields that are never set keep Java defaults: zero for numbers, false for
 * flags, and null for strings and objects.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Declared final, so it cannot be subclassed; each setter writes only its own field and never
 * touches another.
 */
public final class Status {
	/**
	 * Stays 0 until setUptime is called; no unit is enforced here, so whoever fills it decides
	 * what the number means.
	 */
	private long uptime;
	/**
	 * The levels and strength are kept as raw ints with no range check, so a negative or
	 * out-of-scale value is stored as given.
	 */
	private int wifiLevel;
	private int batteryLevel;
	private int cellularStrength;
	/**
	 * Null until set, so getCellularType can return null and readers must handle a missing type.
	 */
	private CellularType cellularType;
	
	private boolean locationServicesEnabled;
	private boolean wifiEnabled;
	private boolean wifiConnected;
	private boolean mobileDataEnabled;
	private boolean mobileDataConnected;
	/**
	 * These two fields keep an is prefix, but the accessors are
	 * isAdminPolicyEnabled/setAdminPolicyEnabled and isUsageAccessEnabled/setUsageAccessEnabled,
	 * so the JavaBeans property names are adminPolicyEnabled and usageAccessEnabled.
	 */
	private boolean isAdminPolicyEnabled;
	private boolean isUsageAccessEnabled;
	
	
	private String timeZone;
	private String language;
	private String locale;
	private String locationMode;
	/**
	 * Kept as free text with no format or parsing applied, so comparing dates across snapshots
	 * depends on the format the producer used.
	 */
	private String date;
	private String cellularOperatorName;
	
	private String productVersion;
	private String projectVersion;
	private String phoneModel;
	private String phoneManufacturerName;
	private String phoneOSVersion;
	private String wifiBSSID;
	private String wifiSSID;
	
	private Location location;
	/**
	 * The wildcard lets a Notification of any payload type be stored; readers get it back as
	 * Notification<?> and must know or check the payload type themselves.
	 */
	private Notification<?> lastEvent;
	
	public String getProjectVersion() {
		return projectVersion;
	}
	
	public void setProjectVersion(String projectVersion) {
		this.projectVersion = projectVersion;
	}
	
	public String getProductVersion() {
		return productVersion;
	}
	
	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getPhoneModel() {
		return phoneModel;
	}
	
	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getPhoneOSVersion() {
		return phoneOSVersion;
	}
	
	public void setPhoneOSVersion(String phoneOSVersion) {
		this.phoneOSVersion = phoneOSVersion;
	}
	
	public String getWifiBSSID() {
		return wifiBSSID;
	}

	public String getPhoneManufacturerName() {
		return phoneManufacturerName;
	}
	
	public void setPhoneManufacturerName(String phoneManufacturerName) {
		this.phoneManufacturerName = phoneManufacturerName;
	}
	
	public void setWifiBSSID(String wifiBSSID) {
		this.wifiBSSID = wifiBSSID;
	}

	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public CellularType getCellularType() {
		return cellularType;
	}
	
	public void setCellularType(CellularType cellularType) {
		this.cellularType = cellularType;
	}
	
	/**
	 * Returns the same Location object that was set, so changes made through it show up in this
	 * snapshot.
	 */
	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public Notification<?> getLastEvent() {
		return lastEvent;
	}
	
	public void setLastEvent(Notification<?> lastEvent) {
		this.lastEvent = lastEvent;
	}
	
	public int getWifiLevel() {
		return wifiLevel;
	}
	
	public void setWifiLevel(int wifiLevel) {
		this.wifiLevel = wifiLevel;
	}
	
	public int getBatteryLevel() {
		return batteryLevel;
	}
	
	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	
	public int getCellularStrength() {
		return cellularStrength;
	}
	
	public void setCellularStrength(int cellularStrength) {
		this.cellularStrength = cellularStrength;
	}
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getLocale() {
		return locale;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public boolean isLocationServicesEnabled() {
		return locationServicesEnabled;
	}
	
	public void setLocationServicesEnabled(boolean locationServicesEnabled) {
		this.locationServicesEnabled = locationServicesEnabled;
	}
	
	public boolean isWifiEnabled() {
		return wifiEnabled;
	}
	
	public void setWifiEnabled(boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
	}
	
	public boolean isWifiConnected() {
		return wifiConnected;
	}
	
	public void setWifiConnected(boolean wifiConnected) {
		this.wifiConnected = wifiConnected;
	}
	
	public boolean isMobileDataEnabled() {
		return mobileDataEnabled;
	}
	
	public void setMobileDataEnabled(boolean mobileDataEnabled) {
		this.mobileDataEnabled = mobileDataEnabled;
	}
	
	public boolean isMobileDataConnected() {
		return mobileDataConnected;
	}
	
	public void setMobileDataConnected(boolean mobileDataConnected) {
		this.mobileDataConnected = mobileDataConnected;
	}
	
	public long getUptime() {
		return uptime;
	}
	
	public void setUptime(long uptime) {
		this.uptime = uptime;
	}
	
	public String getLocationMode() {
		return locationMode;
	}
	
	public void setLocationMode(String locationMode) {
		this.locationMode = locationMode;
	}

	public boolean isAdminPolicyEnabled() {
		return isAdminPolicyEnabled;
	}
	
	public void setAdminPolicyEnabled(boolean isAdminPolicyEnabled) {
		this.isAdminPolicyEnabled = isAdminPolicyEnabled;
	}
	
	public boolean isUsageAccessEnabled() {
		return isUsageAccessEnabled;
	}
	
	public void setUsageAccessEnabled(boolean isUsageAccessEnabled) {
		this.isUsageAccessEnabled = isUsageAccessEnabled;
	}
	
	public String getCellularOperatorName() {
		return cellularOperatorName;
	}
	
	public void setCellularOperatorName(String cellularOperatorName) {
		this.cellularOperatorName = cellularOperatorName;
	}

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }
}
