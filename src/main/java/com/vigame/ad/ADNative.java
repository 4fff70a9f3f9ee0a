package com.vigame.ad;

import com.norneVio.ADManager;

import java.util.HashMap;

/**
 * The game's ad API: positions by name, results through the callbacks set here.
 */
public class ADNative {

    /**
     * Adds a callback; every callback set is told of every result.
     */
    public static void setAdResultCallback(ADManager.AdParamCallback callback) {
        // Nothing here removes a callback, so each one added stays for the life of ADManager.
        ADManager.getInstance().addCallback(callback);
    }

    public static boolean isAdReady(String position) {
        return ADManager.getInstance().isAdReady(position);
    }

    public static void openAd(String position) {
        // Opens with no values, so the ADParam carries no width, height, x or y.
        ADManager.getInstance().openAd(position, new HashMap<String, String>());
    }

    /**
     * Opens the position at the given rectangle (pixels), kept as the ADParam's values "width",
     * "height", "x" and "y".
     */
    public static void openAd(String position, int width, int height, int x, int y, int flag) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("width", String.valueOf(width));
        values.put("height", String.valueOf(height));
        values.put("x", String.valueOf(x));
        values.put("y", String.valueOf(y));
        ADManager.getInstance().openAd(position, values);
    }

    public static void closeAd(String position) {
        // Closing goes by position name, so it closes whatever is open at that position.
        ADManager.getInstance().closePosition(position);
    }
}
