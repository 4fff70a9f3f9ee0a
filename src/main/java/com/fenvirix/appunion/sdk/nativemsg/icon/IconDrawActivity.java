/*
 * Shows a web draw page from the "openUrl" intent extra in a window sized to the display. When one
 * of the notch checks reports a notch, the window height is reduced by getNotchHeight. Each
 * WbWebDraw callback looks up the IconAd.AdListener stored in VigameUtils.mAdListenerMap under the
 * "hashCode" extra and forwards the call to it. If no listener is registered, the callback throws
 * a RuntimeException. Message ads share one FrameLayout container that the page positions, and a
 * close for a message placement empties it. Every reflective notch lookup treats failure as no
 * notch or zero size.
 */
package com.fenvirix.appunion.sdk.nativemsg.icon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.libVigame.draw.WbWebDraw;
import com.fenvirix.appunion.sdk.VigameUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;

public class IconDrawActivity extends Activity {
    /**
     * The display size in pixels; height is reduced by the notch height when a notch is found.
     */
    private int width;
    private int height;
    private FrameLayout mMsgContainer;
    private HashSet<String> msgSet = new HashSet<>();//保存消息广告的PlacementId
    /**
     * The key into VigameUtils.mAdListenerMap, taken from the intent extra.
     */
    private String hashCode;
    private final int VIVO_NOTCH = 0x00000020;//是否有刘海屏
    private final int VIVO_FILLET = 0x00000008;//是否有圆角

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window attributes are set before super.onCreate and before any content is added.
        Window window = getWindow();
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Reads the default display's metrics.
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        this.width = outMetrics.widthPixels;
        this.height = outMetrics.heightPixels;

        WindowManager.LayoutParams lp = window.getAttributes();
        // From API 28 the window is laid out never into the cutout area. The height is fixed only
        // when a notch is found; for example, a 2340-pixel display with a 100-pixel notch height
        // gets lp.height 2260.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            if (hasNotchScreen(this)) {
                int notchHeight = getNotchHeight(this);
                height -= notchHeight;
                lp.height = height;
            }
        } else {
            if (hasNotchScreen(this)) {
                int notchHeight = getNotchHeight(this);
                height -= notchHeight;
            }
            lp.width = width;
            lp.height = height;
        }

        // 隐藏导航栏并使用粘性沉浸模式
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        window.setAttributes(lp);

        super.onCreate(savedInstanceState);
        hashCode = getIntent().getStringExtra("hashCode");
        mMsgContainer = new FrameLayout(this);
        // The draw is opened once with the URL from the intent. All later interaction arrives
        // through the listener below.
        WbWebDraw draw = new WbWebDraw(this, getIntent().getStringExtra("openUrl"));
        draw.openWebDraw(this, true, new WbWebDraw.WebDrawListener() {
            @Override
            public boolean onIsAdReady(String placementId) {
                IconAd.AdListener mAdListener = VigameUtils.mAdListenerMap.get(hashCode);
                if (mAdListener == null) {
                    throw new RuntimeException("非游戏应用展示icon广告之前必须调用setAdListener接口");
                } else {
                    return mAdListener.isAdReady();
                }
            }

            @Override
            public void onOpenAd(String placementId) {
                IconAd.AdListener mAdListener = VigameUtils.mAdListenerMap.get(hashCode);
                if (mAdListener == null) {
                    throw new RuntimeException("非游戏应用展示icon广告之前必须调用setAdListener接口");
                } else {
                    mAdListener.openAd(placementId);
                }
            }

            @Override
            public void openMsgAd(String placementId, int left, int top, int width, int height) {
                IconAd.AdListener mAdListener = VigameUtils.mAdListenerMap.get(hashCode);
                if (mAdListener == null) {
                    throw new RuntimeException("非游戏应用展示icon广告之前必须调用setAdListener接口");
                } else {
                    // The page supplies a pixel rectangle, and the margins place the container
                    // inside the content area.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    params.topMargin = top;
                    params.leftMargin = left;
                    // The container is detached first because it is shared between calls, and
                    // adding a view that already has a parent throws.
                    if (mMsgContainer.getParent() != null) {
                        ((ViewGroup) mMsgContainer.getParent()).removeView(mMsgContainer);
                    }
                    addContentView(mMsgContainer, params);
                    // Recording the placement lets closeAd empty the container only for message
                    // placements.
                    msgSet.add(placementId);
                    mAdListener.openMsgAd(placementId, mMsgContainer);
                }
            }

            @Override
            public void closeAd(String placementId) {
                // The container is emptied before the listener is told, even if the listener
                // lookup then throws.
                if (msgSet.contains(placementId)) {
                    mMsgContainer.removeAllViews();
                }
                IconAd.AdListener mAdListener = VigameUtils.mAdListenerMap.get(hashCode);
                if (mAdListener == null) {
                    throw new RuntimeException("非游戏应用展示icon广告之前必须调用setAdListener接口");
                } else {
                    mAdListener.closeAd(placementId);
                }
            }

            @Override
            public void onDrawClose() {
                IconAd.AdListener mAdListener = VigameUtils.mAdListenerMap.get(hashCode);
                if (mAdListener == null) {
                    throw new RuntimeException("非游戏应用展示icon广告之前必须调用setAdListener接口");
                } else {
                    mAdListener.onDrawClose();
                }
                // The activity finishes only after the listener returns; if no listener is
                // registered, the throw happens before finish.
                finish();
            }

            @Override
            public void onEvent(String eventName, Map<String, String> map) {
                IconAd.AdListener mAdListener = VigameUtils.mAdListenerMap.get(hashCode);
                if (mAdListener == null) {
                    throw new RuntimeException("非游戏应用展示icon广告之前必须调用setAdListener接口");
                } else {
                    mAdListener.onEvent(eventName, map);
                }
            }
        });
    }


    /**
     * The back key is ignored, so onDrawClose is the only path in this class that finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 判断设备是否为刘海屏
     */
    private boolean hasNotchScreen(Activity activity) {
        // The checks short-circuit in this order, and any one returning true counts as a notch.
        return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO() || hasNotchAtVivo(activity) ;
    }

    private boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 反射系统的 api 来获取配置是否存在刘海屏
     *
     * @param key     ro.miui.notch
     * @return 1：有刘海屏
     */
    private int getInt(String key, Activity context) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = {String.class, int.class};
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = {key, 0};
                // getInt is static, so the receiver argument passed to invoke is ignored.
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断华为手机是否存在刘海
     */
    private boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    private boolean hasNotchAtOPPO() {
        // A system feature flag is read through the package manager, without reflection.
        return this.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断vivo手机是否存在刘海
     */
    private boolean hasNotchAtVivo(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class statusBarCls = classLoader.loadClass("android.util.FtFeature");
            Method get = statusBarCls.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is invoked with the VIVO_NOTCH constant. Any Throwable, including a
            // missing class, is swallowed and leaves false.
            hasNotch = (boolean) get.invoke(statusBarCls, VIVO_NOTCH);
        } catch (Throwable e) {
        }
        return hasNotch;
    }

    /**
     * The result starts at the system status_bar_height dimension. A brand containing "HUAWEI"
     * returns the second element of the vendor notch size instead, and one containing "OPPO" gets
     * a fixed 80. For example, with a 72-pixel status bar and any other brand, 72 is returned.
     */
    private int getNotchHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        result = res.getDimensionPixelSize(resourceId);
        String brand = Build.BRAND.trim().toUpperCase();
        if (brand.contains("HUAWEI")) {
            Log.d("device brand", "HUAWEI");
            // Index 1 of the reflected array is returned. If the lookup fails, the default {0, 0}
            // gives a notch height of 0.
            return getHuaweiNotchSize(this)[1];
        } else if (brand.contains("OPPO")) {
            Log.d("device brand", "OPPO");
            result = 80;
        }
        return result;
    }

    /**
     * 判断手机是否是华为手机
     */
    @SuppressWarnings("unused")
    private boolean isHuawei() {
        String brand = Build.BRAND.trim().toUpperCase();
        brand = brand.toUpperCase();
        if (brand.contains("HUAWEI")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询华为手机刘海大小
     */
    private int[] getHuaweiNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }
}
