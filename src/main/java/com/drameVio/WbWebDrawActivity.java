/*
 * Shows the WbWebDraw page full screen and connects it to the ad, event and lifecycle calls around
 * it. onCreate measures the display, takes an openUrl override from the launch URI, and decides
 * whether the page should stretch into the notch area. It then opens the page with a listener that
 * records ad positions in the shared WbLuckyDrawWeb controller before opening ads. onResume checks
 * the first laid-out height of the page root to show or hide the notch filler. The static helpers
 * read screen sizes, bar heights and navigation-bar state for these decisions.
 */
package com.drameVio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.norneVio.utils.AdUtils;
import com.libVigame.VigameLoader;
import com.libVigame.draw.WbWebDraw;
import com.vigame.CoreNative;
import com.vigame.ad.ADNative;
import com.vigame.tj.TJNative;

import java.util.HashMap;
import java.util.Map;

public class WbWebDrawActivity extends Activity {

    private WbWebDraw webDraw;
    private String TAG ="WbWebDrawActivity";
    /**
     * Counts global-layout callbacks across the activity's life. Only the first one adjusts the
     * notch filler, so later resumes skip it.
     */
    private int time=0;
    private boolean matchNotchScreen = true;          //选窗浏览器宽度是否适配全面屏    false=与手机宽度一致   true=适配全面屏
    private int screenHeight;   //屏幕真实高度(分虚拟键盘高度)
    private int windowHeight;   //屏幕高度（包括文本高度，不包括虚拟键盘高度）
    private int windowWidth;    //屏幕宽度（包括文本高度，不包括虚拟键盘宽度）

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //去除虚拟按键栏
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Hides the navigation bar with sticky immersive mode, set on the window before
        // super.onCreate and before any of the measurements below.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.setAttributes(params);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        final WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point outPoint = new Point();
        // Real size includes system bars. It is compared later with the metrics height, which can
        // leave out system decoration.
        display.getRealSize(outPoint);
        Log.i(TAG,"screenHeight1="+outPoint.y);
        screenHeight = outPoint.y;
        Point outPoint1 = new Point();
        display.getSize(outPoint1);
        Log.i(TAG,"screenHeight2="+outPoint1.y);

        DisplayMetrics outMetrics = new DisplayMetrics();  //获取屏幕信息
        manager.getDefaultDisplay().getMetrics(outMetrics);
        windowWidth=outMetrics.widthPixels;
        windowHeight=outMetrics.heightPixels;
        if (getIntent() != null) {
            Uri data = getIntent().getData();
            if (data != null) {
                String param = data.getQueryParameter("openUrl");
                if (!TextUtils.isEmpty(param)) {
                    // An openUrl query in the launch URI replaces the shared URL, but it only
                    // reaches the page if no page exists yet, because getWebDraw creates it once.
                    WbLuckyDrawWeb.mUrl = param;
                }
            }
        }
        webDraw=WbLuckyDrawWeb.getInstance(this,WbLuckyDrawWeb.mUrl).getWebDraw();
        Log.i(TAG,"has notch:"+webDraw.hasNotchScreen(this)+",notch height="+getStatusBarHeight(this));
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // On API 27 and below the choice is made only when the visible frame fits in the metrics
        // height; otherwise the default true stays. The page stretches when a navigation bar is
        // shown and the metrics height is at least the real height. A notched device whose visible
        // frame equals the real height also stretches.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            if (rect.height() <= windowHeight) {
                if (windowHeight >= outPoint.y && isNavigationBarShow(this)) {
                    matchNotchScreen = true;
                } else {
                    matchNotchScreen = false;
                }
                if (webDraw.hasNotchScreen(this) && rect.height() == outPoint.y) {
                    matchNotchScreen = true;
                }
            }
        }else {
            // On newer API levels the page stretches exactly when the navigation bar is shown.
            if (this.isNavigationBarShow(this)) {
                matchNotchScreen = true;
            } else {
                matchNotchScreen = false;
            }
        }
        // An explicit setMatchNotchScreen value overrides the computed choice; the default -1
        // leaves it as measured.
        if (WbLuckyDrawWeb.getInstance(this,WbLuckyDrawWeb.mUrl).getMatchNotchScreen() == 1) {
            matchNotchScreen = true;
        } else if (WbLuckyDrawWeb.getInstance(this,WbLuckyDrawWeb.mUrl).getMatchNotchScreen() == 0) {
            matchNotchScreen = false;
        }
        Log.i(TAG,"windowHeight="+windowHeight+",activityHeaight="+rect.height()+",isNavigationBarShow="+isNavigationBarShow(this)+",matchNotchScreen="+matchNotchScreen);
        webDraw.openWebDraw(this, matchNotchScreen, new WbWebDraw.WebDrawListener() {
            @Override
            public boolean onIsAdReady(String s) {
                return ADNative.isAdReady(s);
            }

            @Override
            public void onOpenAd(String s) {
                // Recording the position lets the shared ad callback send its open result back to
                // the page.
                WbLuckyDrawWeb.getInstance(WbWebDrawActivity.this, WbLuckyDrawWeb.mUrl).positionSet.add(s);
                ADNative.openAd(s);
            }

            @Override
            public void openMsgAd(String position, int left, int top, int width, int height) {
                WbLuckyDrawWeb.getInstance(WbWebDrawActivity.this, WbLuckyDrawWeb.mUrl).positionSet.add(position);
                int adTop = top;
                // Clamps the native ad box to the screen, with the ad placed 40dp below the
                // requested top. Example: windowHeight 2000, top 1500, height 600 and 40dp = 120px
                // give 600+120+1500 = 2220 ≥ 2000. Height becomes 2000-1500-120 = 380, and the ad
                // ends at 1620+380 = 2000.
                if (height + AdUtils.dip2px(WbWebDrawActivity.this, 40) + top >= windowHeight) {    //判断广告竖直高度是否超过手机竖直高度，超过则高度等于手机高度减去顶端竖直距离
                    height = windowHeight - top - AdUtils.dip2px(WbWebDrawActivity.this, 40);
                }
                int adLeft = left;
                // Keeps equal margins on both sides. With windowWidth 1080, left 40 and width
                // 1080, 1080+80 ≥ 1080, so width becomes 1000.
                if (width + left*2 >= windowWidth) {     //判断广告水平宽度是否超过手机水平宽度，超过则宽度等于手机宽度减去两端水平距离
                    width = windowWidth - left*2;
                }
                Log.i(TAG, position + " ," + "width=" + width + ", height=" + height + ", x=" + adLeft + ", y=" + (adTop + AdUtils.dip2px(WbWebDrawActivity.this, 40)));
                ADNative.openAd(position, width, height,adLeft,adTop + AdUtils.dip2px(WbWebDrawActivity.this, 40), 1);
            }

            @Override
            public void closeAd(String position) {
                ADNative.closeAd(position);
            }

            @Override
            public void onDrawClose() {
                // Clears the shared page so the next open builds a new one, then closes without an
                // exit animation, matching the entry in onCreate.
                WbLuckyDrawWeb.getInstance(getBaseContext(), WbLuckyDrawWeb.mUrl).onClose();
                WbWebDrawActivity.this.finish();
                WbWebDrawActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onEvent(String s, Map<String, String> map) {
                // A null or empty map goes to the event call without parameters.
                if (map != null && map.size() > 0) {
                    TJNative.event(s, (HashMap<String, String>) map);
                } else {
                    TJNative.event(s);
                }
            }
        });
        // Works here because getWebDraw above has already created the shared page.
        WbLuckyDrawWeb.getInstance(getBaseContext(), WbLuckyDrawWeb.mUrl).setNotchColor(Color.BLACK);
        VigameLoader.activityOnCreate(this);
        VigameLoader.setCurrentActivity(this);
        CoreNative.init();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        VigameLoader.activityOnResume(this);
        // 获取整个的布局
        ViewTreeObserver viewTreeObserver = webDraw.getRootView().getViewTreeObserver();
        // A listener is added on each resume and removes itself after its first callback.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                time++;
                webDraw.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (time==1){
                    int rootViewHeight = webDraw.getRootView().getMeasuredHeight();
                    Log.i(TAG,"RootView height="+rootViewHeight);
                    // Example: real height 2340, metrics height 2210 and a root of 2340 show the
                    // filler view.
                    if (rootViewHeight>windowHeight && rootViewHeight == screenHeight){ //webview高度大于Activity高度，即没有适配刘海屏
                        webDraw.setNotchViewVisibility(true);
                    }
                    // Hides the filler when root plus status bar height equals the metrics height
                    // and stretching was chosen, for example a root of 2130 plus a status bar of
                    // 80 against 2210.
                    if (rootViewHeight+getStatusBarHeight(WbWebDrawActivity.this) == windowHeight &&  matchNotchScreen){    //webivew底部黑条覆盖全屏，无需填补
                        webDraw.setNotchViewVisibility(false);
                    }

                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        VigameLoader.activityOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VigameLoader.activityOnDestroy(this);
    }

    /**
     * The back key does nothing here, so the page's close callback is what finishes the activity.
     */
    @Override
    public void onBackPressed() {}//禁止退出应用

    /**
     *按之前的大小获取实际显示（非物理）宽高
     * @param activity
     * @return
     */
    public static Point getScreenSize(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint;
    }
    /**
     * 获取物理的宽高
     *
     * @param activity
     * @return
     */
    public static Point getScreenRealSize(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        // Before API 17 there is no real-size call, so the app-area size is returned instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outPoint);
        } else {
            display.getSize(outPoint);
        }
        return outPoint;
    }

    public static Point getScreenSizeDP(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;// 屏幕密度
        // Pixels are divided by density and truncated, so 1080px at density 2.75 gives 392dp.
        int screenWidth = (int) (dm.widthPixels / density); // 屏幕宽度(dp)
        int screenHeight = (int) (dm.heightPixels / density);//屏幕高度(dp)
        return new Point(screenWidth, screenHeight);
    }

    /**
     * 获取状态栏高度
     * @return
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the platform dimension by name. An id of 0 means it is absent, and 0 is
        // returned.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取虚拟导航栏的高度
     * (全面屏虚拟按键高度无法改变，默认就是最大高度)
     * @return
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Same lookup as for the status bar, giving 0 when the platform has no such dimension.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    /**
     * 是否存在虚拟导航栏
     * 现在的智能手机几乎都带有导航键，但是还是有部分设备是不带导航键的。
     * 因此做操作之前，先检测该设备是不是存在导航键，若存在，获取它的高度。
     *
     * @param activity
     * @return
     */
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point screenSize = getScreenSize(activity);
            Point screenRealSize = getScreenRealSize(activity);
            // From API 17, any gap between real and app-area size in either direction counts as a
            // navigation bar, for example a real height of 2340 against 2210.
            hasNavigationBar = (screenRealSize.y != screenSize.y || screenRealSize.x != screenSize.x);
        } else {
            boolean hasMenuKey = ViewConfiguration.get(activity)
                    .hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap
                    .deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Older devices with neither a permanent menu key nor a hardware back key are taken to
            // have an on-screen bar.
            if (!hasMenuKey && !hasBackKey) {
                // 这个设备有一个导航栏
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }
    /**
     * 虚拟键盘是否显示
     * @param activity
     * @return
     */
    public static boolean isNavigationBarShow(Activity activity) {
        final boolean haveNav = hasNavigationBar(activity);
        if (!haveNav) {
            return false;
        }
        boolean show = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point real = getScreenRealSize(activity);
            Point size = getScreenSize(activity);
            Rect rect = getScreenVisibleRect(activity);
            // Shown needs both conditions: the visible frame ends above the real bottom, and the
            // app-area height differs from the real height.
            show = (rect.bottom != real.y) && (real.y != size.y);

        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                show = false;
            } else {
                show = true;
            }
        }

        return show;
    }

    /**
     * 获取屏幕可视范围
     * @param activity
     * @return
     */
    public static Rect getScreenVisibleRect(Activity activity) {
        Rect outRect = new Rect();
        // Fills the rectangle with the visible display area the window is positioned in.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect;
    }
}
