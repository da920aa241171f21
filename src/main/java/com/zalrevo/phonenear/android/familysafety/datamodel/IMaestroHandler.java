/*
 * Callback contract with a play action and a stop action, each given a Context.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.Context;

public interface IMaestroHandler
{

    void handlePlay(Context context);

    void handleStop(Context context);

}
