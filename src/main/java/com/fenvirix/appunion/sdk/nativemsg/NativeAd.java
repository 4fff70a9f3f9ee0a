/*
 * Requests self-rendered ads for one placement and turns the JSON answer into NativeData objects.
 * loadAd reads the server base from the host's meta-data, fetches the list on a new thread through
 * HttpServer.get, and reports loadSuccess or loadFailed on the main looper. The array is parsed on
 * the worker thread, but each element becomes a NativeData on the main thread. That is also where
 * an ad with a videoUrl starts its video download.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.VigameUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the self-rendered ads of a placement from the SDK's ad server (meta-data com.vigame.sdk.server):
 * GET &lt;server&gt;/ad?placement=..&amp;num=.. off the main thread, a JSON array of ads, one object per ad
 * with the fields NativeData's setters name; the answer comes on the main thread.
 */
public class NativeAd {
    /**
     * Its value is joined directly with "/ad?placement=", so a value ending in a slash gives a
     * doubled slash.
     */
    private static final String SERVER_KEY = "com.vigame.sdk.server";

    private final Context mContext;
    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NativeAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    /**
     * num is sent as it is, and every element the server returns is converted, even if there are
     * more than num.
     */
    public void loadAd(final int num, final NativeAdLoadListener listener) {
        final String server = VigameUtils.getMetaData(mContext, SERVER_KEY);
        // Missing or empty meta-data fails at once, but still through a main-looper post, so the
        // listener never runs inside loadAd itself.
        if (TextUtils.isEmpty(server)) {
            answerFailed(listener, "No ad server set");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray ads;
                try {
                    // The placement id is URL-encoded, e.g. "a b" becomes "a+b"; num is an int and
                    // needs no encoding.
                    ads = new JSONArray(new String(HttpServer.get(server + "/ad?placement=" + URLEncoder.encode(mPlacementId, "UTF-8") + "&num=" + num), "UTF-8"));
                } catch (Exception e) {
                    answerFailed(listener, "Ad request failed: " + e.getMessage());
                    return;
                }
                // An empty array counts as a failure, so loadSuccess never receives an empty list.
                if (ads.length() == 0) {
                    answerFailed(listener, "No ad");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<NativeData> list = new ArrayList<NativeData>();
                        for (int i = 0; i < ads.length(); i++) {
                            list.add(toNativeData(ads.optJSONObject(i)));
                        }
                        listener.loadSuccess(list);
                    }
                });
            }
        }).start();
    }

    /**
     * Posts instead of calling directly, so a failure reaches the listener on the main thread
     * whichever thread detects it.
     */
    private void answerFailed(final NativeAdLoadListener listener, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.loadFailed(msg);
            }
        });
    }

    /**
     * Copies each JSON field into NativeData under the same key names, including the spelling
     * "tittle". The logo is always the bundled drawable and never a server field.
     */
    private NativeData toNativeData(JSONObject ad) {
        NativeData data = new NativeData(mContext);
        data.setRenderType(string(ad, "renderType"));
        data.setAdId(string(ad, "adId"));
        data.setAdClickReportUrl(string(ad, "adClickReportUrl"));
        data.setAdShowReportUrl(string(ad, "adShowReportUrl"));
        data.setTittle(string(ad, "tittle"));
        data.setDesc(string(ad, "desc"));
        data.setIconUrl(string(ad, "iconUrl"));
        data.setLogo(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_guanggao_vigame));
        data.setButtonDesc(string(ad, "buttonDesc"));
        // Without an imgList array setImgList isn't called, so the image list keeps whatever
        // NativeData starts with.
        JSONArray images = ad.optJSONArray("imgList");
        if (images != null) {
            List<String> imgList = new ArrayList<String>();
            for (int i = 0; i < images.length(); i++) {
                imgList.add(images.optString(i));
            }
            data.setImgList(imgList);
        }
        data.setApkUrl(string(ad, "apkUrl"));
        data.setOpenUrl(string(ad, "openUrl"));
        data.setVideoUrl(string(ad, "videoUrl"));
        data.setPkgName(string(ad, "pkgName"));
        data.setParam(string(ad, "param"));
        // Install state is checked once, at load time, so a later install doesn't change this
        // flag.
        data.setInstalled(isInstalled(string(ad, "pkgName")));
        data.setType(ad.optInt("type"));
        // The video download starts as soon as the ad is built, before any caller shows it.
        if (!TextUtils.isEmpty(data.getVideoUrl())) {
            data.downloadVideo();
        }
        return data;
    }

    /**
     * getPackageInfo throws for a package that isn't installed, and that is mapped to false.
     */
    private boolean isInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            mContext.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * optString alone would turn a JSON null into the text "null" and a missing key into "";
     * checking isNull first gives null in both cases.
     */
    private static String string(JSONObject ad, String key) {
        return ad.isNull(key) ? null : ad.optString(key);
    }

    public interface NativeAdLoadListener {
        void loadSuccess(List<NativeData> list);

        void loadFailed(String msg);
    }

    public interface NativeAdVideoListener {
        void onVideoLoaded();

        void onVideoLoadFailed(String msg);

        void onVideoPlayError(String msg);

        void onVideoPlayStart();

        void onVideoPlayFinish();
    }

    public interface NativeAdInteractionListener {
        void onShow();

        void onClick();

        void onError();
    }

    public interface NativeAdDownloadListener {
        void onDownloadStart();

        void onDownloading(int progress);

        void onDownloadFinish();

        void onDownloadFailed(String msg);

        void onInstalled(String pkgName);
    }
}
