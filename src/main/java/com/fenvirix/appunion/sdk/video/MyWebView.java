package com.fenvirix.appunion.sdk.video;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that an ad's web page opens in.
 */
public class MyWebView extends WebView {
    /**
     * Only the Context constructor exists, so this view cannot be inflated from XML.
     */
    public MyWebView(Context context) {
        super(context);
    }
}
