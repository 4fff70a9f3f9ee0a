/*
 * Loads one native icon ad into a FrameLayout root that the caller places on screen. The root is a
 * FrameLayout subclass whose onDetachedFromWindow calls destroyAd, so removing the view from the
 * window is what releases the ad. A "miniVideo" ad first tries its media view and falls back to
 * the icon image when the video fails to load. Any other render type goes straight to the icon
 * image. Both paths end in registerView, which forwards show, click and error events to the
 * IconListener. setAdListener stores an AdListener in VigameUtils.mAdListenerMap under the root's
 * hash code, and IconDrawActivity reads it back from there.
 */
package com.fenvirix.appunion.sdk.nativemsg.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvirix.android.common.logging.Log;
import com.fenvirix.appunion.sdk.PictureLoader;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.NativeAd;
import com.fenvirix.appunion.sdk.nativemsg.NativeData;

import java.util.List;
import java.util.Map;

public class IconAd {

    private String mPlacementId;
    private Context mContext;
    /**
     * This one root view is returned for every load; content views are added into it.
     */
    private FrameLayout rootView;

    private IconAd() {
    }

    /**
     * Set on a successful load and shared by registerView and destroyAd.
     */
    private NativeData nativeData;

    /**
     * @param context      上下文
     * @param placementId  icon广告位ID
     */
    public IconAd(Context context, String placementId) {
        this.mContext = context;
        this.mPlacementId = placementId;
        // Overriding onDetachedFromWindow ties cleanup to the view leaving the window, and no
        // public destroy method exists.
        rootView = new FrameLayout(mContext){
            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                Log.i("VigameNative", "Icon onDetachedFromWindow");
                destroyAd();
            }
        };
    }

    /**
     * Results are reported only through the listener. Each success path adds exactly one child to
     * the root before calling onAdLoaded.
     */
    public void loadAd(final IconListener iconLoadListener) {
        NativeAd nativeAd = new NativeAd(mContext, mPlacementId);
        // A count of 1 is requested, and only the first entry is used.
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> adData) {
                if (adData != null && adData.size() > 0 && adData.get(0) != null) {
                    nativeData = adData.get(0);
                    // A video ad waits for its video listener, and rendering happens inside those
                    // callbacks.
                    if (nativeData.getRenderType().equals("miniVideo")) {
                        nativeData.setVideoListener(new NativeAd.NativeAdVideoListener() {
                            @Override
                            public void onVideoLoaded() {
                                Log.i("VigameNativeAd", "icon video load success");
                                // The media view fills the root. The listener receives the root
                                // before view tracking is registered.
                                rootView.addView(nativeData.getMediaView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                iconLoadListener.onAdLoaded(rootView);
                                registerView(iconLoadListener);
                            }

                            @Override
                            public void onVideoPlayStart() {

                            }

                            @Override
                            public void onVideoPlayFinish() {

                            }

                            @Override
                            public void onVideoPlayError(String errMsg) {

                            }

                            @Override
                            public void onVideoLoadFailed(String errMsg) {
                                // When the video fails to load, the icon image is tried instead. A
                                // failed download reports "Icon download failed".
                                if (nativeData.getIconUrl() != null) {
                                    new PictureLoader(mContext).getPicture(nativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                                        @Override
                                        public void onLoaded(Bitmap bitmap) {
                                            onEventImage(bitmap, iconLoadListener);

                                        }

                                        @Override
                                        public void onFail() {
                                            iconLoadListener.onAdLoadFail("Icon download failed");
                                        }
                                    });

                                } else {
                                    // With no icon URL to fall back on, the video error message is
                                    // passed through unchanged.
                                    iconLoadListener.onAdLoadFail(errMsg);
                                }
                            }
                        });
                    } else {
                        // For other render types the icon URL is required. A null URL fails with
                        // "Icon url is null".
                        if (nativeData.getIconUrl() != null) {
                            new PictureLoader(mContext).getPicture(nativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    onEventImage(bitmap, iconLoadListener);
                                }

                                @Override
                                public void onFail() {
                                    iconLoadListener.onAdLoadFail("Icon download failed");
                                }
                            });
                        } else {
                            iconLoadListener.onAdLoadFail("Icon url is null");
                        }

                    }
                } else {
                    iconLoadListener.onAdLoadFail("Interstitial return empty");
                }
            }

            @Override
            public void loadFailed(String adErrorMessage) {
                iconLoadListener.onAdLoadFail(adErrorMessage);
            }
        });
    }

    /**
     * Releases the native data if one was loaded, then nulls the placement id, the data and the
     * root. Only the detach override calls this method.
     */
    private void destroyAd() {
        if(nativeData!=null){
            nativeData.destroyAd();
        }
        mPlacementId = null;
        nativeData = null;
        rootView=null;
    }

    /**
     * Wraps the bitmap in an ImageView scaled FIT_XY, so it stretches to fill the root whatever
     * its aspect ratio. The load is then reported and tracking is registered.
     */
    private void onEventImage(Bitmap bitmap, IconListener iconLoadListener) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        rootView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iconLoadListener.onAdLoaded(rootView);
        registerView(iconLoadListener);
    }

    /**
     * Uses the shared nativeData, so it may only run after a successful load has set that field.
     */
    private void registerView(final IconListener iconLoadListener) {
        nativeData.registerView(rootView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onShow() {
                iconLoadListener.onAdShow();
            }

            @Override
            public void onClick() {
                iconLoadListener.onAdClicked();
            }

            @Override
            public void onError() {
                iconLoadListener.onAdError();

            }
        });
    }

    /**
     * icon点击后在非游戏应用调转到Activity的回调
     */
    public void setAdListener(AdListener adListener) {
        // The key is the decimal string of the root's hashCode. IconDrawActivity finds this
        // listener through its "hashCode" intent extra, so the extra must carry this same string.
        // Call this while the root exists, because destroyAd nulls it.
        VigameUtils.mAdListenerMap.put(String.valueOf(rootView.hashCode()), adListener);
    }

    /**
     * IconDrawActivity relays its web-draw callbacks to this listener, one method for each
     * callback.
     */
    public interface AdListener {
        boolean isAdReady();

        void openAd(String placementId);

        void openMsgAd(String placementId, FrameLayout layout);

        void closeAd(String placementId);

        void onDrawClose();

        /**
         * 事件统计
         */
        void onEvent(String eventName, Map<String, String> map);
    }

    /**
     * Receives the loaded root view, a failure message, and the show, click and error events.
     */
    public interface IconListener {
        void onAdLoaded(View nativeView);

        void onAdLoadFail(String errMsg);

        void onAdShow();

        void onAdClicked();

        void onAdError();
    }
}
