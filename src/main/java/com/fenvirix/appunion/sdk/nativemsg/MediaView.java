package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.widget.FrameLayout;

import com.fenvirix.appunion.sdk.video.IJKVideoView;
import com.fenvirix.appunion.sdk.video.VideoViewListener;

/**
 * The video of an ad: a FrameLayout whose first child is the IJKVideoView that plays it.
 */
public class MediaView extends FrameLayout {
    private IJKVideoView mVideoView;

    public MediaView(Context context) {
        super(context);
        mVideoView = new IJKVideoView(context);
        // The video view fills the frame and is always child 0.
        addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void prepare(String path, VideoViewListener listener, String renderType) {
        mVideoView.prepare(path, listener, renderType);
    }

    /**
     * Plays the video again from the start.
     */
    public void startVideo() {
        if (mVideoView != null) {
            // Seeks first so that a finished video plays again from the start.
            mVideoView.seekTo(0);
            mVideoView.start();
        }
    }

    public void setVoiceOpen(boolean open) {
        // Does nothing after destroy.
        if (mVideoView != null) {
            // 1 is full volume; 0 mutes both channels.
            mVideoView.setVolume(open ? 1 : 0, open ? 1 : 0);
        }
    }

    /**
     * Stops the video for good and takes it away.
     */
    public void destroy() {
        if (mVideoView != null) {
            mVideoView.stop();
            removeView(mVideoView);
            // Nulled so that a second destroy, and any later startVideo or setVoiceOpen, does
            // nothing.
            mVideoView = null;
        }
    }
}
