// Stand-in for the Kuaishou ad SDK's KsFullScreenVideoAd (com.kwad.sdk.api.KsFullScreenVideoAd). Not the
// real SDK: showing records the activity; the caller plays what the SDK reports through
// getInteractionListener(), and setAdEnable(false) makes the ad expired.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd {
    private boolean enabled = true;
    private FullScreenVideoAdInteractionListener listener;
    private Activity shownIn;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    KsFullScreenVideoAd() {
    }

    public boolean isAdEnable() {
        return enabled;
    }

    public void setAdEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public FullScreenVideoAdInteractionListener getInteractionListener() {
        return listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        shownIn = activity;
    }

    /** The activity the ad was last shown in, or null. */
    public Activity getShownActivity() {
        return shownIn;
    }
}
