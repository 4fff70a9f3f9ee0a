package com.norneVio.utils;

import android.graphics.Bitmap;

import com.fenvirix.appunion.sdk.PictureLoader;
import com.libVigame.VigameLoader;

/**
 * Loads a picture off the main thread and answers on the main thread, through PictureLoader.
 */
public class NormalLoadPictrue {

    /**
     * The loader is built on VigameLoader.mActivity as it is at this call. The listener receives
     * both outcomes, so it must not be null.
     */
    public void getPicture(String url, final PicLoadListener listener) {
        new PictureLoader(VigameLoader.mActivity).getPicture(url, new PictureLoader.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                listener.onLoaded(bitmap);
            }

            @Override
            public void onFail() {
                listener.onFail();
            }
        });
    }

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }
}
