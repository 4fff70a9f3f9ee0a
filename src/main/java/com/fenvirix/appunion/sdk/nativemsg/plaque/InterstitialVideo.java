/*
 * Loads one native video ad for a placement and, on request, shows it full screen through a
 * separate activity. loadAd fetches a single item, accepts it only when its render type is
 * "plaqueVideo", and reports success once the video itself has loaded. showInterstitial inflates
 * the layout, moves the ad's media view into it, applies the sound setting, starts a five-second
 * countdown that reveals a close button, and registers tracking. It then passes the view to
 * VigameUtils.setAdView and starts VigameApiActivity. When playback finishes, the video is
 * replaced by a still frame from the player. Closing the ad closes the activity, notifies the
 * caller and releases everything through destroyAd.
 */
package com.fenvirix.appunion.sdk.nativemsg.plaque;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.PictureLoader;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.NativeAd;
import com.fenvirix.appunion.sdk.nativemsg.NativeData;
import com.fenvirix.appunion.sdk.nativemsg.VigameApiActivity;
import com.fenvirix.appunion.sdk.nativemsg.VigameCountDownView;
import com.fenvirix.appunion.sdk.nativemsg.video.RewardVideo;
import com.fenvirix.appunion.sdk.video.IJKVideoView;

import java.util.List;

public class InterstitialVideo {
    private String TAG = "VigameNativeAd";
    private String mPlacementId;
    private Context mContext;
    private NativeData mNativeData;
    private RewardVideo.RewardVideoOpenListener mVideoOpenListener;
    private FrameLayout rootView;
    private FrameLayout mediaContainer;
    private VigameCountDownView countDownView;
    private ImageView imgClose;

    private ImageView imgIcon;
    private ImageView imgLogo;
    private TextView tvTittle;
    private TextView tvDesc;
    private TextView tvBtn;
    private ImageView voiceSelector;
    /**
     * The first child of the ad's media view, taken in showInterstitial and used again when
     * playback finishes.
     */
    private IJKVideoView ijkVideoView;
    private FrameLayout nativeAdContainer;
    /**
     * Static, so the sound choice is shared by every instance and carries over from one ad to the
     * next.
     */
    private static boolean voiceOn = true;

    private InterstitialVideo() {

    }

    public InterstitialVideo(Context mContext, String mPlacementId) {
        this.mContext = mContext;
        this.mPlacementId = mPlacementId;
    }

    public void loadAd(final InterstitialVideoLoadListener interstitialVideoLoadListener) {
        // A count of 1 is passed, so only the first returned item is considered.
        NativeAd nativeAd = new NativeAd(mContext, mPlacementId);
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> adNativeList) {
                // An empty list, or a null first entry, fails the load at once.
                if (adNativeList == null || adNativeList.size() <= 0 || adNativeList.get(0) == null) {
                    interstitialVideoLoadListener.onAdLoadFail("InterstitialVideo return empty");
                    return;
                }

                mNativeData = adNativeList.get(0);

                // Only the "plaqueVideo" render type is accepted; any other type fails the load.
                if (mNativeData.getRenderType().equals("plaqueVideo")) {
                    // Success is reported from onVideoLoaded, not when the list arrives, so
                    // callers hear of it only once the video is ready.
                    mNativeData.setVideoListener(new NativeAd.NativeAdVideoListener() {
                        @Override
                        public void onVideoLoaded() {
                            interstitialVideoLoadListener.onAdLoaded();
                        }

                        @Override
                        public void onVideoLoadFailed(String error) {
                            interstitialVideoLoadListener.onAdLoadFail(error);
                        }

                        @Override
                        public void onVideoPlayStart() {

                        }

                        @Override
                        public void onVideoPlayFinish() {
                            // Reads ijkVideoView, which showInterstitial assigns. If decodeFrame
                            // returns null, the video view is left in place.
                            Bitmap bitmap = ijkVideoView.decodeFrame();
                            if (bitmap != null) {
                                ImageView imageView = new ImageView(mContext);
                                imageView.setImageBitmap(bitmap);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // The player is stopped, the still image is added full size, and
                                // only then is the video view removed.
                                ijkVideoView.stop();
                                mediaContainer.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                mediaContainer.removeView(ijkVideoView);
                            }
                        }

                        @Override
                        public void onVideoPlayError(String s) {

                        }
                    });
                } else {
                    interstitialVideoLoadListener.onAdLoadFail("PlacementId is not plaque type");
                }
            }

            @Override
            public void loadFailed(String message) {
                interstitialVideoLoadListener.onAdLoadFail(message);
            }
        });
    }

    public void showInterstitial(final InterstitialVideoOpenListener openListener) {
        // A fresh view tree is inflated on each call. This needs a completed load, because
        // mNativeData is read straight away.
        rootView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.vigame_native_plaque_video_layout, null);
        mediaContainer = rootView.findViewById(R.id.media_container);
        countDownView = rootView.findViewById(R.id.countDownView);
        imgClose = rootView.findViewById(R.id.img_close);
        imgIcon = rootView.findViewById(R.id.img_icon);
        imgLogo = rootView.findViewById(R.id.img_log);
        tvTittle = rootView.findViewById(R.id.tv_tittle);
        tvDesc = rootView.findViewById(R.id.tv_desc);
        tvBtn = rootView.findViewById(R.id.tv_btn);
        voiceSelector = rootView.findViewById(R.id.voice_selector);

        // The ad's media view fills the container.
        mediaContainer.addView(mNativeData.getMediaView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Applies the remembered sound state to both the icon and the media view before playback
        // is shown.
        if (voiceOn) {
            voiceSelector.setImageResource(R.drawable.vigame_volume_on);
            mNativeData.getMediaView().setVoiceOpen(true);
        } else {
            voiceSelector.setImageResource(R.drawable.vigame_volume_off);
            mNativeData.getMediaView().setVoiceOpen(false);
        }

        voiceSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the static flag also changes the starting sound state of later ads.
                voiceOn = !voiceOn;
                if (voiceOn) {
                    voiceSelector.setImageResource(R.drawable.vigame_volume_on);
                    mNativeData.getMediaView().setVoiceOpen(true);
                } else {
                    voiceSelector.setImageResource(R.drawable.vigame_volume_off);
                    mNativeData.getMediaView().setVoiceOpen(false);
                }
            }
        });

        // Assumes the first child of the media view is the IJKVideoView player.
        ijkVideoView = (IJKVideoView) mNativeData.getMediaView().getChildAt(0);
        // Counts down 5000 ms. The close button appears only when the count finishes, replacing
        // the countdown view.
        countDownView.setTimeLength(5000);
        countDownView.start();
        countDownView.setCountDownTimerListener(new VigameCountDownView.CountDownTimerListener() {
            @Override
            public void onStartCount() {

            }

            @Override
            public void onFinishCount() {
                countDownView.setVisibility(View.GONE);
                imgClose.setVisibility(View.VISIBLE);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order is: close the ad activity, notify the caller, then release the
                        // ad and player.
                        VigameUtils.closeAdActivity(mContext);
                        openListener.onAdClose();
                        destroyAd();
                    }
                });
            }
        });

        // Restarts playback from the beginning for this showing.
        ijkVideoView.seekTo(0);

        mNativeData.registerView(rootView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onShow() {
                openListener.onAdShow();
            }

            @Override
            public void onClick() {
                openListener.onAdClicked();
            }

            @Override
            public void onError() {
                openListener.onAdError();
            }
        });

        // The view is stored with VigameUtils before VigameApiActivity is started with a plain
        // intent that carries no extras.
        VigameUtils.setAdView(rootView);
        Intent intent = new Intent(mContext, VigameApiActivity.class);
        mContext.startActivity(intent);

        // Without an icon URL, or when the download fails, the logo bitmap is shown in the icon's
        // place.
        if(mNativeData.getIconUrl() != null){
            new PictureLoader(mContext).getPicture(mNativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    imgIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onFail() {
                    imgIcon.setImageBitmap(mNativeData.getLogo());
                }
            });
        }else{
            imgIcon.setImageBitmap(mNativeData.getLogo());
        }

        imgLogo.setImageBitmap(mNativeData.getLogo());

        // Only null hides these fields; an empty string leaves an empty but visible view.
        if (mNativeData.getTittle() != null) {
            tvTittle.setText(mNativeData.getTittle());
        } else {
            tvTittle.setVisibility(View.GONE);
        }

        if (mNativeData.getDesc() != null) {
            tvDesc.setText(mNativeData.getDesc());
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        // Keeps the last two characters of the button text; a label such as "Get it now" becomes
        // "ow", and a one-character label stays whole because Math.max keeps the start at 0. With
        // no button text it falls back to the string shown.
        tvBtn.setText(mNativeData.getButtonDesc() != null ? mNativeData.getButtonDesc().substring(Math.max(0, mNativeData.getButtonDesc().length() - 2)) : "下载");
        // setTextSize is given pixels, so 20 dp is first converted to px with VigameUtils.dip2px.
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VigameUtils.dip2px(mContext, 20));//单位为PX,需要转换
        // Download progress drives the button text: a percentage while downloading, then fixed
        // strings on finish, failure and install.
        mNativeData.setDownLoadListener(new NativeAd.NativeAdDownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloading(int i) {
                tvBtn.setText(i + "%");
            }

            @Override
            public void onDownloadFinish() {
                tvBtn.setText("安装");
            }

            @Override
            public void onDownloadFailed(String s) {
                tvBtn.setText("下载");
            }

            @Override
            public void onInstalled(String s) {
                tvBtn.setText("打开");
            }
        });
    }


    /**
     * Releases the ad, stops the player and drops the view references. After this, mNativeData is
     * null, so showing again needs a new loadAd.
     */
    private void destroyAd() {
        TAG = null;
        if (mNativeData != null) {
            mNativeData.destroyAd();
        }
        mNativeData = null;
        rootView = null;
        mediaContainer = null;
        mVideoOpenListener = null;
        nativeAdContainer = null;
        imgIcon = null;
        tvTittle = null;
        tvDesc = null;
        tvBtn = null;
        imgLogo = null;
        if(ijkVideoView != null){
            ijkVideoView.stop();
        }
        ijkVideoView = null;
        countDownView = null;
    }

    /**
     * Each failure comes with a reason text, either a local one or the error passed on from
     * loading.
     */
    public interface InterstitialVideoLoadListener {
        void onAdLoaded();

        void onAdLoadFail(String error);
    }

    /**
     * Show, click and error come from the view registration; close comes from the close button.
     */
    public interface InterstitialVideoOpenListener {
        void onAdShow();

        void onAdClicked();

        void onAdClose();

        void onAdError();
    }
}
