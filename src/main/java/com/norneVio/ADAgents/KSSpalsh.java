/*
 * Loads a splash ad through the KsAdSDK load manager and shows it in KSSplashActivity. The loaded
 * ad object reaches the activity through the static ksSplashScreenAd field, while an optional
 * ADParam travels as an intent extra. A load error or a null ad reports ADStatus_LoadFail to
 * ADManagerNative.splashOnResult, and a loaded ad starts the activity right away.
 */
package com.norneVio.ADAgents;

import android.content.Intent;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.norneVio.ADManagerNative;
import com.norneVio.ADParam;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

public class KSSpalsh {

    /**
     * Written just before KSSplashActivity starts and read in its onCreate; it holds only the
     * latest ad, so a second load replaces the first.
     */
    public static KsSplashScreenAd ksSplashScreenAd;
    private String TAG = "KuaiShouSpalsh";

    public void openSplash(String adid,String appname,String appid) {

        VigameLog.i(TAG, "openSplash - id = " + adid + " appId = " + appname + "  appKey = " + appid);
        // Only adid and appname are checked; appid is only logged.
        if (adid == null || appname == null) {
            VigameLog.i(TAG, "appId or code is null");
            return;
        }
        VigameLog.i(TAG, "Start load Splash");
        // The SDK init gets appname as its id argument, on every call.
        KSAgent.initKsSDK(VigameLoader.mActivity.getApplication(),appname);
        // A non-numeric adid makes Long.parseLong throw NumberFormatException, which leaves this
        // method before any load starts.
        long yourPosId = Long.parseLong(adid);

        KsScene scene = new KsScene.Builder(yourPosId).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int i, String s) {
                VigameLog.i(TAG, "Splash load failed;errorCode=" + i + ",errorMsg=" + s);
                ADManagerNative.splashOnResult(ADParam.ADStatus_LoadFail);
            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                if (ksSplashScreenAd != null) {
                    VigameLog.i(TAG, "Splash load success");
                    // No ADParam on this path, so the activity reports close, skip and a show
                    // error through ADManagerNative.splashOnResult(1).
                    openSlashFragment(ksSplashScreenAd, null);
                } else {
                    VigameLog.i(TAG, "Splash loaded,but is not ready");
                    ADManagerNative.splashOnResult(ADParam.ADStatus_LoadFail);
                }
            }
        });
    }

    /**
     * Package-visible so that callers holding an ADParam can use the same hand-off; with null, no
     * extra is added and the activity reports through ADManagerNative.
     */
    static void openSlashFragment(KsSplashScreenAd ksSplashScreenAd, ADParam adParam) {
        KSSpalsh.ksSplashScreenAd = ksSplashScreenAd;
        Intent intent = new Intent(VigameLoader.mActivity, KSSplashActivity.class);
        if (adParam != null) {
            intent.putExtra("adparam", adParam);
        }
        VigameLoader.mActivity.startActivity(intent);
    }
}
