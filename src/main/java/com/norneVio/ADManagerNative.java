package com.norneVio;

/**
 * Results that reach the ad core without an ADParam.
 */
public class ADManagerNative {

    /**
     * The launch splash ended with this status (1: closed, 4: failed to load); the game hears it through its callbacks.
     */
    public static void splashOnResult(int status) {
        // Does nothing unless init opened a launch splash.
        ADManager.getInstance().onSplashResult(status);
    }
}
