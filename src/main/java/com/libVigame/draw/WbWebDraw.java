/*
 * Shows a lucky-draw web page in place of the activity's content and connects it to native ad
 * code. openWebDraw inflates the layout and sizes the notch strip to the status bar height. It
 * then creates the WebView and registers the bridge object, and only after that loads the url.
 * Page calls reach the WebDrawListener through the bridge, most of them on the UI thread. The
 * activity, root view and WebView that openWebDraw keeps are what returnAdResult and the notch
 * setters use later, so before it runs those calls do nothing.
 */
package com.libVigame.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.VigameUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The lucky-draw web page: a notch strip above a WebView. The page calls the JavaScript interface
 * "WbDraw" (isAdReady, openAd, openMsgAd, closeAd, onEvent, closeDraw), which hands each call to the
 * WebDrawListener; returnAdResult calls the page function onAdResult(type, result, position).
 */
public class WbWebDraw {

    /**
     * Stays null when built from a context without the server meta-data; openWebDraw then builds
     * the page but loads nothing.
     */
    private String mUrl;
    private Activity mActivity;
    private View mRootView;
    private WebView mWebView;

    /**
     * The context is not used; the url is loaded exactly as given.
     */
    public WbWebDraw(Context context, String url) {
        this.mUrl = url;
    }

    /**
     * 抽奖页为SDK服务器的页面（meta-data com.vigame.sdk.server + "/draw"）
     */
    public WbWebDraw(Context context) {
        String server = VigameUtils.getMetaData(context, "com.vigame.sdk.server");
        // A missing or empty meta-data value leaves mUrl null rather than forming a bare "/draw".
        if (!TextUtils.isEmpty(server)) {
            this.mUrl = server + "/draw";
        }
    }

    /**
     * @param matchNotchScreen true: the page starts below the notch strip; false: the page fills the window
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void openWebDraw(final Activity activity, boolean matchNotchScreen, final WebDrawListener listener) {
        mActivity = activity;
        mRootView = LayoutInflater.from(activity).inflate(R.layout.wb_web_draw_layout, null);
        // Replaces the activity's whole content view, so the draw page covers whatever the game
        // showed before.
        activity.setContentView(mRootView);
        // The platform's status_bar_height dimension sizes the notch strip; when the id is not
        // found (0), the strip keeps the height from the layout.
        int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            mRootView.findViewById(R.id.fl_Notch).getLayoutParams().height = activity.getResources().getDimensionPixelSize(statusBarId);
        }
        // Runs after mRootView is set, because setNotchViewVisibility does nothing while it is
        // null.
        setNotchViewVisibility(matchNotchScreen);

        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Called on the page's thread: all but isAdReady go on to the UI thread.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean isAdReady(String placementId) {
                return listener.onIsAdReady(placementId);
            }

            @JavascriptInterface
            public void openAd(final String placementId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpenAd(placementId);
                    }
                });
            }

            @JavascriptInterface
            public void openMsgAd(final String placementId, final int left, final int top, final int width, final int height) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.openMsgAd(placementId, left, top, width, height);
                    }
                });
            }

            @JavascriptInterface
            public void closeAd(final String placementId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.closeAd(placementId);
                    }
                });
            }

            /** @param params a JSON object of string values, or empty */
            @JavascriptInterface
            public void onEvent(final String eventName, String params) {
                final Map<String, String> map = new HashMap<String, String>();
                try {
                    // Values are read with optString, so numbers and booleans arrive as text, e.g.
                    // {"count":3} gives "count" mapped to "3". If params is not valid JSON, the
                    // constructor throws before any key is read, and the event still goes out with
                    // an empty map.
                    JSONObject object = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, object.optString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The map is complete before it is posted, so the listener on the UI thread sees
                // it unchanged.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(eventName, map);
                    }
                });
            }

            @JavascriptInterface
            public void closeDraw() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDrawClose();
                    }
                });
            }
        }, "WbDraw");
        ((ViewGroup) mRootView.findViewById(R.id.webViewContainer)).addView(mWebView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * 广告结果回传给页面：onAdResult(type, result, position)
     */
    public void returnAdResult(String type, int result, String position) {
        // Before openWebDraw has run there is no page to call, so the result is dropped.
        if (mWebView == null) {
            return;
        }
        // JSONObject.quote makes each string a quoted, escaped script literal; e.g. type "video",
        // result 1, position "draw" gives onAdResult("video",1,"draw").
        final String script = "onAdResult(" + JSONObject.quote(type) + "," + result + "," + JSONObject.quote(position) + ")";
        // evaluateJavascript must be called on the UI thread; runOnUiThread runs the script at
        // once when already there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, null);
            }
        });
    }

    public boolean hasNotchScreen(Activity activity) {
        // From Q the display reports its cutout directly. On P the cutout comes from the decor
        // view's insets, which are null until the view is attached, and that gives false. Below P
        // the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * Like setNotchViewVisibility, this acts only once openWebDraw has inflated the root view;
     * earlier calls are ignored.
     */
    public void setNotchViewColor(int color) {
        if (mRootView != null) {
            mRootView.findViewById(R.id.fl_Notch).setBackgroundColor(color);
        }
    }

    public void setNotchViewVisibility(boolean visible) {
        if (mRootView != null) {
            mRootView.findViewById(R.id.fl_Notch).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Receives the page's calls; every method except onIsAdReady is invoked on the UI thread.
     */
    public interface WebDrawListener {
        boolean onIsAdReady(String placementId);

        void onOpenAd(String placementId);

        void openMsgAd(String placementId, int left, int top, int width, int height);

        void closeAd(String placementId);

        void onDrawClose();

        void onEvent(String eventName, Map<String, String> map);
    }
}
