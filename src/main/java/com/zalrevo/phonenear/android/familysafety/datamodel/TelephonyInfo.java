/*
 * Collects the latest telephony readings in one mutable holder: service state, signal strength,
 * message-waiting and call-forwarding flags, connection state, network type, data activity and
 * cell location. Each setter replaces the stored value, so each field reflects whichever update
 * was written to it last.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

public class TelephonyInfo {
	/**
	 * Object fields start as null and flags start as false, so a reader sees these values until
	 * the first update arrives.
	 */
	private ServiceState serviceState = null;
	private SignalStrength signalStrength = null;
	private boolean messageWaitingIndicator = false;
	/**
	 * The int fields start at -1 rather than 0, so -1 is what a reader gets before the matching
	 * setter has been called.
	 */
	private int connectionStateChanged = -1;
    private int networkType = -1;
    private int dataActivity = -1;
    private CellLocation location = null;
    private boolean callForwardingIndicator = false;
    
	public ServiceState getServiceState() {
		return serviceState;
	}
	
	public void setServiceState(ServiceState serviceState) {
		this.serviceState = serviceState;
	}
	
	public SignalStrength getSignalStrength() {
		return signalStrength;
	}
	
	public void setSignalStrength(SignalStrength signalStrength) {
		this.signalStrength = signalStrength;
	}
	
	public boolean isMessageWaitingIndicator() {
		return messageWaitingIndicator;
	}
	
	public void setMessageWaitingIndicator(boolean messageWaitingIndicator) {
		this.messageWaitingIndicator = messageWaitingIndicator;
	}

	/**
	 * Despite the name, this returns the last connection state passed to
	 * setConnectionStateChanged, not a count or a change flag.
	 */
	public int getConnectionStateChanged() {
		return connectionStateChanged;
	}

	public void setConnectionStateChanged(int connectionState) {
		this.connectionStateChanged = connectionState;
	}

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getDataActivity() {
        return dataActivity;
    }

    public void setDataActivity(int dataActivity) {
        this.dataActivity = dataActivity;
    }

    public CellLocation getLocation() {
        return location;
    }

    public void setLocation(CellLocation location) {
        this.location = location;
    }

    public boolean isCallForwardingIndicator() {
        return callForwardingIndicator;
    }

    public void setCallForwardingIndicator(boolean callForwardingIndicator) {
        this.callForwardingIndicator = callForwardingIndicator;
    }
}
