/*
 * Restarts a download when its action arrives, passing the intent's data string, which holds the
 * download address, to DownLoader.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点击下载失败/已删除的通知后重新下载,下载地址在Intent的data中
 */
public class DownloadReceiver extends BroadcastReceiver {
    static final String Action_download_App_Again = "com.fenvirix.appunion.sdk.download_again";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (Action_download_App_Again.equals(intent.getAction())) {
            DownLoader.getInstance().downloadAppAgain(context, intent.getDataString());
        }
    }
}
