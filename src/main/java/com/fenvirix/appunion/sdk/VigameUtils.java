package com.fenvirix.appunion.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.fenvirix.appunion.sdk.nativemsg.icon.IconAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers of the self-rendered ads: the icon ads' draw-page listeners, the view shown by
 * VigameApiActivity, the host app's meta-data settings and dp conversion.
 */
public class VigameUtils {
    // key: the icon container's hash code as a string (IconDrawActivity's "hashCode" extra)
    public static Map<String, IconAd.AdListener> mAdListenerMap = new HashMap<String, IconAd.AdListener>();

    /**
     * The view is held strongly until closeAdActivity. The activity is held only weakly, so a
     * finished activity is not kept alive by this class.
     */
    private static View mAdView;
    private static WeakReference<Activity> mAdActivity;

    private VigameUtils() {
    }

    /**
     * The view the next VigameApiActivity shows full screen.
     */
    public static void setAdView(View view) {
        mAdView = view;
    }

    /**
     * Called by VigameApiActivity when it is created: remembers it for closeAdActivity and gives it the view to show.
     */
    public static View attachAdActivity(Activity activity) {
        mAdActivity = new WeakReference<Activity>(activity);
        // May be null; VigameApiActivity then finishes at once.
        return mAdView;
    }

    /**
     * Finishes the VigameApiActivity showing the ad view.
     */
    public static void closeAdActivity(Context context) {
        Activity activity = mAdActivity == null ? null : mAdActivity.get();
        if (activity != null) {
            activity.finish();
        }
        // Cleared even when the activity is already gone, so the next show needs a fresh
        // setAdView.
        mAdActivity = null;
        mAdView = null;
    }

    /**
     * The application meta-data value of the key as a string, null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Non-string values come back in string form, e.g. the integer 5 as "5".
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            // A failed lookup gives null, the same as an absent key.
            e.printStackTrace();
        }
        return null;
    }

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
