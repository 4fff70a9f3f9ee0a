package com.libVigame;

import android.app.Activity;

import com.lanreLio.PayManager;
import com.norneVio.ADManager;

/**
 * Receives the game activity's life cycle: keeps the current activity (the one created or resumed last)
 * and hands it, with resume and pause, on to the ad core and to PayManager.
 */
public class VigameLoader {

    public static Activity mActivity;

    public static void activityOnCreate(Activity activity) {
        setCurrentActivity(activity);
    }

    /**
     * Only a non-null activity other than the current one is passed on. ADManager.setActivity
     * drops its container and its record of shown views, so repeating it for the same activity is
     * skipped.
     */
    public static void setCurrentActivity(Activity activity) {
        if (activity != null && activity != mActivity) {
            mActivity = activity;
            ADManager.getInstance().setActivity(activity);
        }
    }

    public static void activityOnResume(Activity activity) {
        setCurrentActivity(activity);
        ADManager.getInstance().onResume(activity);
        PayManager.getInstance().onResume();
    }

    public static void activityOnPause(Activity activity) {
        // Pause goes only to PayManager; the ad core hears of resume only.
        PayManager.getInstance().onPause();
    }

    public static void activityOnDestroy(Activity activity) {
        // Only the current activity is forgotten, so destroying an older one after a newer one
        // resumed keeps the newer.
        if (activity == mActivity) {
            mActivity = null;
        }
    }
}
