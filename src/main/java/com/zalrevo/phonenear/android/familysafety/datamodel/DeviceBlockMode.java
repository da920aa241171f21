/*
 * Lists the device-wide blocking choices: allow everything, block everything, block everything
 * periodically, or a custom setting.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum DeviceBlockMode {
	ALLOW_ALL, BLOCK_ALL, BLOCK_ALL_PERIODICALLY, CUSTOM;
}
