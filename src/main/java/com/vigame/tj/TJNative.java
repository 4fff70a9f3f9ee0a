/*
 * Builds a GET URL from the event name and each map entry, each part percent-encoded as UTF-8, and
 * sends it on a fresh thread; the one-argument form passes a null map, which adds no parameters.
 */
package com.vigame.tj;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvirix.appunion.sdk.VigameUtils;
import com.libVigame.VigameLoader;
import com.libVigame.base.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Statistics: each event goes to the SDK's server (meta-data com.vigame.sdk.server) as
 * GET /tj?event=name&key=value..., off the main thread. Nothing is sent when no server is set.
 */
public class TJNative {

    public static void event(String name) {
        event(name, null);
    }

    public static void event(String name, HashMap<String, String> map) {
        Activity activity = VigameLoader.mActivity;
        // With no current activity the server cannot be read, so the event is dropped, the same as
        // when no server is set.
        String server = activity == null ? null : VigameUtils.getMetaData(activity, "com.vigame.sdk.server");
        if (TextUtils.isEmpty(server)) {
            return;
        }
        final StringBuilder url = new StringBuilder(server).append("/tj?event=").append(encode(name));
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Parameters follow the HashMap's iteration order, which is not the order they
                // were put in.
                url.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        new Thread() {
            public void run() {
                HttpUtil.get(url.toString());
            }
        }.start();
    }

    private static String encode(String s) {
        try {
            // A null key or value is sent as an empty string, and URLEncoder turns spaces into
            // '+'.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
