package com.libVigame.base;

import com.fenvirix.appunion.sdk.nativemsg.HttpServer;

/**
 * Blocking HTTP GET; call it off the main thread.
 */
public class HttpUtil {

    /**
     * The response body of the url, "" on any failure or a status other than 200.
     */
    public static String get(String url) {
        try {
            // The body is decoded as UTF-8 whatever charset the server declares. A null body also
            // throws here and so gives "".
            return new String(HttpServer.get(url), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
