// Stand-in for the Kuaishou ad SDK's KsAppDownloadListener (com.kwad.sdk.api.KsAppDownloadListener): how
// the SDK reports the download of an ad's app. Not the real SDK.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onDownloadFinished();

    void onInstalled();

    void onDownloadFailed();
}
