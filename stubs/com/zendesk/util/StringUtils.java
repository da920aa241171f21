// Stand-in for the Zendesk SDK's com.zendesk.util.StringUtils.
package com.zendesk.util;

public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
