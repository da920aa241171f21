package com.zalrevo.phonenear.android.familysafety.logs;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFormatter {

    /**
     * Shared by all instances, with milliseconds, for example 2020-01-31 13:05:09.042.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LogFormatter() {
    }

    /**
     * Gives fields joined by "|": time, level, tag and message; a null tag becomes the text
     * "null".
     */
    public String format(int level, String tag, String message) {
        return dateFormat.format(new Date()) + "|" + levelName(level) + "|" + tag + "|" + message;
    }

    protected String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            // An unknown priority leaves the level field empty but keeps the line.
            default:
                return "";
        }
    }
}
