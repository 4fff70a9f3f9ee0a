package com.fenvirix.appunion.sdk.video;

/**
 * What IJKVideoView reports about an ad video.
 */
public interface VideoViewListener {
    void onVideoPrepared();

    void onVideoDownloaded(String path);

    void onVideoDownloadFail();

    void onVideoStartPlay();

    void onVideoFinish();

    void onVideoError(String errorMsg);
}
