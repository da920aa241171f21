// Compile-only stand-in for the framework's hidden com.android.internal.telephony.ITelephony; at run
// time the framework's own class is used.
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();
}
