/*
 * Groups an app allow-list setting: an on/off flag, a revision number, the allowed apps, the time
 * periods, the enabled periods, a device block mode and a flag for blocking new installs. Every
 * value is stored and returned as given, with no checks between them.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

public class WhiteListApps {
	private boolean enabled;
	/**
	 * Stored as given; nothing here compares or increments it, so any ordering of revisions is up
	 * to the code that sets it.
	 */
	private long revision;
	/**
	 * The lists are held by reference and start as null; getters return the same list object, so
	 * changing that list changes this object.
	 */
	private List<WhiteListApp> apps;
	private List<WhiteListPeriod> periods;
	private List<EnabledPeriod> enabledPeriods;
	private DeviceBlockMode blockMode;
	private boolean blockInstallNewApps;

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public long getRevision() {
		return revision;
	}
	
	public void setRevision(long revision) {
		this.revision = revision;
	}
	
	public List<WhiteListApp> getApps() {
		return apps;
	}
	
	public void setApps(List<WhiteListApp> apps) {
		this.apps = apps;
	}

	public List<WhiteListPeriod> getPeriods() {
		return periods;
	}
	
	public void setPeriods(List<WhiteListPeriod> periods) {
		this.periods = periods;
	}
	
	public List<EnabledPeriod> getEnabledPeriods() {
		return enabledPeriods;
	}
	
	public void setEnabledPeriods(List<EnabledPeriod> enabledPeriods) {
		this.enabledPeriods = enabledPeriods;
	}

	public DeviceBlockMode getBlockMode() {
		return blockMode;
	}

	public void setBlockMode(DeviceBlockMode blockMode) {
		this.blockMode = blockMode;
	}

	public boolean isBlockInstallNewApps() {
		return blockInstallNewApps;
	}

	public void setBlockInstallNewApps(boolean blockInstallNewApps) {
		this.blockInstallNewApps = blockInstallNewApps;
	}
}
