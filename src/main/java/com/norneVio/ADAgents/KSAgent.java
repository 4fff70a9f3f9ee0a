/*
 * Wraps KsAdSDK for the app's ad layer and covers four ad kinds: splash, interstitial (a
 * full-screen video), native message and reward video. Each kind has a load method and an open
 * method. The load method requests an ad for the numeric placement code in ADParam and stores the
 * first result in a SparseArray keyed by ADParam.getId(). The open method looks the ad up under
 * that same id and shows it. Outcomes go back through ADParam calls: load success or failure, open
 * success or failure, clicked and closed. initKsSDK initializes the SDK at most once per process.
 * setActivity must come before any open, because views, toasts, dp conversions and media sizes all
 * use the stored Activity and its captured screen width. Native messages become a NativeBean
 * during load, and its bitmaps arrive asynchronously. At open time the bean is inflated into one
 * of three layouts and added to ADManager under the "msg" key, which the close methods use.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.sdk.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.norneVio.ADError;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.NativeBean;
import com.norneVio.utils.AdUtils;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Keeps ad objects between their load and their open. Every map is keyed by ADParam.getId(), so
 * loading the same id again overwrites the earlier ad. One instance works against a single
 * Activity, the one given to setActivity.
 */
public class KSAgent {
    private String TAG = "KuaiShouAgent";
    private Activity mActivity;
    /**
     * Static, so the flag is shared by every KSAgent in the process. It is cleared after the first
     * successful init, so later initKsSDK calls, even with another appId, do nothing.
     */
    private static boolean needInit = true;
    /**
     * Splash ads by ADParam id, filled by loadSplash and read by openSplash.
     */
    private SparseArray<KsSplashScreenAd> splashArray = new SparseArray<>();
    /**
     * Interstitial ads by ADParam id. An entry is removed when its page is dismissed or its video
     * fails to play, after which opening that id fails with no data until it is loaded again.
     */
    private SparseArray<KsFullScreenVideoAd> fullScreenVideoAdArray = new SparseArray<>();
    /**
     * Native message beans by ADParam id. loadMsg puts a bean only for material types 1, 2 and 3.
     * Each of the three open methods removes the bean as soon as it reads it, so one load supports
     * one open.
     */
    private SparseArray<NativeBean> msgArray = new SparseArray<>();
    /**
     * Reward videos by ADParam id. Unlike the other maps it is package-private. An entry is
     * removed on dismiss or on a play error.
     */
    SparseArray<KsRewardVideoAd> videoMap = new SparseArray<>();
    /**
     * One reward flag for the whole agent, not one per video. openVideo clears it, onRewardVerify
     * sets it, and onPageDismiss reads it to choose between openSuccess and the not-rewarded
     * failure.
     */
    private boolean videoRewarded = false;
    /**
     * Screen width in pixels, captured once in setActivity. A later rotation does not update it,
     * and openFullScreenMsg sizes its media from it, as do the other message ads given no width.
     */
    private int width;

    /**
     * Must be called before any open method or dip conversion. It stores the Activity and reads
     * the default display's width at this moment into width.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

    }

    /**
     * The appId goes to SdkConfig as the media id, with showNotification and debug both turned on.
     * Loads use KsAdSDK.getLoadManager(), so this is meant to run before them.
     */
    public static void initKsSDK(Application app, String appId) {
        if (needInit) {
            SSLSocketFactory.getSocketFactory()
                    .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            KsAdSDK.init(app, new SdkConfig.Builder()
                    .appId(appId)
                    // 媒体id
                    .showNotification(true)
                    .debug(true)
                    .build());
            // The flag is cleared only after init returns. If init throws, the flag stays set and
            // the next call tries again.
            needInit = false;
        }
    }


    ////////////////////////////开屏////////////////////////////////
    public void loadSplash(ADParam adParam) {
        // The placement code must be a decimal long once trimmed. A blank or non-numeric code
        // throws NumberFormatException here, before any request is made.
        final long adId = Long.parseLong(adParam.getCode().trim());
        KsScene scene = new KsScene.Builder(adId).build();
        // The method returns before the ad arrives. The outcome reaches adParam only through the
        // listener callbacks below.
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int i, String s) {
                VigameLog.i(TAG, "Splash load failed;errorCode=" + i + ",errorMsg=" + s);
                adParam.setStatusLoadFail(i, s);
            }

            // The request result count is ignored; success or failure is decided in
            // onSplashScreenAdLoad or onError.
            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd adData) {
                // Event status 3 is set before the null check, so it is recorded both for a
                // delivered ad and for a null one.
                adParam.setEventStatus(3);
                if (adData != null) {
                    VigameLog.i(TAG, "Splash load success");
                    adParam.setStatusLoadSuccess();
                    // Stored under the ADParam id so openSplash can find it. A later load with the
                    // same id replaces it.
                    splashArray.put(adParam.getId(), adData);
                } else {
                    VigameLog.i(TAG, "Splash loaded,but is null");
                    adParam.setStatusLoadFail(ADError.Error_Load_No_Data, ADError.Error_Load_No_Data_String);
                }

            }
        });
    }

    /**
     * Looks up the splash under adParam's id and passes both the ad and adParam to
     * KSSpalsh.openSlashFragment. When nothing is stored for the id, the open fails at once with
     * the no-data error.
     */
    public void openSplash(ADParam adParam) {
        KsSplashScreenAd ksSplashScreenAd = splashArray.get(adParam.getId());
        if (ksSplashScreenAd != null) {
            KSSpalsh.openSlashFragment(ksSplashScreenAd, adParam);
        } else {
            adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
        }
    }

    ////////////////////////插屏////////////////////////////////
    public void loadInterstitial(ADParam adParam) {
        // Parsed the same way as in loadSplash: the trimmed code becomes the KsScene placement id.
        final long adId = Long.parseLong(adParam.getCode().trim());
        KsScene scene = new KsScene.Builder(adId).build();
        // Requests full-screen video ads. Only the first ad in the returned list is kept.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                VigameLog.e(TAG, "Full screen video load fail,errorCode=" + i + "errorMsg=" + s);
                adParam.setStatusLoadFail(i, s);
            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                adParam.setEventStatus(3);
                // A null or empty list counts as no data. Besides the load failure, this path also
                // calls ADManager.onADTJ with two zeros, which the other loaders do not do.
                if (list != null && list.size() > 0) {
                    adParam.setStatusLoadSuccess();
                    VigameLog.i(TAG, "Full screen video load success");
                    // Any ads in the list after the first are dropped.
                    fullScreenVideoAdArray.put(adParam.getId(), list.get(0));
                } else {
                    adParam.setStatusLoadFail(ADError.Error_Load_No_Data, ADError.Error_Load_No_Data_String);
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    VigameLog.e(TAG, "Full screen video load fail,list return empty.");
                }
            }
        });
    }

    /**
     * Needs a stored ad that the SDK still reports as enabled through isAdEnable. Otherwise it
     * fails with the no-data error without setting a listener or touching the Activity.
     */
    public void openInterstitial(final ADParam adParam) {
        KsFullScreenVideoAd fullScreenVideoAd = fullScreenVideoAdArray.get(adParam.getId());
        if (fullScreenVideoAd != null && fullScreenVideoAd.isAdEnable()) {
            // The listener is set again on every open, so its callbacks report to the adParam
            // passed to the latest open.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    VigameLog.i(TAG, "Full screen video click");
                    // A download toast is shown on each click, before the click is reported to
                    // adParam.
                    Toast.makeText(mActivity, "正在下载...", Toast.LENGTH_SHORT).show();
                    adParam.onClicked();
                }

                @Override
                public void onPageDismiss() {
                    VigameLog.i(TAG, "Full screen video closed");
                    adParam.setStatusClosed();
                    fullScreenVideoAdArray.remove(adParam.getId());
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    VigameLog.i(TAG, "Full screen video play error,errorCode=" + errorCode + ",extra" + extra);
                    adParam.openFail(errorCode, "extra:" + extra);
                    fullScreenVideoAdArray.remove(adParam.getId());
                }

                @Override
                public void onVideoPlayEnd() {
                    VigameLog.i(TAG, "Full screen video play end");

                }

                @Override
                public void onVideoPlayStart() {
                    VigameLog.i(TAG, "Full screen video play start");
                    adParam.openSuccess();

                }

                @Override
                public void onSkippedVideo() {
                    VigameLog.i(TAG, "Full screen video ship");

                }
            });
            // A portrait Activity passes a null config. Only a landscape Activity builds a config,
            // with showLandscape(true). The orientation is read at open time, not at load.
            KsVideoPlayConfig playConfig = null;
            if (mActivity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                playConfig = new KsVideoPlayConfig.Builder()
                        .showLandscape(true)
                        .build();
            }
            fullScreenVideoAd.showFullScreenVideoAd(mActivity, playConfig);
        } else {
            VigameLog.e(TAG, "Full screen video is null or is not enable");
            adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
        }
    }


    ////////////////////////////原生信息流///////////////////////////
    public void loadMsg(ADParam adParam) {
        // Requests a single native ad through adNum(1) for the parsed placement code.
        final long adId = Long.parseLong(adParam.getCode());
        KsScene scene = new KsScene.Builder(adId)
                .adNum(1).build();
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                VigameLog.e(TAG, "Msg load fail,errorCode=" + i + "errorMsg=" + s);
                adParam.setStatusLoadFail(i, s);
            }

            @Override
            public void onNativeAdLoad(List<KsNativeAd> list) {
                adParam.setEventStatus(3);
                if (list != null && list.size() > 0) {
                    // A list whose first element is null is treated like an empty list: the load
                    // fails with no data and nothing is stored.
                    if (list.get(0) == null) {
                        VigameLog.e(TAG, "Msg load fail,data return empty");
                        adParam.setStatusLoadFail(ADError.Error_Load_No_Data, ADError.Error_Load_No_Data_String);
                        return;
                    }
                    VigameLog.e(TAG, "Msg load data loaded,id:" + adParam.getId());
                    final KsNativeAd ad = list.get(0);
                    // The bean takes the text fields now and the bitmaps later, as the image loads
                    // call back. The raw KsNativeAd is kept as its data so the open methods can
                    // register views and download listeners on it.
                    final NativeBean nativeBean = new NativeBean();
                    nativeBean.setData(ad);
                    nativeBean.setLogo(ad.getSdkLogo());
                    nativeBean.setTittle(ad.getAppName());
                    nativeBean.setDesc(ad.getAdDescription());
                    // The button label falls back to a fixed default when the SDK gives no action
                    // description. Interaction type 2 replaces it with a different fixed label.
                    nativeBean.setBtnDesc(ad.getActionDescription() != null ? ad.getActionDescription() : "立即下载");
                    if (ad.getInteractionType() == 2) {
                        nativeBean.setBtnDesc("立即查看");
                    }

                    // The icon load does not affect the load status. If it fails the bean has no
                    // icon, and openMsg then hides the icon view.
                    new NormalLoadPictrue().getPicture(ad.getAppIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            nativeBean.setIcon(bitmap);
                            VigameLog.i(TAG, "Msg icon load success");
                        }

                        @Override
                        public void onFail() {
                            VigameLog.i(TAG, "Msg icon load failed");
                        }
                    });
                    // The material type decides how the media is prepared and when load success is
                    // reported. Case 2, logged as single image, reports after its picture arrives.
                    // Case 3, logged as group, reports after every picture arrives. Case 1, logged
                    // as video, reports at once if a usable video view was made.
                    switch (ad.getMaterialType()) {
                        case 2:
                            VigameLog.i(TAG, "Msg is single image type " + adParam.getId());
                            // A single-image ad uses only the first image in the list. An empty
                            // list, or a first image that is null or not valid, fails the load
                            // with the empty-URL error.
                            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                                final KsImage image = ad.getImageList().get(0);
                                if (image != null && image.isValid()) {
                                    new NormalLoadPictrue().getPicture(image.getImageUrl(), new NormalLoadPictrue.PicLoadListener() {
                                        @Override
                                        public void onLoaded(Bitmap bitmap) {
                                            VigameLog.i(TAG, "Msg image load success");
                                            nativeBean.setImg(bitmap);
                                            // Success for this type waits for the bitmap, so
                                            // setStatusLoadSuccess can come after msgArray.put
                                            // below has already stored the bean.
                                            adParam.setStatusLoadSuccess();
                                        }

                                        @Override
                                        public void onFail() {
                                            VigameLog.i(TAG, "Msg image load failed");
                                            adParam.setStatusLoadFail(ADError.Error_Img_Load_Failed, ADError.Error_Img_Load_Failed_String);
                                        }
                                    });
                                } else {
                                    adParam.setStatusLoadFail(ADError.Error_Img_Url_is_Empty, ADError.Error_Img_Url_is_Empty_String);
                                }
                            } else {
                                adParam.setStatusLoadFail(ADError.Error_Img_Url_is_Empty, ADError.Error_Img_Url_is_Empty_String);
                            }

                            break;
                        case 3:
                            VigameLog.i(TAG, "Msg is group image type " + adParam.getId());
                            // Bitmaps are added in the order onLoaded is called, which need not
                            // match the order of the image list.
                            final List<Bitmap> bitmapList = new ArrayList<>();
                            final List<KsImage> ksImageList = ad.getImageList();
                            if (ksImageList != null && !ksImageList.isEmpty()) {
                                for (int i = 0; i < ksImageList.size(); i++) {
                                    KsImage ksImage = ad.getImageList().get(i);
                                    if (ksImage != null && ksImage.isValid()) {
                                        new NormalLoadPictrue().getPicture(ksImage.getImageUrl(), new NormalLoadPictrue.PicLoadListener() {
                                            @Override
                                            public void onLoaded(Bitmap bitmap) {
                                                bitmapList.add(bitmap);
                                                // Success is reported when the number of loaded
                                                // bitmaps reaches the list size. With 3 images, the
                                                // third onLoaded stores the list and reports
                                                // success. A failed image adds nothing, so the count
                                                // stays below the size and this check does not pass.
                                                if (bitmapList.size() == ksImageList.size()) {
                                                    nativeBean.setImgList(bitmapList);
                                                    adParam.setStatusLoadSuccess();
                                                }
                                                VigameLog.i(TAG, "Msg group image " + bitmapList.size() + "1 load success");
                                            }

                                            @Override
                                            public void onFail() {
                                                adParam.setStatusLoadFail(ADError.Error_Img_Load_Failed, ADError.Error_Img_Load_Failed_String);
                                                VigameLog.i(TAG, "Msg group image load failed");
                                            }
                                        });
                                    } else {
                                        // An image that can't be loaded fails the load, as in the
                                        // single image case.
                                        adParam.setStatusLoadFail(ADError.Error_Img_Url_is_Empty, ADError.Error_Img_Url_is_Empty_String);
                                        break;
                                    }
                                }
                            } else {
                                adParam.setStatusLoadFail(ADError.Error_Img_Url_is_Empty, ADError.Error_Img_Url_is_Empty_String);
                                VigameLog.i(TAG, "Msg is group image list is null");
                            }
                            break;
                        case 1:

                            // For a video ad, the first image, when it has a URL, is loaded into
                            // the bean as its img. Neither outcome of that load changes the load
                            // status.
                            if (ad.getImageList() != null && ad.getImageList().size() > 0 && ad.getImageList().get(0) != null && ad.getImageList().get(0).getImageUrl() != null) {
                                new NormalLoadPictrue().getPicture(ad.getImageList().get(0).getImageUrl(), new NormalLoadPictrue.PicLoadListener() {
                                    @Override
                                    public void onLoaded(Bitmap bitmap) {
                                        nativeBean.setImg(bitmap);

                                    }

                                    @Override
                                    public void onFail() {

                                    }
                                });
                            }

                            VigameLog.i(TAG, "Msg is video type " + adParam.getId());

                            // Video play events are only logged; they do not change adParam.
                            ad.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                                @Override
                                public void onVideoPlayStart() {
                                    VigameLog.i(TAG, "Msg onVideoPlayStart");
                                }

                                @Override
                                public void onVideoPlayComplete() {
                                    VigameLog.i(TAG, "Msg onVideoPlayComplete");
                                }

                                @Override
                                public void onVideoPlayError(int i, int i1) {
                                    VigameLog.i(TAG, "Msg onVideoPlayError,what=" + i + ",extra=" + i1);
                                }
                            });
                            // The video view is built with sound disabled and dataFlowAutoStart
                            // enabled, using the Activity stored by setActivity.
                            KsAdVideoPlayConfig playConfig = new KsAdVideoPlayConfig.Builder()
                                    .videoSoundEnable(false)
                                    .dataFlowAutoStart(true).build();
                            View videoView = ad.getVideoView(mActivity, playConfig);
                            // A view that already has a parent is rejected, because the open
                            // methods add it to a container and Android lets a view have only one
                            // parent.
                            if (videoView != null && videoView.getParent() == null) {
                                nativeBean.setVideoView(videoView);
                                adParam.setStatusLoadSuccess();
                            } else {
                                adParam.setStatusLoadFail(ADError.Error_Load_No_Data, ADError.Error_Load_No_Data_String);
                            }

                            break;
                        default:
                            VigameLog.i(TAG, "Msg is unknown type");
                            adParam.setStatusLoadFail(ADError.Error_Unknown_Type, ADError.Error_Unknown_Type_String);
                            // Unknown types return before the put below, so this load stores
                            // nothing for the id.
                            return;
                    }
                    // Reached for types 1, 2 and 3 even when their image or video step reported a
                    // failure, and usually before the asynchronous image loads have finished.
                    msgArray.put(adParam.getId(), nativeBean);
                } else {
                    VigameLog.e(TAG, "Msg load fail,data return empty");
                    adParam.setStatusLoadFail(ADError.Error_Load_No_Data, ADError.Error_Load_No_Data_String);
                }
            }
        });
    }

    /**
     * Builds the native_msg layout from the stored bean, sizes every part from one width, and adds
     * it to ADManager under "msg". The bean is removed before anything else, so each load supports
     * a single open of this id.
     */
    public void openMsg(final ADParam adparam) {
        VigameLog.i(TAG, "openMsg " + adparam.getId());
        final NativeBean nativeBean = msgArray.get(adparam.getId());
        msgArray.remove(adparam.getId());
        KsNativeAd ksNativeAd = (KsNativeAd) nativeBean.getData();
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        // The layout and view ids are resolved by name in the Activity's package rather than
        // through R. The host app must therefore ship resources under exactly these names, and the
        // layout root must be a RelativeLayout for the cast.
        RelativeLayout nativeAdLayout = (RelativeLayout) layoutInflater.inflate(mActivity.getResources().getIdentifier("native_msg", "layout", mActivity.getPackageName()), null);
        TextView tv_tittle = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName()));
        TextView tv_desc = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName()));
        ImageView img_icon = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName()));
        ImageView img_big = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("img_big", "id", mActivity.getPackageName()));
        ImageView img_logo = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("img_logo", "id", mActivity.getPackageName()));
        FrameLayout fl_videoView = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("fl_videoView", "id", mActivity.getPackageName()));
        // The SDK logo bitmap is set unconditionally. The title keeps the layout's own text when
        // the bean has none, while a missing description or icon hides its view.
        img_logo.setImageBitmap(nativeBean.getLogo());
        if (nativeBean.getTittle() != null) {
            tv_tittle.setText(nativeBean.getTittle());
        }
        if (nativeBean.getDesc() != null) {
            tv_desc.setText(nativeBean.getDesc());
        } else {
            tv_desc.setVisibility(View.GONE);
        }
        if (nativeBean.getIcon() != null) {
            img_icon.setImageBitmap(nativeBean.getIcon());
        } else {
            img_icon.setVisibility(View.GONE);
        }
        // A single image is used first. Otherwise the first bitmap of a group fills the big image,
        // which the group branch of the switch below hides again.
        if (nativeBean.getImg() != null) {
            img_big.setImageBitmap(nativeBean.getImg());
        } else if (nativeBean.getImgList() != null && nativeBean.getImgList().get(0) != null) {
            img_big.setImageBitmap(nativeBean.getImgList().get(0));
        }
        final TextView tv_action = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName()));
        tv_action.setText(nativeBean.getBtnDesc() != null ? nativeBean.getBtnDesc() : "立即下载");

        // The button background is a drawable looked up by name in the app package.
        tv_action.setBackgroundResource(mActivity.getResources().getIdentifier("native_msg_empty_button", "drawable", mActivity.getPackageName()));

        ImageView img_close = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("close", "id", mActivity.getPackageName()));
        // The close button calls closeMsg with the same adparam, which removes the "msg" view and
        // marks it closed.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMsg(adparam);
            }
        });
        // Download progress rewrites the action button text: a percentage while downloading, then
        // fixed labels when the download finishes, the app is installed or the download fails. The
        // listener is set again at each open.
        ksNativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onProgressUpdate(int i) {
                tv_action.setText("下载" + i + "%");
            }

            @Override
            public void onDownloadFinished() {
                tv_action.setText("立即安装");

            }

            @Override
            public void onInstalled() {
                tv_action.setText("立即打开");

            }

            @Override
            public void onDownloadFailed() {
                tv_action.setText("重新下载");
            }
        });
        // Type 2 repeats the big-image assignment. Type 3 replaces the big image with a row of
        // images inside the video frame. Type 1 puts the video view made at load into that frame.
        switch (ksNativeAd.getMaterialType()) {
            case 2:
                img_big.setImageBitmap(nativeBean.getImg());
                break;
            case 3:
                VigameLog.i(TAG, "Msg is group image type");
                List<Bitmap> bitmapList = nativeBean.getImgList();
                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (bitmapList != null && !bitmapList.isEmpty()) {
                    for (int i = 0; i < bitmapList.size(); i++) {
                        ImageView childImage = new ImageView(mActivity);
                        childImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        childImage.setImageBitmap(bitmapList.get(i));
                        // Equal weights split the row evenly; with three bitmaps, each image takes
                        // a third of the frame width, stretched to fit by FIT_XY.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        layoutParams.weight = 1f;
                        layoutParams.gravity = Gravity.CENTER;
                        linearLayout.addView(childImage, layoutParams);
                    }
                    img_big.setVisibility(View.GONE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    fl_videoView.addView(linearLayout, params);
                } else {

                    // An empty group fails the open after the bean has already been removed from
                    // the map, so this id needs a new load before it can open again.
                    adparam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
                    VigameLog.i(TAG, "Msg is group image list is null");
                    return;
                }
                break;
            case 1:
                // The view had no parent when it was checked at load; adding it here makes the
                // frame its parent.
                fl_videoView.addView(nativeBean.getVideoView());
                break;
            default: {
                VigameLog.i(TAG, "Msg is unknown type");
                adparam.openFail(ADError.Error_Unknown_Type, ADError.Error_Unknown_Type_String);
                return;
            }
        }

        /**
         * 需要处理点击事件的view
         */
        List<View> clickViews = new ArrayList<>();
        // Every visible part is registered, so a tap anywhere in the layout reaches the SDK as an
        // ad click.
        clickViews.add(nativeAdLayout);
        clickViews.add(tv_tittle);
        clickViews.add(tv_desc);
        clickViews.add(img_big);
        clickViews.add(img_icon);
        clickViews.add(img_logo);
        clickViews.add(fl_videoView);
        // The SDK gets the layout and its click views. Clicks come back through onAdClicked and
        // shows through onAdShow.
        ksNativeAd.registerViewForInteraction(nativeAdLayout,
                clickViews,
                new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd adData) {
                        //注册后用户点击广告
                        Toast.makeText(mActivity, "正在下载...", Toast.LENGTH_SHORT).show();
                        // The toast is shown before this check, so a click with null adData shows
                        // the toast without reporting onClicked.
                        if (adData != null) {

                            VigameLog.i(TAG, "Msg clicked");
                            adparam.onClicked();

                        }
                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                        return false;
                    }

                    @Override
                    public void onAdShow(KsNativeAd adData) {
                        //广告展示

                        if (adData != null) {
                            VigameLog.i(TAG, "Msg showed");
                        }
                    }
                });


        // Defaults to full parent width with wrapped height. A width parameter replaces both
        // values below.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty width value keeps the defaults. A non-empty one must be an integer pixel count,
        // or parseInt throws.
        String width = adparam.getValue("width");
        // Without a width the content is sized from the screen width.
        int widthPx = this.width;
        // With a width of 600, the ad is 600 wide and 603 high, and 600 also drives every inner
        // size computed below.
        if (width.length() > 0) {
            widthPx = Integer.parseInt(width);
            lp.width = Integer.parseInt(width);
            lp.height = Integer.parseInt(width) + 3;
        }


        String x = adparam.getValue("x");
        String y = adparam.getValue("y");
        // A missing coordinate leaves -1, which becomes a margin of -1px; the right and bottom
        // margins are also -1.
        int xPx = -1;
        int yPx = -1;
        if (x.length() > 0) {
            xPx = Integer.parseInt(x);
        }
        if (y.length() > 0) {
            // With widthPx 720 this subtracts 6 and 84, so y=1000 gives a top margin of 910.
            // Multiplying before dividing keeps the integer result from collapsing to 0.
            yPx = Integer.parseInt(y) - widthPx * 2 * 3 / 720 - widthPx * 28 * 3 / 720;
        }
        // The left and top margins are what place the ad inside the ADManager container.
        lp.setMargins(xPx, yPx, -1, -1);
        VigameLog.i(TAG, "x=" + xPx + "  y=" + yPx + " with=" + lp.width + " height=" + lp.height);


        VigameLog.i(TAG, "width=" + widthPx + "  height=" + -1 + " 30dp=" + dip2px(30) + " 20dp=" + dip2px(20) + " 描述11dp=" + dip2px(11) + " 标题10dp=" + dip2px(10) + "  按钮高度:" + widthPx * 110 / 598);

        //整体广告
        RelativeLayout relativeLayout = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("rl_adContent", "id", mActivity.getPackageName()));
        // The content block takes exactly widthPx as its width and wraps its height, so the screen
        // width from setActivity is used when no width is given.
        RelativeLayout.LayoutParams relativeLayout_layoutParams = new RelativeLayout.LayoutParams(widthPx, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeLayout_layoutParams);
        //描述
        RelativeLayout.LayoutParams tv_desc_layoutParams = new RelativeLayout.LayoutParams(widthPx, widthPx * 28 * 3 / 720);
        tv_desc_layoutParams.bottomMargin = widthPx * 2 * 3 / 720;
        tv_desc_layoutParams.leftMargin = dip2px(10);
        tv_desc_layoutParams.rightMargin = dip2px(10);
        tv_desc.setLayoutParams(tv_desc_layoutParams);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx * 33 / 720);

        //图片
        RelativeLayout rl_middle = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("rl_middle", "id", mActivity.getPackageName()));
        // Image area: widthPx * 426 / 720 high, so 426px at 720, with a 90px top margin.
        RelativeLayout.LayoutParams rl_middle_layoutParams = new RelativeLayout.LayoutParams(widthPx, widthPx * 426 / 720);
        rl_middle_layoutParams.leftMargin = dip2px(10);
        rl_middle_layoutParams.rightMargin = dip2px(10);
        rl_middle_layoutParams.topMargin = widthPx * 30 * 3 / 720;
        rl_middle.setLayoutParams(rl_middle_layoutParams);
        //标题
        LinearLayout ll_tittle = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("ll_tittle", "id", mActivity.getPackageName()));
        // Title: 54px high at 720, placed 522px from the top. That is the 84px description height
        // plus the 426px image height plus 12.
        RelativeLayout.LayoutParams ll_tittle_layoutParams = new RelativeLayout.LayoutParams(widthPx, widthPx * 18 * 3 / 720);
        ll_tittle_layoutParams.topMargin = widthPx * 28 * 3 / 720 + widthPx * 426 / 720 + widthPx * 4 * 3 / 720;
        ll_tittle_layoutParams.rightMargin = dip2px(10);
        ll_tittle_layoutParams.leftMargin = dip2px(10);
        ll_tittle.setLayoutParams(ll_tittle_layoutParams);
        // Title text is widthPx * 30 / 720 pixels, 30px at 720 and 45px at 1080.
        tv_tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthPx * 30 / 720);
        //按钮
        RelativeLayout.LayoutParams tv_action_layoutParams = new RelativeLayout.LayoutParams(widthPx / 2, widthPx * 110 / 598);
        // The text size is 40% of the button height in dp, passed without a unit so it counts as
        // sp. At width 720 and density 2, the height 132.4 becomes 66dp, and 66 * 4 / 10 gives 26.
        tv_action.setTextSize(px2dip((widthPx * 110 / 598f)) * 4 / 10);
        tv_action_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_action_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The button sits at the bottom, centered, with a top margin of 15px at width 720.
        tv_action_layoutParams.topMargin = widthPx * 5 * 3 / 720;
        tv_action.setLayoutParams(tv_action_layoutParams);
        // The layout goes to ADManager under the "msg" key with lp, and only then is open success
        // reported. closeMsg closes by the same key.
        ADManager.getInstance().addView("msg", nativeAdLayout, lp);
        adparam.openSuccess();
    }

    /**
     * Asks ADManager to close the "msg" view and then marks adparam closed. The other two message
     * layouts use the same key, so this call closes whichever of them is currently shown.
     */
    public void closeMsg(ADParam adparam) {
        ADManager.getInstance().closeAd("msg");
        adparam.setStatusClosed();
    }

    /**
     * Shows the stored bean in the native_msg_all_fullscreen layout. Media size comes from the
     * screen width captured in setActivity, and width, x and y parameters are not read. The bean
     * is removed from the map first, as in openMsg.
     */
    public void openFullScreenMsg(ADParam adParam) {
        VigameLog.i(TAG, "openFullScreenMsg,id=" + adParam.getId());
        final NativeBean nativeBean = msgArray.get(adParam.getId());
        msgArray.remove(adParam.getId());
        KsNativeAd ksNativeAd = (KsNativeAd) nativeBean.getData();
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        RelativeLayout adView = (RelativeLayout) layoutInflater.inflate(mActivity.getResources().getIdentifier("native_msg_all_fullscreen", "layout", mActivity.getPackageName()), null);
        //初始化相关控件
        ImageView adIcon = adView.findViewById(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName()));
        FrameLayout fl_mediaView = adView.findViewById(mActivity.getResources().getIdentifier("media_container", "id", mActivity.getPackageName()));
        ImageView img_big = adView.findViewById(mActivity.getResources().getIdentifier("img_big", "id", mActivity.getPackageName()));
        TextView tv_tittle = adView.findViewById(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName()));
        TextView tv_desc = adView.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName()));
        TextView tv_btn = adView.findViewById(mActivity.getResources().getIdentifier("tv_btn", "id", mActivity.getPackageName()));
        ImageView img_logo = adView.findViewById(mActivity.getResources().getIdentifier("img_logo", "id", mActivity.getPackageName()));
        ImageView img_close = adView.findViewById(mActivity.getResources().getIdentifier("img_close", "id", mActivity.getPackageName()));
        FrameLayout.LayoutParams lp_mediaView = (FrameLayout.LayoutParams) img_big.getLayoutParams();
        // The image is 90% of the screen width at a 16:9 ratio; a 1080px screen gives 972 x 546.
        lp_mediaView.width = width * 9 / 10;
        lp_mediaView.height = lp_mediaView.width * 9 / 16;
        img_big.setLayoutParams(lp_mediaView);

        // The media container gets the same size as the image, so group rows and video views fill
        // the same box the image would.
        RelativeLayout.LayoutParams lp_mediaView1 = (RelativeLayout.LayoutParams) fl_mediaView.getLayoutParams();
        lp_mediaView1.width = width * 9 / 10;
        lp_mediaView1.height = lp_mediaView1.width * 9 / 16;
        fl_mediaView.setLayoutParams(lp_mediaView1);
        if (nativeBean.getImg() != null) {
            // The single image is processed through AdUtils.getRoundBitmapByShader at the media
            // box size, with two values converted by dip2px.
            img_big.setImageBitmap(AdUtils.getRoundBitmapByShader(nativeBean.getImg(), lp_mediaView.width, lp_mediaView.height, dip2px(5), dip2px(1f)));
        }
        // The icon is processed at the icon view's layout size from the XML.
        adIcon.setImageBitmap(AdUtils.getRoundBitmapByShader(nativeBean.getIcon(), adIcon.getLayoutParams().width, adIcon.getLayoutParams().height, dip2px(10), dip2px(1f)));
        if (nativeBean.getLogo() != null) {
            img_logo.setImageBitmap(nativeBean.getLogo());
        } else {
            // Without a logo bitmap from the SDK, the logo drawable packaged with the SDK is used
            // instead.
            img_logo.setImageResource(R.drawable.ksad_sdk_logo);
        }
        tv_tittle.setText(nativeBean.getTittle() != null ? nativeBean.getTittle() : "");
        tv_desc.setText(nativeBean.getDesc() != null ? nativeBean.getDesc() : "");
        tv_btn.setText(nativeBean.getBtnDesc() != null ? nativeBean.getBtnDesc() : "立即查看");
        RelativeLayout.LayoutParams lp_btn = (RelativeLayout.LayoutParams) tv_btn.getLayoutParams();
        // The button is 80% of the screen width, 864px on a 1080px screen.
        lp_btn.width = width * 8 / 10;
        tv_btn.setLayoutParams(lp_btn);

        // The button text tracks download state the same way the action button does in openMsg.
        ksNativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onProgressUpdate(int i) {
                tv_btn.setText("下载" + i + "%");
            }

            @Override
            public void onDownloadFinished() {
                tv_btn.setText("立即安装");
            }

            @Override
            public void onInstalled() {
                tv_btn.setText("立即打开");
            }

            @Override
            public void onDownloadFailed() {
                tv_btn.setText("重新下载");
            }
        });
        switch (ksNativeAd.getMaterialType()) {
            case 2:
                img_big.setImageBitmap(nativeBean.getImg());
                break;
            case 3:
                VigameLog.i(TAG, "openFullScreenMsg is group image type");
                List<Bitmap> bitmapList = nativeBean.getImgList();
                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (bitmapList != null && !bitmapList.isEmpty()) {
                    for (int i = 0; i < bitmapList.size(); i++) {
                        ImageView childImage = new ImageView(mActivity);
                        childImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        childImage.setImageBitmap(bitmapList.get(i));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        layoutParams.weight = 1f;
                        layoutParams.gravity = Gravity.CENTER;
                        linearLayout.addView(childImage, layoutParams);
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The row of group images fills the media container at full size in both
                    // directions.
                    fl_mediaView.addView(linearLayout, params);
                } else {

                    // An empty group fails here with the image-load error, where openMsg uses the
                    // no-data error in the same case.
                    adParam.openFail(ADError.Error_Img_Load_Failed, ADError.Error_Img_Load_Failed_String);
                    VigameLog.i(TAG, "openFullScreenMsg is group image list is null");
                    return;
                }
                break;
            case 1:
                fl_mediaView.addView(nativeBean.getVideoView());
                break;
            default: {
                VigameLog.i(TAG, "openFullScreenMsg is unknown type");
                adParam.openFail(ADError.Error_Unknown_Type, ADError.Error_Unknown_Type_String);
                return;
            }
        }

        //需要处理点击事件的view
        List<View> clickViews = new ArrayList<>();
        // Only the root is registered, so the whole full-screen view is a single click target for
        // the SDK.
        clickViews.add(adView);
        ksNativeAd.registerViewForInteraction(adView,
                clickViews,
                new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd adData) {
                        //注册后用户点击广告
                        Toast.makeText(mActivity, "正在下载...", Toast.LENGTH_SHORT).show();
                        if (adData != null) {

                            VigameLog.i(TAG, "openFullScreenMsg clicked");
                            adParam.onClicked();

                        }
                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                        return false;
                    }

                    @Override
                    public void onAdShow(KsNativeAd adData) {
                        //广告展示

                        if (adData != null) {
                            VigameLog.i(TAG, "openFullScreenMsg showed");
                        }
                    }
                });

        //点击关闭按钮
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFullScreenMsg(adParam);
            }
        });

        // Added under "msg" at full size in both directions, so it covers the ADManager container;
        // open success follows right after.
        ADManager.getInstance().addView("msg", adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adParam.openSuccess();
    }

    /**
     * Marks adParam closed, then asks ADManager to close the "msg" view, the reverse order of
     * closeMsg.
     */
    public void closeFullScreenMsg(ADParam adParam) {
        adParam.setStatusClosed();

        VigameLog.i(TAG, "FullScreen Msg CloseMsg");
        ADManager.getInstance().closeAd("msg");
    }

    /**
     * Shows the stored bean in the native_msg_all_no_button layout. Unlike openFullScreenMsg it
     * reads width, x and y, and its text sizes and button container scale with the width. It
     * removes the bean before use and registers only the root for clicks.
     */
    public void openNoButtonMsg(final ADParam adParam) {
        VigameLog.i(TAG, "openNoButtonMsg");
        final NativeBean nativeBean = msgArray.get(adParam.getId());
        msgArray.remove(adParam.getId());
        KsNativeAd ksNativeAd = (KsNativeAd) nativeBean.getData();
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        final RelativeLayout nativeAdLayout = (RelativeLayout) layoutInflater.inflate(mActivity.getResources().getIdentifier("native_msg_all_no_button", "layout", mActivity.getPackageName()), null);
        FrameLayout fl_mediaView = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("media_container", "id", mActivity.getPackageName()));
        ImageView img_big = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("img_big", "id", mActivity.getPackageName()));
        TextView tv_tittle = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName()));
        TextView tv_desc = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName()));
        // The button container's size is computed from the width further down.
        FrameLayout flButtonContainer = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("flButtonContainer", "id", mActivity.getPackageName()));

        TextView tv_btn = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("tv_btn", "id", mActivity.getPackageName()));

        ImageView img_logo = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("img_logo", "id", mActivity.getPackageName()));
        ImageView img_close = nativeAdLayout.findViewById(mActivity.getResources().getIdentifier("img_close", "id", mActivity.getPackageName()));

        // When the SDK supplies no logo bitmap, the SDK's packaged logo drawable is used, as in
        // openFullScreenMsg.
        if (nativeBean.getLogo() != null) {
            img_logo.setImageBitmap(nativeBean.getLogo());
        } else {
            img_logo.setImageResource(R.drawable.ksad_sdk_logo);
        }
        tv_tittle.setText(nativeBean.getTittle() != null ? nativeBean.getTittle() : "");
        tv_desc.setText(nativeBean.getDesc() != null ? nativeBean.getDesc() : "");
        tv_btn.setText(nativeBean.getBtnDesc() != null ? nativeBean.getBtnDesc() : "立即查看");

        // Download progress rewrites the button text through the same states as the other two
        // layouts.
        ksNativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onProgressUpdate(int i) {
                tv_btn.setText("下载" + i + "%");
            }

            @Override
            public void onDownloadFinished() {
                tv_btn.setText("立即安装");
            }

            @Override
            public void onInstalled() {
                tv_btn.setText("立即打开");
            }

            @Override
            public void onDownloadFailed() {
                tv_btn.setText("重新下载");
            }
        });
        // Media handling matches openFullScreenMsg: type 2 sets the image, type 3 builds a row of
        // images, type 1 adds the video view made at load.
        switch (ksNativeAd.getMaterialType()) {
            case 2:
                img_big.setImageBitmap(nativeBean.getImg());
                break;
            case 3:
                VigameLog.i(TAG, "openFullScreenMsg is group image type");
                List<Bitmap> bitmapList = nativeBean.getImgList();
                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (bitmapList != null && !bitmapList.isEmpty()) {
                    for (int i = 0; i < bitmapList.size(); i++) {
                        ImageView childImage = new ImageView(mActivity);
                        childImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        childImage.setImageBitmap(bitmapList.get(i));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        layoutParams.weight = 1f;
                        layoutParams.gravity = Gravity.CENTER;
                        linearLayout.addView(childImage, layoutParams);
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    fl_mediaView.addView(linearLayout, params);
                } else {

                    adParam.openFail(ADError.Error_Img_Load_Failed, ADError.Error_Img_Load_Failed_String);
                    VigameLog.i(TAG, "openFullScreenMsg is group image list is null");
                    return;
                }
                break;
            case 1:
                fl_mediaView.addView(nativeBean.getVideoView());
                break;
            default: {
                VigameLog.i(TAG, "openFullScreenMsg is unknown type");
                adParam.openFail(ADError.Error_Unknown_Type, ADError.Error_Unknown_Type_String);
                return;
            }
        }

        //需要处理点击事件的view
        List<View> clickViews = new ArrayList<>();
        // Only the root layout is registered as the SDK click target.
        clickViews.add(nativeAdLayout);
        ksNativeAd.registerViewForInteraction(nativeAdLayout,
                clickViews,
                new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd adData) {
                        //注册后用户点击广告
                        Toast.makeText(mActivity, "正在下载...", Toast.LENGTH_SHORT).show();
                        if (adData != null) {
                            VigameLog.i(TAG, "openFullScreenMsg clicked");
                            adParam.onClicked();

                        }
                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                        return false;
                    }

                    @Override
                    public void onAdShow(KsNativeAd adData) {
                        //广告展示

                        if (adData != null) {
                            VigameLog.i(TAG, "openFullScreenMsg showed");
                        }
                    }
                });

        //点击关闭按钮
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNoButtonMsg(adParam);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String width = adParam.getValue("width");
        // A given width produces a 4:3 box, so 800 wide gives 600 high. Without a width, lp stays
        // full width with wrapped height.
        if (width.length() > 0) {
            int widthPx = Integer.parseInt(width);
            lp.width = Integer.parseInt(width);
            lp.height = widthPx * 3 / 4;
        }

        String x = adParam.getValue("x");
        String y = adParam.getValue("y");
        int xPx = -1;
        int yPx = -1;
        if (x.length() > 0) {
            xPx = Integer.parseInt(x);
        }
        if (y.length() > 0) {
            yPx = Integer.parseInt(y);
        }
        // x and y are used directly as left and top margins, with no adjustment like the one in
        // openMsg. A missing value leaves -1.
        lp.setMargins(xPx, yPx, -1, -1);
        ViewGroup.LayoutParams layoutParams2 = flButtonContainer.getLayoutParams();
        // Sizes derive from the width, the screen width when none is given. At width 720 the
        // height is 540, so the button container is 90 x 200px, title and button text are 40px
        // and description text is 28px.
        int sizeWidth = lp.width > 0 ? lp.width : this.width;
        // When no width was given, lp.width is still MATCH_PARENT, a negative constant, so the
        // test above falls back to the screen width. Integer division runs left to right: 720 * 3
        // / 4 = 540, then 540 / 6 = 90.
        layoutParams2.height = sizeWidth * 3 / 4 / 6;
        layoutParams2.width = sizeWidth * 5 / 18;
        flButtonContainer.setLayoutParams(layoutParams2);

        // Text sizes are set in raw pixels, so they do not change with the device's font scale.
        tv_tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeWidth / 18);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeWidth * 7 / 180);
        tv_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeWidth / 18);

        Log.i(TAG, "height=" + lp.height + ",btnHeight=" + dip2px(45) + ",bthWidth=" + dip2px(100) + "width=" + lp.width);
        // Added under "msg" with the computed size and margins, then the open is reported as a
        // success.
        ADManager.getInstance().addView("msg", nativeAdLayout, lp);
        adParam.openSuccess();
    }

    /**
     * Marks adParam closed and asks ADManager to close the "msg" view, as closeFullScreenMsg does.
     */
    public void closeNoButtonMsg(ADParam adParam) {
        adParam.setStatusClosed();
        VigameLog.i(TAG, "closeNoButtonMsg");
        ADManager.getInstance().closeAd("msg");
    }

    ////////////////////////////视频///////////////////////////

    public void loadVideo(ADParam adParam) {
        // The code is parsed as a long and becomes the reward video placement id; a non-numeric
        // code throws before the request.
        final long adId = Long.parseLong(adParam.getCode());
        KsScene scene = new KsScene.Builder(adId).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {


            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onError(int i, String s) {
                adParam.setStatusLoadFail(i, s);
                VigameLog.e(TAG, "Video load fail,errorCode=" + i + ",errorMsg=" + s);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                adParam.setEventStatus(3);
                // A non-empty list counts as success, and only its first ad is stored under the
                // ADParam id.
                if (list != null && list.size() > 0) {
                    VigameLog.i(TAG, "Video load success");
                    adParam.setStatusLoadSuccess();
                    videoMap.put(adParam.getId(), list.get(0));
                } else {
                    adParam.setStatusLoadFail(ADError.Error_Load_No_Data, ADError.Error_Load_No_Data_String);
                    VigameLog.e(TAG, "Video load fail,adList return empty");
                }
            }
        });
    }

    /**
     * Needs a stored ad that the SDK reports as enabled. The result of the open is decided when
     * the page is dismissed, not when playback starts.
     */
    public void openVideo(ADParam adParam) {
        KsRewardVideoAd rewardVideoAd = videoMap.get(adParam.getId());
        if (rewardVideoAd != null && rewardVideoAd.isAdEnable()) {
            // Cleared before showing, so a reward left over from an earlier video does not count
            // for this one.
            videoRewarded = false;
            KsVideoPlayConfig playConfig = null;
            // As in openInterstitial, only a landscape Activity gets an explicit landscape config;
            // portrait passes null.
            if (mActivity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                playConfig = new KsVideoPlayConfig.Builder()
                        .showLandscape(true)
                        .build();
            }
            rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    // A download toast is shown on each click, and the click is reported to
                    // adParam.
                    Toast.makeText(mActivity, "正在下载...", Toast.LENGTH_SHORT).show();
                    adParam.onClicked();
                    VigameLog.i(TAG, "Video clicked");
                }

                @Override
                public void onPageDismiss() {
                    VigameLog.i(TAG, "Video closed");
                    // A video closed before onRewardVerify reports the not-rewarded error. For
                    // reward video, openSuccess therefore means the reward was earned.
                    if (videoRewarded) {
                        adParam.openSuccess();
                    } else {
                        adParam.openFail(ADError.Error_Open_RewardVideo_Not_Rewarded, ADError.Error_Open_RewardVideo_Not_Rewarded_String);
                    }
                    // The ad is removed and adParam marked closed after the outcome is reported,
                    // so reopening the id needs a fresh load.
                    videoMap.remove(adParam.getId());
                    adParam.setStatusClosed();
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    VigameLog.e(TAG, "Video play error,errorCode=" + errorCode + ",extra=" + extra);
                    // A play error reports failure with the SDK error code and removes the ad from
                    // the map.
                    adParam.openFail(errorCode, "extra=" + extra);
                    videoMap.remove(adParam.getId());
                }

                @Override
                public void onVideoPlayEnd() {
                    VigameLog.i(TAG, "Video play end");

                }

                @Override
                public void onVideoPlayStart() {
                    VigameLog.i(TAG, "Video play start");

                }

                @Override
                public void onRewardVerify() {
                    VigameLog.i(TAG, "Video reward");
                    // This is the only place the flag is set; onPageDismiss reads it to decide the
                    // open outcome.
                    videoRewarded = true;


                }
            });

            // The Activity stored by setActivity hosts the video, with the config chosen from its
            // orientation above.
            rewardVideoAd.showRewardVideoAd(mActivity, playConfig);

        } else {
            VigameLog.e(TAG, "Video is null or is not enable");
            adParam.openFail(ADError.Error_Open_No_Data, ADError.Error_Open_No_Data_String);
        }
    }


    /**
     * Does nothing: the bookkeeping for reward video happens in onPageDismiss.
     */
    public void closeVideo(ADParam adParam) {

    }

    /**
     * Converts dp to pixels with the current density, adding 0.5 so the int cast rounds to
     * nearest. At density 2.75, 10dp gives 27.5 + 0.5 = 28.
     */
    private int dip2px(float dpValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts pixels to dp and rounds to nearest the same way. At density 2, 132.4px gives 66.2 +
     * 0.5, which truncates to 66.
     */
    private int px2dip( float pxValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Does nothing: interstitial cleanup happens in its onPageDismiss and onVideoPlayError
     * callbacks.
     */
    public void closeIntersitial(ADParam adParam) {

    }
}
