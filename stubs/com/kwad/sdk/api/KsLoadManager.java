// Stand-in for the Kuaishou ad SDK's KsLoadManager (com.kwad.sdk.api.KsLoadManager). Not the real SDK: a
// load answers later on the main thread, with the ad registered on KsAdRegistry for the scene's position
// id, or onError when there is none or the SDK was not initialised.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> adList);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    /** Answers on the main thread: onError(code, msg) without an ad, else answer(ad). */
    private abstract static class Answer implements Runnable {
        final KsScene scene;

        Answer(KsScene scene) {
            this.scene = scene;
        }

        @Override
        public void run() {
            KsAdRegistry.Ad ad = KsAdRegistry.find(scene.posId);
            if (!KsAdSDK.isInited()) {
                onError(KsAdRegistry.ERROR_NO_AD, "sdk not initialised");
            } else if (ad == null) {
                onError(KsAdRegistry.ERROR_NO_AD, "no ad for position " + scene.posId);
            } else {
                answer(ad, Math.min(ad.count, scene.adNum));
            }
        }

        abstract void onError(int code, String msg);

        abstract void answer(KsAdRegistry.Ad ad, int count);
    }

    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        handler.post(new Answer(scene) {
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            void answer(KsAdRegistry.Ad ad, int count) {
                listener.onRequestResult(count);
                listener.onSplashScreenAdLoad(count > 0 ? KsAdRegistry.handOut(scene.posId, new KsSplashScreenAd(ad)) : null);
            }
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, final FullScreenVideoAdListener listener) {
        handler.post(new Answer(scene) {
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            void answer(KsAdRegistry.Ad ad, int count) {
                List<KsFullScreenVideoAd> list = new ArrayList<KsFullScreenVideoAd>();
                for (int i = 0; i < count; i++) {
                    list.add(KsAdRegistry.handOut(scene.posId, new KsFullScreenVideoAd()));
                }
                listener.onRequestResult(count);
                listener.onFullScreenVideoAdLoad(list);
            }
        });
    }

    public void loadNativeAd(KsScene scene, final NativeAdListener listener) {
        handler.post(new Answer(scene) {
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            void answer(KsAdRegistry.Ad ad, int count) {
                List<KsNativeAd> list = new ArrayList<KsNativeAd>();
                for (int i = 0; i < count; i++) {
                    list.add(KsAdRegistry.handOut(scene.posId, new KsNativeAd(ad)));
                }
                listener.onNativeAdLoad(list);
            }
        });
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        handler.post(new Answer(scene) {
            void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            void answer(KsAdRegistry.Ad ad, int count) {
                List<KsRewardVideoAd> list = new ArrayList<KsRewardVideoAd>();
                for (int i = 0; i < count; i++) {
                    list.add(KsAdRegistry.handOut(scene.posId, new KsRewardVideoAd()));
                }
                listener.onRequestResult(count);
                listener.onRewardVideoAdLoad(list);
            }
        });
    }
}
