/*
 * Downloads video files and APKs by URL. It keeps one bean per URL in a static map, recording
 * type, state, progress, file path, notification id and listeners, so repeated requests for the
 * same URL reuse that record. downLod is the entry point: it branches on the bean's state to
 * attach the listener, report progress, reinstall, reopen the app or start a background thread.
 * Worker threads stream the response body to a timestamped file in an app-specific directory. They
 * then post state changes and listener callbacks back through a Handler bound to the thread that
 * created the singleton. APK downloads also drive one shared notification builder for progress,
 * install and retry actions, start the system installer through a FileProvider URI, and watch the
 * APK directory for deletions.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.draraLia.API.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DownLoader {
    private String TAG = "VigameNativeDownloader";
    /**
     * Count of APK downloads started in this process. While it is still 0, the APK directory is
     * wiped and a watcher is started. Each download takes the incremented value as its
     * notification id, so ids run 1, 2, 3 and so on.
     */
    private static int apkTime;
    /**
     * Count of video downloads started in this process. Only the first one, seen while the value
     * is 0, clears the video directory, so later downloads in the same process leave earlier files
     * in place.
     */
    private static int videoTime;
    /**
     * Static map from download URL to its bean. Only downLod adds entries and nothing here removes
     * them. The map is handed to AppInstallReceiver as well.
     */
    private static HashMap<String, DownloaderBean> mBeanMap;
    /**
     * Set only inside initNotification's posted runnable, so it stays null until the first APK
     * download reaches the handler thread. Code that uses it outside the notification runnables
     * checks for null first.
     */
    private NotificationManager mNotificationManager;
    /**
     * One builder shared by every APK download. Each initNotification call replaces it, so later
     * progress and update calls edit whichever builder was created last.
     */
    private Notification.Builder mBuilder;
    /**
     * Guards notifyUpdate so the retry broadcast receiver is registered with a context only once
     * per instance.
     */
    private boolean mAlreadyRegisterNotificationReceiver = false;
    /**
     * Type codes stored on each bean; in downLod any type other than TYPE_Video takes the APK
     * path.
     */
    public static final int TYPE_Apk = 1;
    public static final int TYPE_Video = 0;
    // 当前下载状态:下载失败
    private static final int STATE_Download_Fail = -1;
    // 当前下载状态:正在下载
    private static final int STATE_Downloading = 1;
    // 当前下载状态:已经下载成功
    private static final int STATE_Download_Finish = 2;
    // 当前下载状态:App已经安装
    private static final int STATE_App_Installed = 3;

    private static DownLoader mDownLoader = null;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance. That thread must have a Looper, and every callback, state change and
     * notification posted below runs on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Replaces the static map; this happens only once because the constructor is called solely
     * from getInstance.
     */
    private DownLoader() {
        mBeanMap = new HashMap<String, DownloaderBean>();
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls still build a single
     * instance.
     */
    public static DownLoader getInstance() {
        synchronized (DownLoader.class) {
            if (mDownLoader == null) {
                mDownLoader = new DownLoader();
            }
        }
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        return mDownLoader;
    }

    /**
     * Watches the APK directory created by the first APK download and reacts when an APK file in
     * it is deleted.
     */
    private class MyFileObserve extends FileObserver {
        private Context mContext;

        public MyFileObserve(String path) {
            super(path);
        }

        /**
         * Must be set before startWatching; without a context the delete handling below stops
         * after logging.
         */
        public void setContext(Context context) {
            mContext = context;
        }

        /**
         * Runs on the FileObserver's own thread. The path it receives is the name relative to the
         * watched directory, which is why getAPkDeletedBean compares it with the bean file's name
         * rather than its full path. Only beans already marked installed are considered.
         */
        @Override
        public void onEvent(int event, String path) {
            Log.i(TAG, "xxxxxx0,event:" + event);
            if (event == FileObserver.DELETE || event == FileObserver.DELETE_SELF) {
                Log.i(TAG, "xxxxxx1");
                if (path.endsWith("apk")) {
                    DownloaderBean bean = getAPkDeletedBean(path);
                    Log.i(TAG, "xxxxxx1.0");
                    if (bean != null && bean.getDownloadState() == STATE_App_Installed) {
                        Log.i(TAG, "xxxxxx1.1");
                        if (mContext != null) {
                            PackageManager pm = mContext.getPackageManager();
                            Log.i(TAG, "xxxxxx1.2");
                            // 获得安装包名的启动意图
                            Intent intent = pm.getLaunchIntentForPackage(bean.getPkgName());
                            // A null launch intent means the package can no longer be launched.
                            // With its APK also deleted, the bean is reset to failed and the
                            // notification invites a fresh download.
                            if (intent == null) {
                                Log.i(TAG, "xxxxxx1.3");
                                bean.setDownloadState(STATE_Download_Fail);
                                notifyUpdate(mContext, bean, bean.getAppName() + "已经被删除，请重新下载", "");
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "xxxxxx2");
                }
            }

        }
    }

    /**
     * Callbacks for one download. onDownloadSuccess passes the listener back to itself, so a
     * listener can hand itself to removeListener.
     */
    public interface DownListener {
        // 下载成功
        void onDownloadSuccess(String path, DownListener downloadListener);

        // 进度
        void onDownloading(int progress);

        // 下载失败
        void onDownloadFail(String msg);
    }

    //进度监听事件
    public interface ProgressListener {
        // 进度
        void onProgress(int progress);
    }

    /**
     * Listener type for APK downloads. The installed and uninstalled paths cast every listener in
     * a bean's list to this type, so APK callers register this subtype.
     */
    public interface APKDownListener extends DownListener {
        // APK已经安装
        void installed(String pkgName);

        // APK已经被卸载
        void uninstalled(String pkgName);
    }

    /**
     * Marks the bean installed and gives each listener the package name. If the bean carries an id
     * assigned by downloadApk (not -1000) and a notification manager exists, the notification
     * becomes an open prompt. notifyUpdate sees the installed state and builds a launch intent for
     * the tap.
     */
    public void setAPKInstalled(Context context, DownloaderBean bean) {
        bean.setDownloadState(STATE_App_Installed);
        for (DownListener downloadListener : bean.getList()) {
            if (downloadListener != null) {
                ((APKDownListener) downloadListener).installed(bean.getPkgName());
            }
        }
        if (bean.getNotificationId() != -1000 && mNotificationManager != null) {
            notifyUpdate(context, bean, bean.getAppName() + "安装完成，点击打开", "");
        }
    }

    /**
     * Moves the bean back to finished rather than failed, so a later downLod reuses the saved file
     * if it still exists. The notification text depends on that file: it offers a reinstall if the
     * file is present and a new download if it is not.
     */
    public void setAPKUninstalled(Context context, DownloaderBean bean) {
        bean.setDownloadState(STATE_Download_Finish);
        for (DownListener downloadListener : bean.getList()) {
            if (downloadListener != null) {
                ((APKDownListener) downloadListener).uninstalled(bean.getPkgName());
            }
        }
        if (bean.getNotificationId() != -1000 && mNotificationManager != null) {
            // 判断安装包是否被删除
            File file = new File(bean.getPath());
            if (!file.exists()) {
                notifyUpdate(context, bean, bean.getAppName() + "已经卸载，点击重新下载", "");
            } else {
                notifyUpdate(context, bean, bean.getAppName() + "已经卸载，点击重新安装", "");
            }
        }
    }

    /**
     * Looks up the bean by URL, cancels its old notification and reruns downLod without a new
     * listener, so the listeners already on the bean receive the results. An empty or unknown URL
     * is ignored.
     */
    public void downloadAppAgain(Context context, String downUrl) {
        if (!TextUtils.isEmpty(downUrl)) {
            DownloaderBean bean = getUrlBean(downUrl);
            if (bean != null) {
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(bean.getNotificationId());
                }
                downLod(context, bean.getDownloadUrl(), bean.getType(), null);
            }
        }
    }

    /**
     * Entry point for both types. For a known URL, the bean's state decides the action: failed
     * restarts the download, downloading only attaches the listener, finished reuses the file or
     * downloads again, and installed opens the app. The type argument matters only for a new URL;
     * existing beans keep their stored type. A listener added here stays on the bean until
     * removeListener is called.
     */
    public void downLod(final Context context, final String urlStr, int type, DownListener downloadListener) {
        DownloaderBean bean = mBeanMap.get(urlStr);
        if (bean != null) {
            int downloadState = bean.getDownloadState();
            switch (downloadState) {
                // A failed APK download's old notification is cancelled first, because downloadApk
                // posts a new one under a fresh id.
                case STATE_Download_Fail: {
                    if (downloadListener != null) {
                        bean.getList().add(downloadListener);
                    }
                    if (bean.getType() == TYPE_Video) {
                        downloadVideo(context, bean);
                    } else {
                        if (mNotificationManager != null) {
                            mNotificationManager.cancel(bean.getNotificationId());
                        }
                        downloadApk(context, bean);
                    }
                    break;
                }
                // No second thread starts; the running download already reports to every listener
                // in the list, including the one just added.
                case STATE_Downloading: {
                    if (downloadListener != null) {
                        bean.getList().add(downloadListener);
                        // 立即回调当前进度
                        downloadListener.onDownloading(bean.getProgress());
                    }
                    break;
                }
                case STATE_Download_Finish: {
                    if (downloadListener != null) {
                        bean.getList().add(downloadListener);
                    }
                    // 先判断下本地文件是否存在,文件存在，直接回调成功，不走下载流程
                    String path = bean.getPath();
                    // The saved file is reused only if it still exists. An empty path or a deleted
                    // file falls through to a new download below.
                    if (!TextUtils.isEmpty(path)) {
                        File f = new File(path);
                        if (f.exists()) {
                            // Only the newly supplied listener hears of success here; listeners
                            // already on the bean are not called again.
                            if (downloadListener != null) {
                                downloadListener.onDownloadSuccess(path, downloadListener);
                            }
                            // For an APK, the system installer is shown again and the notification
                            // becomes an install prompt.
                            if (bean.getType() == TYPE_Apk) {
                                installAPK(context, bean, f);
                                //弹出一条消息
                                notifyUpdate(context, bean, bean.getAppName() + "点击安装", "");
                            }
                            return;
                        }
                    }
                    // 安装包已经被删除，需要重新下载
                    if (bean.getType() == TYPE_Video) {
                        downloadVideo(context, bean);
                    } else {
                        if (mNotificationManager != null) {
                            mNotificationManager.cancel(bean.getNotificationId());
                        }
                        downloadApk(context, bean);
                    }
                    break;
                }
                // The listener hears installed at once, then openApp launches the package or, if
                // it has no launch intent, treats it as uninstalled.
                case STATE_App_Installed: {
                    if (downloadListener != null) {
                        bean.getList().add(downloadListener);
                        ((APKDownListener) downloadListener).installed(bean.getPkgName());
                    }
                    openApp(context, bean);
                    break;
                }
            }
        } else {
            // A new bean starts in the failed state; the download thread switches it to
            // downloading. The map entry makes later calls with the same URL reuse this bean.
            DownloaderBean newBean = new DownloaderBean();
            newBean.setType(type);
            newBean.setDownloadState(STATE_Download_Fail);
            if (downloadListener != null) {
                newBean.getList().add(downloadListener);
            }
            newBean.setDownloadUrl(urlStr);
            mBeanMap.put(urlStr, newBean);
            if (type == TYPE_Video) {
                downloadVideo(context, newBean);
            } else {
                downloadApk(context, newBean);
                Log.i(TAG, "url：" + urlStr);
            }
        }
    }

    /**
     * Streams the URL to a new mp4 file on a background thread and reports the outcome to the
     * bean's listeners on the handler thread. No percentage is reported for videos; listeners only
     * receive success or failure.
     */
    private void downloadVideo(final Context context, final DownloaderBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File videoDir;
                // Prefers the app's external movies directory. getExternalFilesDir returns null
                // when external storage is unavailable, and the download cache directory is used
                // instead.
                if (context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) != null) {
                    videoDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath(), "videoDir");
                } else {
                    videoDir = new File(Environment.getDownloadCacheDirectory().getAbsolutePath(), "videoDir");
                }
                // Only the first video download in the process clears this directory; later ones
                // add files beside the earlier ones.
                if (videoTime == 0) {
                    if (videoDir.exists()) {
                        deleteFile(videoDir);
                        videoDir.mkdirs();
                    } else {
                        videoDir.mkdirs();
                    }
                }
                videoTime++;
                // 下载文件的格式名
                File videoFile = new File(videoDir.getAbsolutePath(), "video" + System.currentTimeMillis() + ".mp4");
                // The millisecond timestamp in the file name keeps each download's file distinct.
                // The path is recorded before any bytes arrive, so a failed download still leaves
                // its path on the bean.
                bean.setDownloadState(STATE_Downloading);
                bean.setPath(videoFile.getAbsolutePath());
                InputStream bis = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    // 创建连接
                    URL url = new URL(bean.getDownloadUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A connection attempt gives up after 30 seconds, and a stalled read after 15
                    // minutes (15 * 60 * 1000 ms).
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(15 * 60 * 1000);
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.setAllowUserInteraction(true);
                    final int resultCode = conn.getResponseCode();
                    // Only a 200 response is written to disk. Any other code, redirects included,
                    // is reported to listeners as a failure carrying that code.
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        bis = new BufferedInputStream(is);
                        fos = new FileOutputStream(videoFile);
                        // 创建缓冲区，每次缓冲8k
                        byte[] buffer = new byte[8192];
                        int data;
                        // Copies in 8192-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((data = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, data);
                        }
                        // 清理缓存
                        fos.flush();
                        fos.close();
                        bis.close();
                        is.close();
                        // Success is posted to the handler thread. The loop iterates over a copy
                        // of the list, so a listener that removes itself in its callback does not
                        // disturb the iteration.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bean.setDownloadState(STATE_Download_Finish);
                                List<DownListener> list = bean.getList();
                                if (list != null) {
                                    for (DownListener downListener : new ArrayList<DownListener>(list)) {
                                        if (downListener != null) {
                                            downListener.onDownloadSuccess(videoFile.getAbsolutePath(), downListener);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // For a non-200 response, the state becomes failed on the handler thread,
                        // so a later downLod for this URL restarts the download.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bean.setDownloadState(STATE_Download_Fail);
                                List<DownListener> list = bean.getList();
                                if (list != null) {
                                    for (DownListener downListener : list) {
                                        if (downListener != null) {
                                            downListener.onDownloadFail("视频下载失败," + "ResponseCode=" + resultCode);
                                        }
                                    }
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bean.setDownloadState(STATE_Download_Fail);
                            List<DownListener> list = bean.getList();
                            if (list != null) {
                                for (DownListener downListener : list) {
                                    downListener.onDownloadFail("视频下载异常" + e.getMessage());
                                }
                            }
                        }
                    });
                } finally {
                    // Closes whatever streams were opened, which covers the exception path where
                    // the close calls above were never reached.
                    try {
                        if (fos != null) {
                            // 清理缓存
                            fos.flush();
                            fos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Forces a video bean back to failed so the next downLod downloads it again. The URL must
     * already be in the map.
     */
    public void setVideoDownloadFailed(String downloadUrl) {
        DownloaderBean bean = mBeanMap.get(downloadUrl);
        bean.setDownloadState(STATE_Download_Fail);
    }

    /**
     * Runs the APK download on a background thread. It prepares the directory and file, shows a
     * start toast, assigns a notification id and posts the first notification. It then streams the
     * body with percentage updates, and on success posts the finished state, the installer launch
     * and the listener callbacks. An empty URL fails at once on the caller's thread.
     */
    private void downloadApk(final Context context, final DownloaderBean b) {
        if (!TextUtils.isEmpty(b.getDownloadUrl())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    File apkDir;
                    if (context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) != null) {
                        apkDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "apk");
                    } else {
                        apkDir = new File(Environment.getDownloadCacheDirectory().getAbsolutePath(), "apk");
                    }
                    // The first APK download in the process clears the directory and starts the
                    // deletion watcher, so only one watcher is created.
                    if (apkTime == 0) {
                        if (apkDir.exists()) {
                            deleteFile(apkDir);
                            apkDir.mkdirs();
                        } else {
                            apkDir.mkdirs();
                        }
                        MyFileObserve fileObserve = new MyFileObserve(apkDir.getAbsolutePath());
                        fileObserve.setContext(context);
                        fileObserve.startWatching();
                    }
                    // 下载文件的格式名
                    File apkFile = new File(apkDir.getAbsolutePath(), "app" + System.currentTimeMillis() + ".apk");
                    b.setDownloadState(STATE_Downloading);
                    b.setPath(apkFile.getAbsolutePath());
                    toastMessage(context, context.getResources().getString(R.string.vigame_downloadstart));
                    // The id is taken after the increment, so the first download gets 1. It stays
                    // on the bean for later notify and cancel calls.
                    apkTime++;
                    b.setNotificationId(apkTime);
                    // Posted before any progress post below, so the builder and manager exist when
                    // notifyProgress runs on the same handler thread.
                    initNotification(context, b);
                    try {
                        URL url = new URL(b.getDownloadUrl());
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(15 * 60 * 1000);
                        conn.setDoInput(true);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Charset", "utf-8");
                        conn.setAllowUserInteraction(true);
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        int resultCode = conn.getResponseCode();
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            // getContentLength returns -1 when the server sends no length; the
                            // total checks below handle that case.
                            long total = conn.getContentLength();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            // 创建缓冲区，每次缓冲8k
                            byte[] buffer = new byte[8192];
                            int data;
                            // up is the byte count that triggers the next update, and oup is the
                            // step of 1% of the total. With a total of 1,000,000, both start at
                            // 10,000. The first 8192-byte read stays below; the second brings
                            // overall to 16,384, so up moves to 20,000 and progress becomes 16,384
                            // * 100 / 1,000,000 = 1. With a total below 100 the step is 0, so
                            // every read reports.
                            long up = total / 100;
                            final long oup = (total / 100);
                            long overall = 0;
                            notifyDownloading(b.getDownloadUrl(), 0);
                            while ((data = bis.read(buffer)) != -1) {
                                fos.write(buffer, 0, data);
                                int abs = Math.abs(data);
                                overall += abs;
                                // 每下载1%更新一次进度(无文件长度时下载完再更新)
                                if (total > 0 && overall >= up) {
                                    up += oup;
                                    int percentValue = (int) ((overall * 100) / total);
                                    b.setProgress(percentValue);
                                    notifyProgress(context, b, apkFile);
                                    notifyDownloading(b.getDownloadUrl(), percentValue);
                                }
                            }
                            // With no known length, the loop reported nothing, so 100 is set once
                            // the stream ends. notifyProgress needs 100 to read the package
                            // details and switch the notification to install.
                            if (total <= 0) {
                                b.setProgress(100);
                                notifyProgress(context, b, apkFile);
                                notifyDownloading(b.getDownloadUrl(), 100);
                            }
                            // 清理缓存
                            fos.flush();
                            bis.close();
                            is.close();
                            fos.close();
                            // On the handler thread, the bean is marked finished and the installer
                            // is started before listeners hear of success.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    b.setDownloadState(STATE_Download_Finish);
                                    installAPK(context, b, apkFile);
                                    List<DownListener> list = b.getList();
                                    if (list != null) {
                                        for (DownListener downListener : list) {
                                            downListener.onDownloadSuccess(apkFile.getAbsolutePath(), downListener);
                                        }
                                    }
                                }
                            });
                        } else {
                            // A non-200 response marks the bean failed and turns the notification
                            // into a retry prompt whose tap requests this URL again.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    b.setDownloadState(STATE_Download_Fail);
                                    notifyUpdate(context, b, "App下载失败，点击重新下载", "");
                                    List<DownListener> list = b.getList();
                                    if (list != null) {
                                        for (DownListener downListener : list) {
                                            downListener.onDownloadFail("ApK下载失败," + "connect errorCode=" + resultCode);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "download apk error=" + e.getMessage());
                        // On this path the state and notification are set from the worker thread,
                        // while listener callbacks are still posted to the handler.
                        b.setDownloadState(STATE_Download_Fail);
                        notifyUpdate(context, b, "App下载失败，点击重新下载", "");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<DownListener> list = b.getList();
                                if (list != null) {
                                    for (DownListener downListener : list) {
                                        downListener.onDownloadFail("ApK下载失败");
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            // With an empty URL no thread starts; the state change, toast and failure callbacks
            // all happen on the caller's thread.
            b.setDownloadState(STATE_Download_Fail);
            toastMessage(context, context.getResources().getString(R.string.vigame_downloadstart));
            List<DownListener> list = b.getList();
            if (list != null) {
                for (DownListener downListener : list) {
                    downListener.onDownloadFail("下载地址错误");
                }
            }
        }
    }

    /**
     * Removes a listener so later callbacks skip it; an unknown URL is ignored.
     */
    public void removeListener(String url, DownListener dl) {
        DownloaderBean bean = mBeanMap.get(url);
        if (bean != null) {
            List<DownListener> allList = bean.getList();
            allList.remove(dl);
        }
    }

    /**
     * Polls the bean's progress every 200 ms on a Timer thread and delivers each value to the
     * listener on the handler thread. The timer stops once progress reaches 100 or the state is
     * failed. Progress is written only by downloadApk, so this follows APK downloads, and nothing
     * is scheduled if the URL has no bean yet.
     */
    public void setDownloadProgressListener(final String url, final ProgressListener listener) {
        DownloaderBean bean = getUrlBean(url);
        if (bean != null) {
            final Timer timer = new Timer();
            // 每200毫秒回调一次进度，进度到100或下载失败时停止
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(getUrlBean(url).getProgress());
                            }
                        }
                    });
                    // Checked on the Timer thread after the post, so the final value of 100 is
                    // still delivered before cancellation.
                    if (getUrlBean(url).getProgress() == 100 || getUrlBean(url).getDownloadState() == STATE_Download_Fail) {
                        timer.cancel();
                    }
                }
            }, 0, 200);

        } else {
            Log.i(TAG, "APK Download not start");
        }
    }

    /**
     * Posts the percentage to every listener of the URL's bean, which is looked up again on the
     * handler thread.
     */
    private void notifyDownloading(final String downUrl, final int percentValue) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getUrlBean(downUrl) != null) {
                    List<DownListener> list = getUrlBean(downUrl).getList();
                    if (list != null) {
                        for (DownListener downListener : list) {
                            if (downListener != null) {
                                downListener.onDownloading(percentValue);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets progress to 0 at once. Then, on the handler thread, it creates the notification
     * manager, a channel on Android 8.0 and later, and a new shared builder showing 0% with an
     * ongoing progress bar under the bean's notification id.
     */
    private void initNotification(final Context context, final DownloaderBean bean) {
        bean.setProgress(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 创建通知
                String channelId = "" + System.currentTimeMillis() / 1000;
                // The channel id is the current epoch second, so downloads started in different
                // seconds each create their own silent channel.
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
                    notificationChannel.setSound(null, null);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    mBuilder = new Notification.Builder(context, channelId).setTicker("App下载");
                } else {
                    mBuilder = new Notification.Builder(context).setPriority(Notification.PRIORITY_MAX);
                }
                mBuilder.setWhen(System.currentTimeMillis())
                        .setContentTitle(context.getResources().getString(R.string.vigame_downloading_app))
                        .setContentText(context.getResources().getString(R.string.vigame_download_prgress) + 0 + "%")
                        .setOngoing(true)
                        .setProgress(100, 0, false) // 设置进度条
                        .setAutoCancel(false);
                // 设置通知的小图标
                Bitmap appIcon = getAppIconBitmap(context);
                // On Android 6.0 and later, a bitmap icon built from the host app's icon is used
                // when that icon is a BitmapDrawable; otherwise the bundled resource is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appIcon != null) {
                    Icon icon = Icon.createWithBitmap(appIcon);
                    mBuilder.setSmallIcon(icon);
                } else {
                    mBuilder.setSmallIcon(R.drawable.app_icon);
                }
                mNotificationManager.notify(bean.getNotificationId(), mBuilder.build());
            }
        });
    }

    /**
     * Updates the shared builder's bar and percentage text. At 100, it also reads the downloaded
     * archive to learn its label and package name. It saves both on the bean for later install,
     * open and delete handling, and makes a tap on the notification open the installer.
     */
    private void notifyProgress(final Context context, final DownloaderBean bean, final File apkFile) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBuilder.setProgress(100, bean.getProgress(), false);
                mBuilder.setContentText(context.getResources().getString(R.string.vigame_download_prgress) + bean.getProgress() + "%");
                if (bean.getProgress() == 100) {
                    // 获取包管理器
                    String appName = "";
                    String packageName = "";
                    PackageManager packageManager = context.getPackageManager();
                    // 获取Apk的信息，PackageInfo
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        // Pointing both source paths at the archive lets getApplicationLabel and
                        // loadIcon read resources from the uninstalled file.
                        applicationInfo.sourceDir = apkFile.getAbsolutePath();
                        applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
                        appName = packageManager.getApplicationLabel(applicationInfo).toString();
                        packageName = applicationInfo.packageName;
                        bean.setAppName(appName);
                        bean.setPkgName(packageName);
                        Drawable apkIcon = applicationInfo.loadIcon(packageManager);
                        BitmapDrawable bd = apkIcon instanceof BitmapDrawable ? (BitmapDrawable) apkIcon : null;
                        // 设置通知的小图标
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (bd != null) {
                                Bitmap bm = bd.getBitmap();
                                Icon icon = Icon.createWithBitmap(bm);
                                mBuilder.setSmallIcon(icon);
                            }
                        }
                    }
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From Android 7.0, a file URI cannot be handed to another app. A content URI
                    // from the FileProvider with this package's authority is used instead, and
                    // read access is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String authority = context.getPackageName() + ".videofileProvider";
                        Uri apkUri = FileProvider.getUriForFile(context, authority, apkFile);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentTitle(appName + context.getResources().getString(R.string.vigame_download_finished));
                    mBuilder.setContentIntent(pendingIntent);
                }
                mNotificationManager.notify(bean.getNotificationId(), mBuilder.build());
            }
        });
    }

    /**
     * Rewrites the shared notification with the given title and text and decides what a tap does.
     * For an installed bean, the tap launches the package. Otherwise it sends a broadcast to
     * DownloadReceiver carrying the download URL as data. Exceptions are caught and printed, so a
     * failure here never reaches the caller.
     */
    private void notifyUpdate(final Context context, final DownloaderBean b, final String title, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mBuilder.setProgress(100, b.getProgress(), false);
                    Intent intent = new Intent();
                    PackageManager pm = context.getPackageManager();
                    PendingIntent refreshIntent;
                    if (b.getDownloadState() == STATE_App_Installed) {
                        // 获得安装包名的启动意图
                        intent = pm.getLaunchIntentForPackage(b.getPkgName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        refreshIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        // 通知栏点击后立即再次下载
                        if (!mAlreadyRegisterNotificationReceiver) {
                            // Registered on the given context once per instance, before any retry
                            // intent is built.
                            DownloadReceiver downloadReceiver = new DownloadReceiver();
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(DownloadReceiver.Action_download_App_Again);
                            context.registerReceiver(downloadReceiver, intentFilter);
                            mAlreadyRegisterNotificationReceiver = true;
                        }
                        Intent downloadAgain = new Intent(context, DownloadReceiver.class);
                        downloadAgain.setAction(DownloadReceiver.Action_download_App_Again);
                        Uri uri = Uri.parse(b.getDownloadUrl());
                        downloadAgain.setData(uri);
                        refreshIntent = PendingIntent.getBroadcast(context, 100, downloadAgain, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Except in the finished state, the notification dismisses itself when
                        // tapped.
                        if (b.getDownloadState() != STATE_Download_Finish) {
                            // 点击后自动取消通知
                            mBuilder.setAutoCancel(true);
                        }
                    }
                    mBuilder.setContentText(content);
                    mBuilder.setContentTitle(title);
                    mBuilder.setContentIntent(refreshIntent);
                    mNotificationManager.notify(b.getNotificationId(), mBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * If the file is gone, the bean falls back to failed and the notification offers a new
     * download. Otherwise an installer intent is built like the one in notifyProgress.
     * AppInstallReceiver is registered with the bean map before the installer activity starts.
     */
    private void installAPK(Context context, DownloaderBean bean, File file) {
        if (!file.exists()) {
            bean.setDownloadState(STATE_Download_Fail);
            notifyUpdate(context, bean, bean.getAppName() + "安装包已经被删除,点击重新下载", "");
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".videofileProvider", file);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        AppInstallReceiver.registerReceiver(context, mBeanMap);
        context.startActivity(installIntent);
    }

    /**
     * Launches the bean's package unless its name is empty or equals this app's own package. A
     * missing launch intent means the package cannot be launched, so the bean goes back to
     * finished through setAPKUninstalled.
     */
    private void openApp(Context context, DownloaderBean bean) {
        PackageManager pm = context.getPackageManager();
        if (!TextUtils.isEmpty(bean.getPkgName()) && !bean.getPkgName().equals(context.getPackageName())) {
            // 获得安装包名的启动意图
            Intent intent = pm.getLaunchIntentForPackage(bean.getPkgName());
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                setAPKUninstalled(context, bean);
            }
        }
    }

    /**
     * Posted so the toast is shown on the handler thread even when called from a download thread.
     */
    private void toastMessage(final Context context, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Walks the tree depth-first, deleting each file. A directory itself is passed to delete only
     * when listFiles returns null or no entries for it. Any exception is printed and swallowed.
     */
    private void deleteFile(File folder) {
        try {
            if (folder.exists()) {
                if (folder.isFile()) {
                    folder.delete();
                } else if (folder.isDirectory()) {
                    File[] files = folder.listFiles();
                    if (files == null || files.length == 0) {
                        folder.delete();
                    } else {
                        for (File f : files) {
                            deleteFile(f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the host app's icon as a bitmap, or null when the icon is not a BitmapDrawable, as
     * with an adaptive icon.
     */
    private Bitmap getAppIconBitmap(Context context) {
        ApplicationInfo info = null;
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable appIcon = pm.getApplicationIcon(info);
        return appIcon instanceof BitmapDrawable ? ((BitmapDrawable) appIcon).getBitmap() : null;
    }

    /**
     * Scans the map comparing each bean's stored URL. downLod stores every bean under that same
     * URL, so this finds the same bean a map get would. Returns null when nothing matches.
     */
    private DownloaderBean getUrlBean(String url) {
        Set<String> keySet = mBeanMap.keySet();
        for (String key : keySet) {
            DownloaderBean bean = mBeanMap.get(key);
            if (bean.getDownloadUrl().equals(url)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Matches a FileObserver name, which is a bare file name, against the name part of each bean's
     * saved path. Beans without a path are skipped, and null is returned when no bean owns the
     * file.
     */
    private DownloaderBean getAPkDeletedBean(String path) {
        Set<String> keySet = mBeanMap.keySet();
        for (String key : keySet) {
            DownloaderBean bean = mBeanMap.get(key);
            if (bean.getPath() != null && new File(bean.getPath()).getName().equals(path)) {
                return bean;
            }
        }
        return null;
    }
}
