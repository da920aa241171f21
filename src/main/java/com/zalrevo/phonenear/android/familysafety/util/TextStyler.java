package com.zalrevo.phonenear.android.familysafety.util;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

/**
 * Colours parts of a text found by their content.
 */
public class TextStyler {

    /**
     * Colours the first occurrence of part; the text is left as it is when part is not in it.
     */
    public static void applyColor(Spannable text, String part, int color) {
        // The match is exact and case-sensitive. Later occurrences stay uncoloured.
        int start = text.toString().indexOf(part);
        if (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colour.
            text.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
