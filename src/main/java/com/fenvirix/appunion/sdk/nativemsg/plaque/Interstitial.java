/*
 * Loads one native ad for a placement, builds its "plaque" view from a layout, and later shows
 * that view centred in a dialog. loadAd asks NativeAd for a single item, checks its render type,
 * then fills the icon, big image, title, description, logo and media view. It reports success only
 * once the big image bitmap has arrived. showAd sizes the content from the screen and that bitmap,
 * creates a fresh dialog, registers the view for show and click tracking, and displays it. The
 * inflated view and the bitmap are kept in fields between the two calls, so showAd depends on an
 * earlier successful load.
 */
package com.fenvirix.appunion.sdk.nativemsg.plaque;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.PictureLoader;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.NativeAd;
import com.fenvirix.appunion.sdk.nativemsg.NativeData;

import java.util.List;

public class Interstitial {
    private final String TAG = "VigameNativeAd";

    private String mPlacementId;
    private NativeData nativeData;
    private Context mContext;

    /**
     * Inflated once per successful load and reused by every later showAd call.
     */
    private RelativeLayout rootView;
    /**
     * Replaced by a new dialog on each showAd call.
     */
    private Dialog mDialog;

    //渲染视图
    private RelativeLayout rlPlaqueContainer;
    private LinearLayout plaqueLinearHead;
    private ImageView imgIcon;
    private TextView tvTittle;
    private TextView tvDesc;
    private FrameLayout mediaContainer;
    private ImageView imgBig;
    private ImageView imgLogo;
    //关闭按钮
    private ImageView close;

    //大图 bitmap、宽度
    private Bitmap imgBigBitmap;
    /**
     * Shorter screen side in pixels, set in showAd.
     */
    private int width;

    /**
     * Keeps callers on the constructor that supplies a context and placement id.
     */
    private Interstitial() {

    }

    public Interstitial(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    //加载
    public void loadAd(final InterstitialLoadListener interstitialLoadListener) {
        // A count of 1 is passed, so at most the first returned item is used.
        NativeAd nativeAd = new NativeAd(mContext, mPlacementId);
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> adNativeList) {
                // An empty list, or a null first entry, ends the load with a failure before any
                // view is built.
                if (adNativeList == null || adNativeList.size() <= 0 || adNativeList.get(0) == null) {
                    interstitialLoadListener.onAdLoadFail("Interstitial return empty");
                    return;
                }

                nativeData = adNativeList.get(0);
                // Only the "plaque" render type builds the view; any other type fails the load.
                if (nativeData.getRenderType().equals("plaque")) {
                    // Inflated without a parent so that showAd can later attach it to a dialog
                    // window.
                    rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.vigame_native_plaque_layout, null);
                    rlPlaqueContainer = rootView.findViewById(R.id.rl_plaque_container);
                    plaqueLinearHead = rootView.findViewById(R.id.plaque_linear_head);
                    imgIcon = rootView.findViewById(R.id.img_icon);
                    tvTittle = rootView.findViewById(R.id.tv_tittle);
                    tvDesc = rootView.findViewById(R.id.tv_desc);
                    mediaContainer = rootView.findViewById(R.id.media_container);
                    imgBig = rootView.findViewById(R.id.img_big);
                    imgLogo = rootView.findViewById(R.id.img_logo);
                    close = rootView.findViewById(R.id.img_close);

                    // The icon is optional: a missing URL or a failed download hides it rather
                    // than failing the load.
                    if(nativeData.getIconUrl() != null){
                        new PictureLoader(mContext).getPicture(nativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if(imgIcon != null){
                                    imgIcon.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onFail() {
                                imgIcon.setVisibility(View.GONE);
                            }
                        });
                    }else{
                        imgIcon.setVisibility(View.GONE);
                    }

                    //加载大图
                    if (nativeData.getImgList() == null || nativeData.getImgList().size() <= 0 || nativeData.getImgList().get(0) == null) {
                        // A missing big image fails the load, but the text, logo and media steps
                        // below still run.
                        interstitialLoadListener.onAdLoadFail("Picture url is null");
                    } else {
                        // onAdLoaded is reported only from this callback, after the bitmap is
                        // stored, because showAd needs its dimensions.
                        new PictureLoader(mContext).getPicture(nativeData.getImgList().get(0), new PictureLoader.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                imgBig.setImageBitmap(bitmap);
                                imgBigBitmap = bitmap;
                                interstitialLoadListener.onAdLoaded();
                            }

                            @Override
                            public void onFail() {
                                interstitialLoadListener.onAdLoadFail("Get picture failed");
                            }
                        });
                    }

                    //标题
                    if (!TextUtils.isEmpty(nativeData.getTittle())) {
                        // TextUtils.isEmpty treats both null and "" as empty, so either hides the
                        // title.
                        tvTittle.setText(nativeData.getTittle());
                    } else {
                        tvTittle.setVisibility(View.GONE);
                    }

                    //描述
                    if (!TextUtils.isEmpty(nativeData.getDesc())) {
                        tvDesc.setText(nativeData.getDesc());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }

                    imgLogo.setImageBitmap(nativeData.getLogo());

                    // The media view is optional and is added only when the ad provides one.
                    if (nativeData.getMediaView() != null) {
                        mediaContainer.addView(nativeData.getMediaView());
                    }
                } else {
                    interstitialLoadListener.onAdLoadFail("PlacementId is not plaque type");
                }
            }

            @Override
            public void loadFailed(String message) {
                interstitialLoadListener.onAdLoadFail(message);
            }
        });
    }


    //展示

    public void showAd(Activity activity, final InterstitialOpenListener openListener) {
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics displayMetric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetric);

        width = displayMetric.widthPixels;
        int height = displayMetric.heightPixels;

        // The shorter side is used so the ad fits in landscape too; for example, a 1920x1080
        // screen gives a width of 1080.
        if (width > height) {
            width = height;
        }

        // Evaluated left to right in integer maths. With width 1080 and a 1280x720 bitmap,
        // 1080*9/10 = 972 and 972*720/1280 = 546, so the height is 546 plus the 54 dp value from
        // VigameUtils.dip2px. The image keeps its aspect ratio at 90% of the width, and the 54 dp
        // allows for the rest of the layout.
        int imgBigHeight = VigameUtils.dip2px(mContext, 54) + width * 9 / 10 * imgBigBitmap.getHeight() / imgBigBitmap.getWidth();

        // The content is 90% of the shorter screen side wide.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 9 / 10, imgBigHeight);
        newDialog(activity);
        // A view shown before is still in the last dialog's content.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The computed params set the view's size inside the wrap-content dialog window.
        mDialog.getWindow().setContentView(rootView, params);

        //关闭按钮
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the caller is told the ad closed.
                mDialog.cancel();
                openListener.onAdClose();
            }
        });

        //自渲染 注册监听
        nativeData.registerView(rootView, new NativeAd.NativeAdInteractionListener() {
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

        // The dialog is shown last, so the close handler and tracking are already in place when
        // the view becomes visible.
        mDialog.show();
    }


    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the close button is its
     * only exit.
     */
    private void newDialog(Context context) {
        mDialog = new Dialog(context, R.style.APINativeDialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = mDialog.getWindow();

        if (dialogWindow != null) {
            // Clears the window background, leaving only the layout's own drawing visible.
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

                lp.gravity = Gravity.CENTER;

                // Hides the navigation bar in sticky immersive mode while the dialog is up.
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            dialogWindow.setAttributes(lp);
        }
    }


    /**
     * Each failure comes with a short reason text.
     */
    public interface InterstitialLoadListener {
        void onAdLoaded();

        void onAdLoadFail(String error);
    }

    /**
     * Show, click and error come from the view registration; close comes from the close button.
     */
    public interface InterstitialOpenListener {
        void onAdShow();

        void onAdClicked();

        void onAdClose();

        void onAdError();
    }

}
