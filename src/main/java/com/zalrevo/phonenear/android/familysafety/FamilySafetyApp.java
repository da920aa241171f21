package com.zalrevo.phonenear.android.familysafety;

/** The concrete application that the manifest names. */
public class FamilySafetyApp extends FamilySafetyApplication {
}
