/*
 * Declares a type that carries no fields or methods.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class Wipe {
}
