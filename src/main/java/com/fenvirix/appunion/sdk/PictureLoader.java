/*
 * Fetches an image URL through HttpServer.get on a new worker thread, decodes the bytes into a
 * Bitmap, and posts the outcome to the main looper, so PicLoadListener callbacks run on the UI
 * thread. Each failure reaches the listener as onFail: an empty URL, a network error or bytes that
 * can't be decoded.
 */
package com.fenvirix.appunion.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirix.appunion.sdk.nativemsg.HttpServer;

/**
 * Downloads and decodes a picture off the main thread and answers on the main thread.
 */
public class PictureLoader {
    private static final String TAG = "VigameNativeAd";
    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PictureLoader(Context context) {
    }

    public void getPicture(final String url, final PicLoadListener listener) {
        // Starts one new thread per call, with no pool and no way to cancel it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap covers every failure in load, including BitmapFactory
                        // returning null for bytes it can't decode.
                        if (bitmap != null) {
                            listener.onLoaded(bitmap);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread and returns null instead of throwing, so the caller has a single
     * failure signal.
     */
    private static Bitmap load(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            byte[] data = HttpServer.get(url);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            Log.i(TAG, "picture load failed: " + e);
            return null;
        }
    }

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }
}
