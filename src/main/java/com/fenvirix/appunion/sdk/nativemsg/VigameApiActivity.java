/*
 * A full-screen activity that shows the view VigameUtils holds and registers itself there, so
 * VigameUtils.closeAdActivity can finish it later.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenvirix.appunion.sdk.VigameUtils;

/**
 * Shows the ad view handed to VigameUtils.setAdView full screen; VigameUtils.closeAdActivity finishes it.
 */
public class VigameApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View adView = VigameUtils.attachAdActivity(this);
        // With no view set there is nothing to show, so the activity finishes at once.
        if (adView == null) {
            finish();
            return;
        }
        // A view can have only one parent, so it is detached from any earlier one before it
        // becomes the content.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        setContentView(adView);
    }
}
