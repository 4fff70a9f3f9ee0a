package com.fenvirix.appunion.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays an ad video with IjkMediaPlayer onto a TextureView. Playback starts when the view becomes
 * visible, and ends for good with stop().
 */
public class IJKVideoView extends FrameLayout {
    private String TAG = "IJKVideoView";
    private TextureView mTextureView;
    private IjkMediaPlayer mMediaPlayer;
    private Surface mSurface;
    private VideoViewListener mListener;
    /**
     * Set on completion; it blocks any restart for the "videoMsg" and "plaqueVideo" ad types.
     */
    private boolean isVideoFinished = false;
    /**
     * Cleared by stop(), so a completion arriving afterwards does not report onVideoFinish.
     */
    private boolean videoNotStop = true;
    /**
     * Set when the view turns VISIBLE and cleared on detach; it gates the start-play callback.
     */
    private boolean isVisible = false;
    private String adType;

    public IJKVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IJKVideoView(Context context) {
        this(context, null);
    }

    public IJKVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        Log.i(TAG, "init()");
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mTextureView = new TextureView(getContext());
        addView(mTextureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mTextureView.setSurfaceTextureListener(mTextureListener);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "Attached To Window ");
                // The timer cancels itself after its first run, so it acts as a one-shot check on a
                // background thread. adType is read there, so prepare() must have been called
                // before the view is attached.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // On API 22 and below, attaching starts playback for every ad type except
                        // "plaqueVideo" and "video".
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && !adType.equals("plaqueVideo")&&!adType.equals("video")) {
                            Log.i(TAG, "Attached To Window start video");
                            start();
                        }
                        timer.cancel();
                    }
                };
                timer.schedule(task, 0, 100);

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isVisible = false;
                Log.i(TAG, "addOnAttachStateChangeListener,Detached From Window ");
            }
        });
    }

    /**
     * Resets the player so it can be reused for a new URL. Preparation is asynchronous:
     * onVideoPrepared arrives later, and setup exceptions go to onVideoError.
     */
    public void prepare(final String videoUrl, VideoViewListener listener,String adType) {
        this.mListener = listener;
        this.adType = adType;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(videoUrl);
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    Log.i(TAG, "video prepared,duration:" + mMediaPlayer.getDuration());
                    mListener.onVideoPrepared();

                }
            });
            mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    mListener.onVideoError("setOnErrorListener,what=" + what + ",extra=" + extra);
                    Log.i(TAG, "what=" + what + ",extra=" + extra);
                    return false;
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            mListener.onVideoError(e.getMessage());
        }
    }

    /**
     * Returns 0 once stop() has released the player.
     */
    public long getDuration() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getDuration();
        return 0;
    }

    public long getCurrentProgress() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getCurrentPosition();
        return 0;
    }

    public void seekTo(long position) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(position);
    }

    public void reset(String videoUrl) {
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(videoUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void start() {
        // These ad types do not replay after they have completed.
        if ((adType.equals("videoMsg") || adType.equals("plaqueVideo")) && isVideoFinished) {
            return;
        }
        if (mMediaPlayer != null) {
            // The completion listener is set again on every start.
            mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.i(TAG, "Video completed");
                    if (videoNotStop)
                        mListener.onVideoFinish();
                    isVideoFinished = true;
                }
            });

            // Polls every 10 ms until the position passes 10 ms. It then posts onVideoStartPlay to
            // the UI thread, but only if the view is visible, and stops polling either way, or
            // once stop() has released the player.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (getCurrentProgress() > 10) {
                        IJKVideoView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isVisible || isShown()) {
                                    if (mListener != null) {
                                        mListener.onVideoStartPlay();
                                    }
                                    Log.i(TAG, "onVideoStartPlay");
                                }

                            }
                        });
                        timer.cancel();
                    } else if (mMediaPlayer == null) {
                        timer.cancel();
                    }
                }
            };
            timer.schedule(task, 0, 10);


            mMediaPlayer.start();
            Log.i(TAG, "start Video");
        }
    }

    /**
     * Terminal: the player is released and nulled, so later start, pause, seek and volume calls do
     * nothing. decodeFrame and the media size getters must not be used after this.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            videoNotStop = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (mTextureView != null) {
                mTextureView.setSurfaceTextureListener(null);
                mTextureView.destroyDrawingCache();
                mTextureView = null;
                mTextureListener = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            destroyDrawingCache();
        }
    }

    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        /**
         * This method is invoked when the {@link SurfaceTexture} associated with this
         * {@link TextureView} is available for rendering. The surface
         * is ready after this call; {@link TextureView#isAvailable()} will return true.
         *
         * @param surface The surface that is now available
         * @param width   The width of the surface
         * @param height  The height of the surface
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "onSurfaceTextureAvailable");
            // The surface is bound to the player when the texture becomes ready. After stop() the
            // surface is created but never attached.
            mSurface = new Surface(surface);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        }

        /**
         * This method is invoked when the {@link SurfaceTexture}'s buffers size
         * changed.
         *
         * @param surface The surface which size was changed
         * @param width   The new width of the surface
         * @param height  The new height of the surface
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "onSurfaceTextureSizeChanged");

        }

        /**
         * This method is invoked when the specified {@link SurfaceTexture} is about to be destroyed.
         * If returns true, no rendering should happen inside the surface texture after this method
         * is invoked. If returns false, the client needs to call {@link SurfaceTexture#release()}.
         * Most applications should return true.
         *
         * @param surface The surface about to be destroyed
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i(TAG, "onSurfaceTextureDestroyed");
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        /**
         * This method is invoked when the specified {@link SurfaceTexture} is updated through
         * {@link SurfaceTexture#updateTexImage()}.
         *
         * @param surface The surface just updated
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Valid only before stop(), while the player still exists.
     */
    public int getMediaWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public int getMediaHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public void setVolume(float left, float right) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE pauses playback, VISIBLE marks the view visible and starts it, and GONE
        // changes nothing.
        if (visibility == View.INVISIBLE) {
            Log.i(TAG, "onVisibilityChanged = INVISIBLE,pause video");
            pause();
        } else if (visibility == View.VISIBLE) {
            Log.i(TAG, "onVisibilityChanged = VISIBLE,start video");
            isVisible = true;
            start();
        } else if (visibility == View.GONE) {
            Log.i(TAG, "onVisibilityChanged = GONE");
        }
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
    }

    /**
     * Returns the frame currently on the texture; it must be called before stop().
     */
    public Bitmap decodeFrame() {
        return mTextureView.getBitmap();
    }
}
