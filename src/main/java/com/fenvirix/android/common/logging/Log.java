package com.fenvirix.android.common.logging;

/**
 * The SDK's log: hands on to android.util.Log with the tag.
 */
public class Log {
    private Log() {
    }

    /**
     * Always logs at info level; the tag is passed through unchanged.
     */
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
