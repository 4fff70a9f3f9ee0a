/*
 * Performs plain HTTP GETs. get is a blocking static call that other classes run from their own
 * worker threads. It reads the whole body into memory and turns any status but 200 into an
 * IOException. report2Server runs get on a new thread, decodes the body as UTF-8, and posts onFail
 * or onSuccess to the main looper through the singleton's handler.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the ads' show and click reports: a GET off the main thread, answered on the main thread.
 */
public class HttpServer {
    private static HttpServer mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private HttpServer() {
    }

    /**
     * Synchronized so two threads racing on first use can't create two instances.
     */
    public static synchronized HttpServer getInstance() {
        if (mInstance == null) {
            mInstance = new HttpServer();
        }
        return mInstance;
    }

    public void report2Server(Context context, final String url, final RequestResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                String body = null;
                // An empty url is reported to the listener on the main thread as a failure, like a
                // network error, and is not thrown.
                if (TextUtils.isEmpty(url)) {
                    error = "Report url is empty";
                } else {
                    try {
                        body = new String(get(url), "UTF-8");
                    } catch (IOException e) {
                        error = e.toString();
                    }
                }
                // Copied to final locals because error and body are reassigned, and the posted
                // Runnable can capture only effectively final values.
                final String errorMsg = error;
                final String data = body;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the request still goes out and its result is
                        // dropped.
                        if (listener == null) {
                            return;
                        }
                        if (errorMsg != null) {
                            listener.onFail(errorMsg);
                        } else {
                            listener.onSuccess(data);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The body of a GET (also for HttpUtil and PictureLoader); an IOException for a network error or a code other than 200.
     */
    public static byte[] get(String url) throws IOException {
        // openConnection doesn't send anything yet; getResponseCode below sends the request.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read are each limited to 15 seconds, so a stalled server ends in a
            // SocketTimeoutException, which is an IOException, and doesn't block the thread
            // forever.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            // A 404, for example, becomes IOException("Error code 404").
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Error code " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream; only n bytes of each chunk are copied because
                // the last read usually fills only part of the buffer.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            // Runs on success and on every throw, so the connection is released in both cases.
            conn.disconnect();
        }
    }

    public interface RequestResultListener {
        void onFail(String errorMsg);

        void onSuccess(String data);
    }
}
