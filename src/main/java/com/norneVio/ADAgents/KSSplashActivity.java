/*
 * Hosts the fragment of the splash ad stored in KSSpalsh.ksSplashScreenAd and routes its
 * callbacks. When the intent carries an ADParam, events go to it as openSuccess, onClicked,
 * setStatusClosed or openFail. Without one, show end, skip, show error and a missing fragment all
 * report ADStatus_Closed through ADManagerNative.splashOnResult. Each of those terminal events
 * also finishes the activity.
 */
package com.norneVio.ADAgents;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kwad.sdk.R;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.norneVio.ADError;
import com.norneVio.ADManagerNative;
import com.norneVio.ADParam;
import com.libVigame.VigameLog;

public class KSSplashActivity extends FragmentActivity {

    private String TAG = "KuaiShouSpalsh";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies splash_fragment_container, which the ad fragment replaces below.
        setContentView(R.layout.kuaishou_splash_container);
        // Null when the activity was started by KSSpalsh.openSplash, which passes no ADParam.
        ADParam adParam = (ADParam) getIntent().getSerializableExtra("adparam");
        // With no ad and no ADParam, the activity just finishes and reports nothing.
        if (KSSpalsh.ksSplashScreenAd == null) {
            if (adParam != null)
                adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
            finish();
            return;
        }
        Fragment mSplashFragment = KSSpalsh.ksSplashScreenAd.getFragment(new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                // The toast appears on every click, with or without an ADParam.
                VigameLog.i(TAG, "\u5f00\u5c4f\u2f34\u544a\u70b9\u51fb");
                Toast.makeText(KSSplashActivity.this, "\u6b63\u5728\u4e0b\u8f7d...", Toast.LENGTH_SHORT).show();
                if (adParam != null) {
                    adParam.onClicked();
                }
            }

            @Override
            public void onAdShowError(int i, String s) {
                VigameLog.i(TAG, "\u5f00\u5c4f\u2f34\u544a\u663e\u793a\u9519\u8bef " + i + " extra " + s);

                // The SDK error code is passed on as the openFail code, with its message prefixed
                // by "extra=".
                if (adParam != null) {
                    adParam.openFail(i, "extra=" + s);
                } else {
                    ADManagerNative.splashOnResult(ADParam.ADStatus_Closed);
                }
                finish();
            }

            @Override
            public void onAdShowEnd() {
                VigameLog.i(TAG, "\u5f00\u5c4f\u2f34\u544a\u663e\u793a\u7ed3\u675f");
                if (adParam != null) {
                    adParam.setStatusClosed();
                } else {
                    ADManagerNative.splashOnResult(ADParam.ADStatus_Closed);
                }
                finish();
            }

            @Override
            public void onAdShowStart() {
                // Only the ADParam path reports a successful show; the other path reports just the
                // closing result.
                VigameLog.i(TAG, "\u5f00\u5c4f\u2f34\u544a\u663e\u793a\u5f00\u59cb");

                if (adParam != null) {
                    adParam.openSuccess();
                }
            }

            @Override
            public void onSkippedAd() {
                VigameLog.i(TAG, "\u2f64\u6237\u8df3\u8fc7\u5f00\u5c4f\u2f34\u544a");
                if (adParam != null) {
                    adParam.setStatusClosed();
                } else {
                    ADManagerNative.splashOnResult(ADParam.ADStatus_Closed);
                }
                finish();
            }


        });
        // A null fragment means the ad cannot be shown, so it is treated like a not-ready open and
        // the activity closes.
        if (mSplashFragment != null) {
            // commitAllowingStateLoss lets the commit go ahead even after the activity state has
            // been saved, avoiding IllegalStateException, at the cost that the change may be lost
            // on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.splash_fragment_container, mSplashFragment).commitAllowingStateLoss();
        } else {
            if (adParam != null)
                adParam.openFail(ADError.Error_Open_Not_Ready, ADError.Error_Open_Not_Ready_String);
            else
                ADManagerNative.splashOnResult(ADParam.ADStatus_Closed);
            finish();
        }
    }


    /**
     * The empty override swallows Back, so the splash stays until the SDK reports end, skip or
     * error.
     */
    @Override
    public void onBackPressed() {

    }
}
