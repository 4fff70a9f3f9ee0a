/*
 * Builds a banner view from an inflated layout and fills it with the first native ad that one load
 * request returns. The constructor inflates the layout and caches its child views. loadAd asks
 * NativeAd for one ad, checks its render type, starts the icon download, and fills the logo, title
 * and description. It then registers the view so that show and click events reach the
 * BannerListener. Closing detaches the view, destroys the native data and clears the cached views,
 * so an instance cannot render again after it is closed.
 */
package com.fenvirix.appunion.sdk.nativemsg.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.PictureLoader;
import com.fenvirix.appunion.sdk.nativemsg.NativeAd;
import com.fenvirix.appunion.sdk.nativemsg.NativeData;

import java.util.List;

public class BannerAd {
    /**
     * Callers must use the public constructor, which supplies the context and the placement id.
     */
    private BannerAd() {

    }

    private Context mContext;
    private RelativeLayout mBannerView;

    private ImageView imgIcon;
    private TextView tvTittle;
    private TextView tvDesc;
    private TextView tvBtn;
    private ImageView imgLogo;
    private ImageView imgClose;
    private String placementId;

    public BannerAd(Context context, String placementId) {
        this.mContext = context;
        this.placementId = placementId;
        // The layout is inflated with a null root, so it has no parent until the caller adds it.
        // The close handler checks for that parent before it detaches the view.
        mBannerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.vigame_native_banner_layout, null);
        imgIcon = mBannerView.findViewById(R.id.img_icon);
        tvTittle = mBannerView.findViewById(R.id.tv_tittle);
        tvDesc = mBannerView.findViewById(R.id.tv_desc);
        tvBtn = mBannerView.findViewById(R.id.tv_btn);
        imgLogo = mBannerView.findViewById(R.id.img_logo);
        imgClose = mBannerView.findViewById(R.id.img_close);
    }

    /**
     * The outcome is reported through the listener rather than returned. On the success path
     * onBannerLoaded fires once, and every failure goes to onBannerLoadFail.
     */
    public void loadAd(final BannerListener bannerListener) {
        NativeAd nativeAd = new NativeAd(mContext, placementId);
        // A count of 1 is requested, and only the first entry of the result is used.
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> adData) {
                // A null list, an empty list or a null first entry is reported as "Banner return
                // empty".
                if (adData != null && adData.size() > 0 && adData.get(0) != null) {
                    final NativeData nativeData = adData.get(0);
                    // Only an ad whose render type is exactly "banner" is rendered; any other type
                    // fails with a placement-type message.
                    if (nativeData.getRenderType().equals("banner")) {
                        // The icon arrives asynchronously. onBannerLoaded fires when the bitmap
                        // arrives, or after a failed download with the icon hidden, or at once
                        // when there is no icon URL.
                        if (nativeData.getIconUrl() != null) {
                            new PictureLoader(mContext).getPicture(nativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    imgIcon.setImageBitmap(bitmap);
                                    bannerListener.onBannerLoaded(mBannerView);
                                }

                                @Override
                                public void onFail() {
                                    imgIcon.setVisibility(View.GONE);
                                    bannerListener.onBannerLoaded(mBannerView);
                                }
                            });
                        } else {
                            bannerListener.onBannerLoaded(mBannerView);
                        }
                        // These steps run right after the icon request starts, not inside its
                        // callback.
                        imgLogo.setImageBitmap(nativeData.getLogo());
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The view is removed only if it is still attached to a parent.
                                if (mBannerView != null && mBannerView.getParent() != null) {
                                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                                }
                                // The listener is notified first, then the native data is
                                // released, then the view references are cleared.
                                bannerListener.onBannerClose();
                                nativeData.destroyAd();
                                destroyAd();
                            }
                        });
                        // The action button is always hidden in this banner layout, and a missing
                        // title or description shows as empty text.
                        tvBtn.setVisibility(View.GONE);
                        tvTittle.setText(nativeData.getTittle() != null ? nativeData.getTittle() : "");
                        tvDesc.setText(nativeData.getDesc() != null ? nativeData.getDesc() : "");

                        // Tracking is registered on the whole banner view. Show and click events
                        // are forwarded, and errors are ignored.
                        nativeData.registerView(mBannerView, new NativeAd.NativeAdInteractionListener() {
                            @Override
                            public void onError() {
                            }

                            @Override
                            public void onShow() {
                                bannerListener.onBannerShow();
                            }

                            @Override
                            public void onClick() {
                                bannerListener.onBannerClicked();
                            }
                        });
                    } else {
                        bannerListener.onBannerLoadFail("PlacementId is not banner type");
                    }
                } else {
                    bannerListener.onBannerLoadFail("Banner return empty");
                }
            }

            @Override
            public void loadFailed(String adErrorMessage) {
                bannerListener.onBannerLoadFail(adErrorMessage);
            }
        });
    }

    /**
     * Drops every cached view reference. After this call the instance holds no views to fill.
     */
    private void destroyAd() {
        mBannerView = null;
        imgIcon = null;
        tvTittle = null;
        tvDesc = null;
        tvBtn = null;
        imgLogo = null;
        imgClose = null;
    }

    /**
     * The owner receives the banner view, the failure message, and the show, click and close
     * events through these callbacks.
     */
    public interface BannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerLoadFail(String errMsg);

        void onBannerShow();

        void onBannerClicked();

        void onBannerClose();
    }
}
