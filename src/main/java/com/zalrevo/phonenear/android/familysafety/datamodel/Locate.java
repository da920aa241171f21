/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class Locate
{
}
