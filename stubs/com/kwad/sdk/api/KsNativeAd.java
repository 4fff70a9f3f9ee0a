// Stand-in for the Kuaishou ad SDK's KsNativeAd (com.kwad.sdk.api.KsNativeAd), a message (feed) ad. Not
// the real SDK: its texts, pictures and material come from the KsAdRegistry.Ad it was made from; a video
// ad gives a plain view; the registered click views report clicks; the caller plays the rest (show,
// video, download) through the listener getters.
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class KsNativeAd {
    private final KsAdRegistry.Ad ad;
    private VideoPlayListener videoPlayListener;
    private KsAppDownloadListener downloadListener;
    private AdInteractionListener interactionListener;

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onAdShow(KsNativeAd ad);
    }

    KsNativeAd(KsAdRegistry.Ad ad) {
        this.ad = ad;
    }

    /** The stand-in has no logo picture of its own. */
    public Bitmap getSdkLogo() {
        return null;
    }

    public String getAppName() {
        return ad.title;
    }

    public String getAdDescription() {
        return ad.description;
    }

    public String getActionDescription() {
        return ad.actionDescription;
    }

    public int getInteractionType() {
        return ad.interactionType;
    }

    public String getAppIconUrl() {
        return ad.iconUrl;
    }

    public int getMaterialType() {
        return ad.materialType;
    }

    public List<KsImage> getImageList() {
        List<KsImage> list = new ArrayList<KsImage>();
        if (ad.imageUrls != null) {
            for (String url : ad.imageUrls) {
                list.add(new KsImage(url));
            }
        }
        return list;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        videoPlayListener = listener;
    }

    public VideoPlayListener getVideoPlayListener() {
        return videoPlayListener;
    }

    /** A new plain (black) view standing for the video of a video ad; null for other material. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        if (ad.materialType != 1) {
            return null;
        }
        View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    public void setDownloadListener(KsAppDownloadListener listener) {
        downloadListener = listener;
    }

    public KsAppDownloadListener getDownloadListener() {
        return downloadListener;
    }

    /** A click on any of the click views is reported to the listener. */
    public void registerViewForInteraction(ViewGroup root, List<View> clickViews, final AdInteractionListener listener) {
        interactionListener = listener;
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, KsNativeAd.this);
                }
            });
        }
    }

    public AdInteractionListener getInteractionListener() {
        return interactionListener;
    }
}
