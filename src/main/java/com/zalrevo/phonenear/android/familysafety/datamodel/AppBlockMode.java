/*
 * Lists the per-app blocking choices: allow, block, or block periodically.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum AppBlockMode {
	ALLOW, BLOCK, BLOCK_PERIODICALLY
}
