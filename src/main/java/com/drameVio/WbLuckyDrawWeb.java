/*
 * Keeps one shared controller that lazily builds a WbWebDraw page for the stored URL, starts
 * WbWebDrawActivity to show it, and passes ad-open results back into the page. The constructor
 * registers the ADNative result callback once. Only positions the activity has added to
 * positionSet are forwarded, and only while a page exists. onClose drops the page so the next
 * getWebDraw builds a fresh one.
 */
package com.drameVio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.draw.WbWebDraw;
import com.vigame.ad.ADNative;

import java.util.HashSet;

public class WbLuckyDrawWeb {

    private static WbLuckyDrawWeb instance;
    private Context mContext;
    static String mUrl;
    private static int mMatchNotchScreen = -1;          //选窗浏览器宽度是否适配全面屏 -1=无   0=与手机宽度一致   1=适配全面屏
    public HashSet<String> positionSet;
    private WbLuckyDrawWeb(){

    }

    private WbWebDraw mWebDraw;

    /**
     * mUrl is read only when the page is created, so a URL changed after that takes effect only
     * once onClose has cleared mWebDraw.
     */
    WbWebDraw getWebDraw() {
        if (mWebDraw == null) {
            if (mUrl != null) {
                mWebDraw = new WbWebDraw(mContext, mUrl);
            } else {
                mWebDraw = new WbWebDraw(mContext);
            }
        }

        return mWebDraw;
    }

    void onClose() {
        mWebDraw = null;
    }

    private WbLuckyDrawWeb(Context context) {
        this.mContext = context.getApplicationContext();
        positionSet  = new HashSet<String>();
        ADNative.setAdResultCallback(new ADManager.AdParamCallback() {
            @Override
            public void onStatusChanged(ADParam adParam, int i) {

            }

            @Override
            public void onRequestAddGameCoin(ADParam adParam, int i, int i1, String s) {

            }

            @Override
            public void onClicked(ADParam adParam) {

            }

            @Override
            public void onOpenResult(ADParam adParam, int i) {
                if (positionSet.contains(adParam.getPositionName()) && mWebDraw != null) {
                    mWebDraw.returnAdResult(adParam.getType(), i, adParam.getPositionName());
                }
            }
        });
    }

    /**
     * The context matters only on the first call. Later calls just replace mUrl when url is
     * non-empty, and a null or empty url keeps the previous one.
     */
    public static WbLuckyDrawWeb getInstance(Context context, String url) {
        if (instance == null) {
            instance = new WbLuckyDrawWeb(context);
        }
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
        }
        return instance;
    }

    public void openDrawWeb() {
        Intent intent = new Intent(mContext, WbWebDrawActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     *
     * @param matchNotchScreen 选窗浏览器宽度是否适配全面屏
     */
    public void setMatchNotchScreen(boolean matchNotchScreen){
        if (matchNotchScreen) {
            mMatchNotchScreen = 1;
        } else {
            mMatchNotchScreen = 0;
        }
    }

    int getMatchNotchScreen() {
        return mMatchNotchScreen;
    }

    /**
     * Relies on getWebDraw having run, since mWebDraw is set nowhere else.
     */
    public void setNotchColor(int color) {
        mWebDraw.setNotchViewColor(color);
    }
}
