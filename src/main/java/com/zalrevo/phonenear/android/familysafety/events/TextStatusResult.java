/*
 * TextMessage subtype that adds no state, so it differs only by type.
 */
package com.zalrevo.phonenear.android.familysafety.events;

public class TextStatusResult extends TextMessage
{

    public TextStatusResult(String text)
    {
        super(text);
    }
}
