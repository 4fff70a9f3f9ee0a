/*
 * Holds one native ad's creative data and turns a host view into a live ad. registerView watches
 * the view's attachment to report one show, passes APK download progress to the download listener,
 * and posts a click handler onto the root view. Each click runs clickAd, which calls the
 * interaction listener, reports the click at most once, then uses the numeric type to open an app,
 * web page, mini program, market page, deep link or draw page. downloadVideo fetches and prepares
 * the video in a MediaView, and setVideoListener replays results that arrived earlier. destroyAd
 * releases the media view, the APK listener and the held data.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.dmservice.Util;
import com.draraLia.API.R;
import com.drameVio.WbLuckyDrawWeb;
import com.fenvirix.appunion.sdk.Md5Utils;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.icon.IconDrawActivity;
import com.fenvirix.appunion.sdk.video.MyWebView;
import com.fenvirix.appunion.sdk.video.VideoViewListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NativeData implements Serializable {


    /**
     * Of these renderType values, only TypePlaqueVideo and TypeRewardVideo are compared in this
     * class. For those two, a finished video is not restarted, and openWeb draws into the
     * registered root view instead of starting a separate activity.
     */
    public static final String TypeBanner = "banner";// 条幅
    /**
     * 视频消息流
     */
    public static final String TypeVideoMsg = "videoMsg";
    /**
     * 图片消息流
     */
    public static final String TypeIMGMsg = "imageMsg";
    /**
     * 插屏
     */
    public static final String TypePlaque = "plaque";
    /**
     * 视频插屏
     */
    public static final String TypePlaqueVideo = "plaqueVideo";

    /**
     * 激励视频
     */
    public static final String TypeRewardVideo = "video";

    public static final String TypeMiniVideo = "miniVideo";

    private Context mContext;
    private String TAG="VigameNativeAd";

    // 广告id，广告点击上报时需要传递
    private String adId;
    private String adClickReportUrl;// 广告点击上报地址
    private String adShowReportUrl;// 广告展现上报地址

    private String tittle;
    private String desc;
    private String iconUrl;
    private Bitmap logoBitmap;
    private String renderType;
    /**
     * Click action code read by clickAd: 1 downloads or opens the app, 2 a web page, 3 a mini
     * program, 4 the market, 5 an app named by openUrl, 6 a deep link, 7 the draw page, 8 the
     * market via JSON params. Any other value only fires the listener and the report.
     */
    private int type;
    private String buttonDesc;
    private MediaView mMediaView;
    /**
     * Keeps the video outcome so setVideoListener can replay it to a listener set later.
     * isVideoReady also decides whether onVideoError reports a play error or a load failure.
     */
    private boolean isVideoReady=false;//视频准备完成
    private String videoDownloadErrorMsg=null;//视频下载失败信息

    private List<String> imgList;
    private String videoUrl;
    private String apkUrl;
    private String openUrl;
    private String pkgName;
    /**
     * Beyond that, case 4 uses it as the package the market intent is limited to, case 8 parses it
     * as a JSON object of store parameters, and a failed deep link opens it as a web page.
     */
    private String param;//小程序appId或者备用链接
    private boolean isInstalled;
    private NativeAd.NativeAdVideoListener mVideoListener;

    private ViewGroup mRootRegisterView;
    private NativeAd.NativeAdInteractionListener mAdInteractionListener;
    /**
     * One-shot flags: onShow and the show report happen only on the first visible attach. The
     * click report is sent only on the first click, while onClick still fires on every click.
     */
    private boolean isShowOnce=true;
    private boolean reportClicked=true;

    // 下载监听
    private NativeAd.NativeAdDownloadListener mDownloadListener;
    /**
     * Counts clicks on an uninstalled type-1 ad. Only the click that makes it 1 starts a download;
     * later clicks show a toast until a download callback resets it to 0 on failure, success or
     * uninstall.
     */
    private int clickTime=0;

    private WebView mWebView;
    private Activity mActivity;
    /**
     * The context is used for the reports, downloads, views and intents this object creates.
     */
    public NativeData(Context context){
        mContext=context;
    }

    void setRenderType(String type){
        renderType=type;
    }
    String getAdId() {
        return adId;
    }

    void setAdId(String adId) {
        this.adId = adId;
    }

    String getAdClickReportUrl() {
        return adClickReportUrl;
    }

    void setAdClickReportUrl(String reportUrl) {
        this.adClickReportUrl = reportUrl;
    }

    String getAdShowReportUrl() {
        return adShowReportUrl;
    }

    void setAdShowReportUrl(String reportUrl) {
        this.adShowReportUrl = reportUrl;
    }

    public String getTittle() {
        return tittle;
    }

    void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Bitmap getLogo(){return logoBitmap;}

    void setLogo(Bitmap bmp){
        logoBitmap=bmp;
    }

    public String getRenderType(){
        return renderType;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        // Type 7 runs initWebReward before the value is stored.
        if (type==7){
            initWebReward();
        }
        this.type = type;
    }

    public String getButtonDesc() {
        return buttonDesc;
    }

    void setButtonDesc(String bd) {
        buttonDesc = bd;
    }

    public List<String> getImgList() {
        return imgList;
    }

    void setImgList(List<String> list) {
       imgList=list;
    }

    public MediaView getMediaView() {
        return mMediaView;
    }

    void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    String getApkUrl() {
        return apkUrl;
    }

    void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    String getOpenUrl() {
        return openUrl;
    }

    void setOpenUrl(String url) {
        this.openUrl = url;
    }

    String getVideoUrl() {
        return videoUrl;
    }

    void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    NativeAd.NativeAdVideoListener getVideoListener(){
        return mVideoListener;
    }

    String getPkgName(){
        return pkgName;
    }

    void setPkgName(String pkgName){
        this.pkgName=pkgName;
    }

    boolean isInstalled(){
        return isInstalled;
    }

    void setInstalled(boolean installed){
        this.isInstalled=installed;
    }



    void setParam(String param){
        this.param=param;
    }

    /**
     * Listener handed back by DownLoader when the APK download succeeds; destroyAd uses it to
     * unregister from apkUrl.
     */
    private DownLoader.DownListener mApkDownloadListener;
    private void registerView(Activity activity, ViewGroup container, NativeAd.NativeAdInteractionListener interactionListener){
        mActivity=activity;
        registerView(container,interactionListener);
    }


    /**
     * Call this after setApkUrl, because the progress listener is keyed by apkUrl at call time.
     * interactionListener must not be null, since onShow is called on it without a check.
     */
    public void registerView(final ViewGroup rootView, NativeAd.NativeAdInteractionListener interactionListener){
        mRootRegisterView=rootView;
        mAdInteractionListener=interactionListener;
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 当View显示在window上才调用onShow
                if (rootView.isShown() && isShowOnce ){
                    // isShown needs the view and every ancestor to be visible, so an attach while
                    // hidden only logs and a later attach can still report. The flag is cleared
                    // before the report is sent, so the show counts once.
                    mAdInteractionListener.onShow();
                    isShowOnce =false;
                    // 上报show
                    HttpServer.getInstance().report2Server(mContext, getShowReportParam(), new HttpServer.RequestResultListener() {
                        @Override
                        public void onFail(String errorMsg) {
                            Log.i(TAG,"report show failed,"+errorMsg);
                        }

                        @Override
                        public void onSuccess(String data) {
                            Log.i(TAG,"Report show success,data:"+data);
                        }
                    });

                }else {
                    Log.i(TAG,"rootView is not visible");
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // 设置下载进度监听进行进度更新回调
        DownLoader.getInstance().setDownloadProgressListener(apkUrl, new DownLoader.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                // While no download listener is set, updates are dropped, including the button
                // text change. Progress 100 switches buttonDesc to the install label and reports
                // finish; 42, for example, is forwarded as onDownloading(42).
                if(mDownloadListener!=null){
                    if (progress==100){
                        buttonDesc="点击安装";
                        mDownloadListener.onDownloadFinish();
                    }else {
                        mDownloadListener.onDownloading(progress);
                    }

                }
            }
        });
        // Posted to the view's thread, so the listener is set after the current work. A click
        // listener the caller sets right after registerView is replaced when this runs.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                addClickEvent(rootView);
            }
        });
    }

    public void setDownLoadListener(NativeAd.NativeAdDownloadListener downLoadListener){
        mDownloadListener=downLoadListener;
    }

    /**
     * Replays earlier results at once: onVideoLoaded if preparation already finished,
     * onVideoLoadFailed with the stored message if the download failed. The listener must be
     * non-null when either applies.
     */
    public void setVideoListener(NativeAd.NativeAdVideoListener videoListener){
        mVideoListener=videoListener;
        if (isVideoReady){
            mVideoListener.onVideoLoaded();
        }
        if (videoDownloadErrorMsg!=null){
            mVideoListener.onVideoLoadFailed(videoDownloadErrorMsg);
        }
    }

    /**
     * Lets a host with its own click handling run the same path as a root view click, including
     * the once-only click report.
     */
    public void customClickAd(){
        clickAd();
    }

    public void destroyAd(){
        if(mMediaView!=null){
            mMediaView.destroy();
            mMediaView =null;
        }
        if (mApkDownloadListener!=null){
            // Unregisters with apkUrl before apkUrl is cleared below; reversing the order would
            // pass null as the key.
            DownLoader.getInstance().removeListener(apkUrl,mApkDownloadListener);
        }
        tittle=null;
        desc=null;
        iconUrl=null;
        logoBitmap=null;
        buttonDesc=null;
        imgList=null;
        pkgName=null;
        videoUrl=null;
        mVideoListener=null;
        mMediaView =null;
        apkUrl=null;
        openUrl=null;
        mWebView=null;
        mDownloadListener=null;
    }


    /**
     * Creates a new MediaView on each call and downloads videoUrl as a video. On success the file
     * is prepared with renderType, and preparation and playback events are forwarded to the video
     * listener.
     */
    void downloadVideo(){
        if (TextUtils.isEmpty(videoUrl)){
            if (mVideoListener !=null)
                mVideoListener.onVideoLoadFailed("视频下载地址为空");
        }
        mMediaView =new MediaView(mContext);
        DownLoader.getInstance().downLod(mContext,videoUrl, DownLoader.TYPE_Video, new DownLoader.DownListener() {
            @Override
            public void onDownloadFail(String errorMsg) {
                // Stored so that a listener set after the failure still receives it through
                // setVideoListener.
                videoDownloadErrorMsg=errorMsg;
                if (mVideoListener !=null){
                    mVideoListener.onVideoLoadFailed(errorMsg);
                }
            }

            @Override
            public void onDownloadSuccess(String path, final DownLoader.DownListener downListener) {
                Log.i(TAG,"Video download finish");
                // mMediaView is null after destroyAd, so a download that finishes after
                // destruction is not prepared.
                if (mMediaView !=null){
                    mMediaView.prepare(path, new VideoViewListener() {
                        @Override
                        public void onVideoPrepared() {
                            // Set before notifying, so setVideoListener and onVideoError see the
                            // video as ready.
                            isVideoReady=true;
                            Log.i(TAG,"Video prepared");
                            if (mVideoListener !=null){
                                mVideoListener.onVideoLoaded();
                            }
                        }

                        @Override
                        public void onVideoDownloaded(String path) {
                        }

                        @Override
                        public void onVideoDownloadFail() {
                        }

                        @Override
                        public void onVideoStartPlay() {
                            if (mVideoListener !=null){
                                mVideoListener.onVideoPlayStart();
                            }
                        }

                        @Override
                        public void onVideoFinish() {
                            if (mVideoListener !=null){
                                mVideoListener.onVideoPlayFinish();
                            }
                            // Other render types restart the video on finish, so it loops.
                            // renderType must be non-null here because equals is called on it.
                            if (!(renderType.equals(TypePlaqueVideo)|| renderType.equals(TypeRewardVideo)))
                                if (mMediaView !=null)
                                    mMediaView.startVideo();

                        }

                        @Override
                        public void onVideoError(String errorMsg) {
                            // The media view is destroyed first. Before preparation this counts as
                            // a load failure: DownLoader marks the URL failed and this download
                            // listener is removed. After preparation it is a play error. Both
                            // branches run only while a video listener is set.
                            if (mMediaView !=null)
                                mMediaView.destroy();
                            if (mVideoListener !=null){
                                if (isVideoReady){
                                    mVideoListener.onVideoPlayError(errorMsg);
                                    Log.i(TAG,"Video play error,errorMsg:"+errorMsg);
                                }else {
                                    mVideoListener.onVideoLoadFailed(errorMsg);
                                    DownLoader.getInstance().setVideoDownloadFailed(videoUrl);
                                    DownLoader.getInstance().removeListener(videoUrl,downListener);
                                    Log.i(TAG,"Video prepare failed,errorMsg:"+errorMsg);
                                }
                            }

                        }
                    }, renderType);
                }
            }

            @Override
            public void onDownloading(int progress) {
            }
        });
    }

    private void initWebReward(){
    }

    private void addClickEvent(ViewGroup rootView){
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAd();
            }
        });
    }

    /**
     * Example for type 1 not installed: the first click starts the APK download, a second click
     * only toasts, and after onDownloadFail resets clickTime the next click starts a new download.
     * Listener and report run before the action for every type.
     */
    private void clickAd() {
        if (mAdInteractionListener!=null){
            mAdInteractionListener.onClick();
        }
        // 上报click
        if (reportClicked){
            reportClicked=false;
            HttpServer.getInstance().report2Server(mContext, getClickReportParam(), new HttpServer.RequestResultListener() {
                @Override
                public void onFail(String errorMsg) {
                    Log.i(TAG,"Report click fail,errorMsg="+errorMsg);
                }

                @Override
                public void onSuccess(String data) {
                    Log.i(TAG,"Report click success,data:"+data);
                }
            });

        }

        switch (type) {
            case 1:	// 下载或打开应用
                // Once the installed callback below sets isInstalled, later clicks open pkgName
                // instead of downloading.
                if (isInstalled){
                    openApp(pkgName);
                }
                else {
                    clickTime++;
                    if (clickTime==1){
                        if (mDownloadListener!=null)
                            mDownloadListener.onDownloadStart();

                        DownLoader.getInstance().downLod(mContext,apkUrl, DownLoader.TYPE_Apk, new DownLoader.APKDownListener() {
                            @Override
                            public void installed(String pkgName) {
                                // Only a non-empty name replaces pkgName; otherwise the configured
                                // package is kept.
                                if (!TextUtils.isEmpty(pkgName))
                                    NativeData.this.pkgName=pkgName;
                                isInstalled =true;
                                if (mDownloadListener!=null)
                                    mDownloadListener.onInstalled(pkgName);
                            }

                            @Override
                            public void uninstalled(String pkgName) {
                                if (!TextUtils.isEmpty(pkgName))
                                    NativeData.this.pkgName=pkgName;
                                isInstalled =false;
                                clickTime=0;
                                if (mDownloadListener!=null)
                                    mDownloadListener.onDownloadFailed("App uninstalled");
                            }

                            @Override
                            public void onDownloadFail(String errorMsg) {
                                if (mDownloadListener!=null)
                                    mDownloadListener.onDownloadFailed(errorMsg);
                                clickTime=0;
                            }

                            @Override
                            public void onDownloading(int progress) {
                               if (mDownloadListener!=null)
                                   mDownloadListener.onDownloading(progress);
                            }

                            @Override
                            public void onDownloadSuccess(String path, DownLoader.DownListener downListener) {
                                clickTime=0;
                                // Kept so destroyAd can remove this listener from DownLoader.
                                mApkDownloadListener=downListener;
                                if (mDownloadListener!=null)
                                    mDownloadListener.onDownloadFinish();

                            }
                        });
                    }else {
                        Toast.makeText(mContext,"下载中",Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            case 2:	// 打开网页
                openWeb(openUrl);
                break;
            case 3:	// 打开小程序
                // param is used as the appId and openUrl as the mini program original id.
                openProgram(param, openUrl);
                break;
            case 4:
                // openUrl is the id put into the market details URI, and param limits which app
                // handles it.
                openMarket(openUrl,param);
                break;
            case 5:	//直接打开页应用
                // Here openUrl is treated as a package name, unlike case 1, which opens pkgName.
                openApp(openUrl);
                break;
            case 6:	//直接deeplink
                openDeepLink();
                break;
            case 7:
                openDraw();
                break;
            case 8:

                openMarketPlus(openUrl,param);
                break;
        default:
            break;
        }
    }

    private void openDraw() {
        try {
            // If the class is found, WbLuckyDrawWeb opens the draw page. Any exception, whether
            // the class is missing or the call fails, falls back to IconDrawActivity with the root
            // view hash code and openUrl, so registerView must have run first.
            Class.forName("com.vigame.ad.ADNative");
            WbLuckyDrawWeb.getInstance(mContext,openUrl).openDrawWeb();
        }catch (Exception e){
            Intent intent=new Intent(mContext, IconDrawActivity.class);
            intent.putExtra("hashCode",String.valueOf(mRootRegisterView.hashCode()));
            intent.putExtra("openUrl",openUrl);
            mContext.startActivity(intent);
        }

    }

    /**
     * Loads the URL into a new WebView and wraps it in a frame with a 28dp close button at the top
     * right, 20dp from the top and 10dp from the right. renderType must be non-null, because it
     * chooses where the frame is shown.
     */
    private void openWeb(String targetUrl) {

        mWebView =getWebView();
        mWebView.loadUrl(targetUrl);
        final FrameLayout rootView=new FrameLayout(mContext);
        if (mWebView!=null) {
            // A view can have only one parent, so any existing parent is detached before the
            // WebView is added to the frame.
            ViewGroup viewGroup= (ViewGroup) mWebView.getParent();
            if (viewGroup!=null)
                viewGroup.removeView(mWebView);
            rootView.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        final ImageView ivClose=new ImageView(mContext);
        ivClose.setImageResource(R.drawable.vigame_video_close);
        FrameLayout.LayoutParams ivCloseParams=new FrameLayout.LayoutParams(dip2px(28),dip2px(28));
        ivCloseParams.gravity=Gravity.RIGHT|Gravity.TOP;
        ivCloseParams.topMargin=dip2px(20);
        ivCloseParams.rightMargin=dip2px(10);
        rootView.addView(ivClose,ivCloseParams);

        // Video render types show the page inside the registered root view on a white background.
        // Other types pass the frame to VigameUtils.setAdView and start VigameApiActivity to
        // display it.
        if (renderType.equals(NativeData.TypePlaqueVideo)||renderType.equals(NativeData.TypeRewardVideo)){
            mRootRegisterView.setBackgroundColor(Color.WHITE);
            mRootRegisterView.addView(rootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            VigameUtils.setAdView(rootView);
            Intent intent = new Intent(mContext, VigameApiActivity.class);
            mContext.startActivity(intent);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the frame from whichever parent holds it; for non-video render
                // types it also closes the ad activity.
                ViewGroup viewGroup= (ViewGroup) rootView.getParent();
                if (viewGroup!=null)
                    viewGroup.removeView(rootView);

                if (!(renderType.equals(NativeData.TypePlaqueVideo) || renderType.equals(NativeData.TypeRewardVideo))){
                    VigameUtils.closeAdActivity(mContext);
                }
            }
        });

    }

    private void openApp(String pkgName) {
        PackageManager packageManager = mContext.getPackageManager();
        // A null name or this app's own package is ignored. The launch intent is null when the
        // package is not installed or has no launcher activity.
        if (pkgName != null&&!pkgName.equals(mContext.getPackageName())) {
            Intent intent =
                    packageManager.getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
            else {
                Log.i("VigameNativeAd","App is not installed");
            }
        }
    }

    /**
     * Both ids are required. The reflection check returns early when the WXAPI SDK classes are not
     * packaged, since the direct references below would otherwise throw NoClassDefFoundError. The
     * release build of the mini program is requested.
     */
    void  openProgram(String appid, String originalId){
        if (TextUtils.isEmpty(appid)){
            Log.i(TAG,"小程序的appId为空");
            return;
        }
        if (TextUtils.isEmpty(originalId)){
            Log.i(TAG,"小程序的原始Id为空");
            return;
        }

        try {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
        }catch (Exception e){
            Log.i(TAG,"无法打开小程序，没有携带微信启动小程序的代码");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appid);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        api.sendReq(req);
    }
    /**
     * Builds a market details URI from url, for example an id of com.example.game. It returns true
     * once the activity starts, or false if startActivity throws, such as when no app handles the
     * URI. A null packageName lets any handler open it.
     */
    private boolean openMarket(String url, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        try {
            mContext.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies every key of the JSON object in param into a map as its string value, for example
     * a:"1", and passes the map to Util.jumpToAppStore. openWeb(url) is used instead when param is
     * empty, parsing throws, or jumpToAppStore returns false.
     */
    private void openMarketPlus(final String url,final String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                param.replace("'","\"");
                JSONObject jsonParamsObj=new JSONObject(param);
                Iterator iterator = jsonParamsObj.keys();
                HashMap map = new HashMap();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = jsonParamsObj.getString(key);
                    map.put(key, value);
                }
                if (!Util.jumpToAppStore(map)) {
                    openWeb(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openWeb(url);
            }
        }else {
            openWeb(url);
        }

    }

    /**
     * Opens openUrl with ACTION_VIEW. Any exception, such as no matching handler or a null
     * openUrl, opens param as a web page instead.
     */
    private void openDeepLink(){
        try {
            Log.i(TAG,"deepLink:"+openUrl);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(openUrl);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openWeb(param);
        }
    }

    private String getClickReportParam(){
        // The project id is read from the first meta-data key, and the second key is used only
        // when the first is empty.
        String prjId= VigameUtils.getMetaData(mContext,"com.vigame.sdk.prjid");
        if (TextUtils.isEmpty(prjId)){
            prjId= VigameUtils.getMetaData(mContext,"com.app.sdk.prjid");
        }

        String reportUrl=null;
        try {
            // Produces base?id=9&pid=12&t=<ms>&source=<hash>, where source is the MD5 of the first
            // image URL, or of videoUrl when that first entry is empty. A null or empty imgList
            // throws and yields an empty string.
            reportUrl=adClickReportUrl+"?id="+adId+"&pid="+prjId+"&t="+System.currentTimeMillis()+
                    "&source="+Md5Utils.encode(TextUtils.isEmpty(imgList.get(0)) ? videoUrl : imgList.get(0));
        }catch (Exception e){
            e.printStackTrace();
            reportUrl="";
        }
        return reportUrl;
    }

    /**
     * Same as getClickReportParam, but built on adShowReportUrl.
     */
    private String getShowReportParam(){
        String prjId=VigameUtils.getMetaData(mContext,"com.vigame.sdk.prjid");
        if (TextUtils.isEmpty(prjId)){
            prjId=VigameUtils.getMetaData(mContext,"com.app.sdk.prjid");
        }
        String reportUrl=null;
        try {
            reportUrl=adShowReportUrl+"?id="+adId+"&pid="+prjId+"&t="+System.currentTimeMillis()+
                    "&source="+Md5Utils.encode(TextUtils.isEmpty(imgList.get(0)) ? videoUrl : imgList.get(0));
        }catch (Exception e){
            e.printStackTrace();
            reportUrl="";
        }

        return reportUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private MyWebView getWebView(){
        final MyWebView mWebView=new MyWebView(mContext);
        WebSettings mSettings=mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(true);
        //设置Web视图
        mSettings.setDefaultTextEncodingName("UTF-8");
        mSettings.setJavaScriptEnabled(true);
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        mSettings.setAllowFileAccess(true);

        mSettings.setAppCacheEnabled(true);//开启 Application Caches 功能
        mSettings.setDomStorageEnabled(true);//开启 DOM storage 功能
        mSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mSettings.setAllowContentAccess(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setLoadsImagesAutomatically(true);
        mSettings.setSupportMultipleWindows(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // SSL errors cancel the load, so a page with a bad certificate is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG,"shouldOverrideUrlLoading url:"+url);
                if (TextUtils.isEmpty(url))
                    return false;
                else {
                    // 判断是否是deep link
                    if (!url.startsWith("http")){
                        // Non-http schemes (https also starts with http) are launched as a
                        // browsable VIEW intent with component and selector cleared, returning
                        // true once started. If launching throws, it falls through to the
                        // WebView's default handling.
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        return mWebView;
    }
    /**
     * Rounds half up: 20dp at density 1.33 gives 26.6 + 0.5 = 27.1, which truncates to 27 px.
     */
    private int dip2px(int dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
