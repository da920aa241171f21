/*
 * Holds one final text string, set only through the constructor.
 */
package com.zalrevo.phonenear.android.familysafety.events;

public class TextMessage
{

    public final String text;

    public TextMessage(String text)
    {
        this.text = text;
    }
}
