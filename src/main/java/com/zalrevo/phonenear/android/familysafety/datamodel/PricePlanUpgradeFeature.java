/*
 * Lists the feature constants a price plan upgrade can refer to, with no extra data.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum PricePlanUpgradeFeature {
    REGISTER_DEVICE,
    RING,
    LOCK,
    WIPE,
    LOCATE_NOW,
    ADD_MEMBER,
    CREATE_NEW_AREA,
    MAP_BANNER,
    PARENTAL_CONTROLS
}
