/*
 * A URLSpan for the given URL that keeps the default link styling but turns off the underline.
 */
package com.zalrevo.phonenear.android.familysafety.components;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan
{
    public URLSpanNoUnderline(String url)
    {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // The superclass sets the link color and underline first, so turning the underline off
        // must come after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
