package com.libVigame;

import android.util.Log;

/**
 * The SDK's log: android.util.Log with the caller's tag.
 */
public class VigameLog {

    public static void i(String tag, String msg) {
        // Tag and message pass through unchanged.
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
