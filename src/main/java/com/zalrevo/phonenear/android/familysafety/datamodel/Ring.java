package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Carries no fields; presence of the notification alone signals the ring command.
 */
public class Ring {
}
