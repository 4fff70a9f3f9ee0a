/*
 * Loads a native ad through NativeAd, keeps it only if its render type is "video", and shows it
 * full screen with a countdown, a mute toggle, a close button and a button that tracks download
 * state. loadAd must succeed before showAd, because showAd reads mNativeData and its media view.
 * The video listener set in loadAd uses ijkVideoView and mediaContainer, which only showAd fills.
 * Closing the ad calls destroyAd, which clears mNativeData, so each showAd needs a new successful
 * loadAd first.
 */
package com.fenvirix.appunion.sdk.nativemsg.video;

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
import com.fenvirix.appunion.sdk.video.IJKVideoView;

import java.util.List;

public class RewardVideo {
    private String placementId;
    private Context mContext;
    private NativeData mNativeData;
    private FrameLayout nativeAdContainer, rootView, mediaContainer;
    private VigameCountDownView countDownView;
    private ImageView imgIcon, imgLogo, voiceSelector, imgClose;
    private TextView tvTittle, tvDesc, tvBtn;
    /**
     * Static, so a mute choice made in one ad carries over to every later RewardVideo in the
     * process.
     */
    private static boolean voiceOn = true;
    private RewardVideoOpenListener mVideoOpenListener;
    private IJKVideoView ijkVideoView;

    /**
     * Private, so an instance always has a Context and placement id to load with.
     */
    private RewardVideo() {
    }

    public RewardVideo(Context context, String placementID) {
        mContext = context;
        placementId = placementID;
    }


    /**
     * @param rewardVideoListener 广告事件监听器
     */
    public void loadAd(RewardVideoListener rewardVideoListener) {
        // A successful fetch does not report onAdLoaded by itself; it only attaches a video
        // listener, and the caller hears onAdLoaded once the video itself has loaded.
        new NativeAd(mContext, placementId).loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> list) {
                // A null list, an empty list and a null first entry all count as a failed load;
                // only the first entry is ever used.
                if (list == null || list.size() == 0 || list.get(0) == null) {
                    rewardVideoListener.onAdLoadFail("RewardVideo return empty");
                    return;
                }
                mNativeData = list.get(0);
                if (!mNativeData.getRenderType().equals("video")) {
                    rewardVideoListener.onAdLoadFail("PlacementId is not reward video type");
                    return;
                }
                mNativeData.setVideoListener(new NativeAd.NativeAdVideoListener() {
                    @Override
                    public void onVideoLoaded() {
                        rewardVideoListener.onAdLoaded();
                    }

                    @Override
                    public void onVideoLoadFailed(String msg) {
                        rewardVideoListener.onAdLoadFail(msg);
                    }

                    // Playback errors are not forwarded here; the caller's onVideoError comes only
                    // from the interaction listener registered in showAd.
                    @Override
                    public void onVideoPlayError(String msg) {

                    }

                    @Override
                    public void onVideoPlayStart() {
                        if (mVideoOpenListener != null)
                            mVideoOpenListener.onVideoStart();
                    }

                    @Override
                    public void onVideoPlayFinish() {
                        // The last frame is captured before stop(), because stop() nulls the
                        // TextureView that decodeFrame reads. The image is added before the video
                        // view is removed, so the container never goes empty. If no frame comes
                        // back, the player is neither stopped nor removed.
                        Bitmap bitmap = ijkVideoView.decodeFrame();
                        if (bitmap != null) {
                            ImageView img = new ImageView(mContext);
                            img.setImageBitmap(bitmap);
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                            ijkVideoView.stop();
                            mediaContainer.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            mediaContainer.removeView(ijkVideoView);
                        }
                        if (mVideoOpenListener != null)
                            mVideoOpenListener.onVideoFinished();

                    }
                });
            }

            @Override
            public void loadFailed(String msg) {
                rewardVideoListener.onAdLoadFail(msg);
            }
        });
    }

    /**
     * @param openListener 广告打开关闭监听
     */
    public void showAd(final RewardVideoOpenListener openListener) {
        // Stored in a field because the video start and finish callbacks set up in loadAd report
        // through it.
        mVideoOpenListener = openListener;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.vigame_native_reward_video_layout, null);
        mediaContainer = rootView.findViewById(R.id.media_container);
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        countDownView = rootView.findViewById(R.id.countDownView);
        imgIcon = rootView.findViewById(R.id.img_icon);
        imgLogo = rootView.findViewById(R.id.img_log);
        tvTittle = rootView.findViewById(R.id.tv_tittle);
        tvDesc = rootView.findViewById(R.id.tv_desc);
        tvBtn = rootView.findViewById(R.id.tv_btn);
        voiceSelector = rootView.findViewById(R.id.voice_selector);
        imgClose = rootView.findViewById(R.id.img_close);
        //设置视频渲染图层
        mediaContainer.addView(mNativeData.getMediaView(), lp);
        // Assumes the first child of the media view is the IJKVideoView; any other child makes
        // this cast throw.
        ijkVideoView = (IJKVideoView) mNativeData.getMediaView().getChildAt(0);

        //设置倒计时
        countDownView.setTimeLength(ijkVideoView.getDuration());
        // The timer length is the player's duration, and the countdown starts before the activity
        // opens, so it runs whether or not playback has begun.
        countDownView.start();
        //狗日的声音按钮
        if (voiceOn) {
            // Applies the shared mute state to this ad's media view before the user can touch the
            // toggle.
            voiceSelector.setImageResource(R.drawable.vigame_volume_on);
            mNativeData.getMediaView().setVoiceOpen(true);
        } else {
            voiceSelector.setImageResource(R.drawable.vigame_volume_off);
            mNativeData.getMediaView().setVoiceOpen(false);
        }
        voiceSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the static flag also decides the starting mute state of the next ad
                // shown.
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
        //设置倒计时监听
        countDownView.setCountDownTimerListener(new VigameCountDownView.CountDownTimerListener() {
            @Override
            public void onStartCount() {

            }

            @Override
            public void onFinishCount() {
                // Shows "0" for 200 ms, then swaps the countdown for the close button, so the ad
                // can only be closed after the countdown finishes.
                countDownView.setEndText("0");
                countDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countDownView.setVisibility(View.GONE);
                        imgClose.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        });
        // Rewinds to the start so playback begins from zero when the activity shows the view.
        ijkVideoView.seekTo(0);

        // Show, click and error callbacks are bound to the whole inflated layout and passed
        // straight to the open listener.
        mNativeData.registerView(rootView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onShow() {
                openListener.onVideoShow();
            }

            @Override
            public void onClick() {
                openListener.onAdClicked();
            }

            @Override
            public void onError() {
                openListener.onVideoError();
            }
        });
        // The Intent carries no extras, so the view reaches VigameApiActivity only through this
        // call, made just before the start.
        VigameUtils.setAdView(rootView);
        mContext.startActivity(new Intent(mContext, VigameApiActivity.class));
        // Falls back to the logo bitmap both when there is no icon URL and when loading the icon
        // fails.
        if (mNativeData.getIconUrl() != null) {
            new PictureLoader(mContext).getPicture(mNativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap bitMap) {
                    imgIcon.setImageBitmap(bitMap);
                }

                @Override
                public void onFail() {
                    imgIcon.setImageBitmap(mNativeData.getLogo());
                }
            });
        } else {
            imgIcon.setImageBitmap(mNativeData.getLogo());
        }
        imgLogo.setImageBitmap(mNativeData.getLogo());
        // A null title or description hides its view; an empty string still shows, as a blank
        // line.
        if (null != mNativeData.getTittle()) {
            tvTittle.setText(mNativeData.getTittle());
        } else {
            tvTittle.setVisibility(View.GONE);
        }
        if (null != mNativeData.getDesc()) {
            tvDesc.setText(mNativeData.getDesc());
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        // Keeps only the last two characters of the button text, for example "ABCD" becomes "CD".
        // A one-character text gives max(0, -1) = 0 and stays whole. A null text falls back to the
        // default label.
        tvBtn.setText(mNativeData.getButtonDesc() != null ? mNativeData.getButtonDesc().substring(Math.max(0, mNativeData.getButtonDesc().length() - 2)) : "下载");
        // The size is given in pixels but derived from 20 dp, so it scales with screen density.
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VigameUtils.dip2px(mContext, 20));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is closed and the caller notified before destroyAd clears the
                // fields, so the callbacks never see a half-cleared object.
                VigameUtils.closeAdActivity(mContext);
                openListener.onAdClose();
                destroyAd();
            }
        });
        mNativeData.setDownLoadListener(new NativeAd.NativeAdDownloadListener() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloading(int progress) {
                // Progress overwrites the two-character label; a failed download resets it to the
                // default label, and a finished install changes it again.
                tvBtn.setText(progress + "%");
            }

            @Override
            public void onDownloadFinish() {
                tvBtn.setText("安装");

            }

            @Override
            public void onDownloadFailed(String msg) {
                tvBtn.setText("下载");

            }

            @Override
            public void onInstalled(String pkgName) {
                tvBtn.setText("打开");
            }
        });

    }

    /**
     * Releases the native ad and drops the view and listener references so the layout can be
     * collected. voiceSelector, imgClose and mContext are kept.
     */
    private void destroyAd() {
        if(mNativeData!=null){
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
        ijkVideoView = null;
        countDownView = null;
    }

    /**
     * onAdLoadFail comes from a failed fetch, an empty result, a non-video render type or a failed
     * video load; onAdLoaded comes only after the video has loaded.
     */
    public interface RewardVideoListener {
        void onAdLoadFail(String msg);

        void onAdLoaded();

    }

    /**
     * onVideoStart and onVideoFinished come from the player listener set in loadAd; show, click
     * and error come from registerView, and onAdClose comes from the close button.
     */
    public interface RewardVideoOpenListener {
        void onAdClose();

        void onVideoStart();

        void onVideoError();

        void onVideoShow();

        void onVideoFinished();

        void onAdClicked();
    }
}
