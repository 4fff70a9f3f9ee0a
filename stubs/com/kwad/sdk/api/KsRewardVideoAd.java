// Stand-in for the Kuaishou ad SDK's KsRewardVideoAd (com.kwad.sdk.api.KsRewardVideoAd). Not the real
// SDK: showing records the activity; the caller plays what the SDK reports (reward, dismiss, ...)
// through getInteractionListener(), and setAdEnable(false) makes the ad expired.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {
    private boolean enabled = true;
    private RewardAdInteractionListener listener;
    private Activity shownIn;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    KsRewardVideoAd() {
    }

    public boolean isAdEnable() {
        return enabled;
    }

    public void setAdEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public RewardAdInteractionListener getInteractionListener() {
        return listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shownIn = activity;
    }

    /** The activity the ad was last shown in, or null. */
    public Activity getShownActivity() {
        return shownIn;
    }
}
