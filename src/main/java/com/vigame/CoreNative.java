package com.vigame;

import com.lanreLio.PayManager;
import com.libVigame.VigameLoader;
import com.norneVio.ADManager;

/**
 * The start of the SDK's core: the ad core and payments, once per process, on VigameLoader.mActivity
 * (so after VigameLoader.activityOnCreate/setCurrentActivity).
 */
public class CoreNative {

    private static boolean inited = false;

    public static void init() {
        // Without an activity this returns before setting inited, so a later call, once an
        // activity is set, still runs.
        if (inited || VigameLoader.mActivity == null) {
            return;
        }
        // This is set before the two inits, so if either throws, later calls do not retry.
        inited = true;
        ADManager.getInstance().init(VigameLoader.mActivity);
        PayManager.getInstance().init(VigameLoader.mActivity);
    }
}
