/*
 * Robolectric tests for DownLoader and NativeAd's download path against SdkServer. An Events
 * recorder listens, installs and removals are faked in ShadowPackageManager and announced by
 * sending the package broadcasts by hand, and notification titles and the server's request log
 * show what happened. Each test first resets the static fields of DownLoader and
 * AppInstallReceiver, which would otherwise carry the downloader, its time fields and the receiver
 * into the next test. The cases cover a full download, install and uninstall cycle, two requests
 * joining one download, retries after a failure or a file deletion, and video ads whose player
 * fails.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;
import testsupport.TestSettings;

@RunWith(RobolectricTestRunner.class)
public class DownLoaderTest {
    private static final String PKG = "com.example.dlapp";
    private Application app;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        server = TestSettings.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what the SDK reports, one line per event. */
    static class Events implements DownLoader.APKDownListener, NativeAd.NativeAdDownloadListener {
        final List<String> list = new ArrayList<>();
        /**
         * Set by each success; a later success overwrites it, so it holds the latest downloaded
         * file.
         */
        String path;

        public void onDownloadSuccess(String path, DownLoader.DownListener l) { this.path = path; list.add("success"); }
        public void onDownloading(int progress) { list.add("progress " + progress); }
        public void onDownloadFail(String msg) { list.add("fail " + msg); }
        public void installed(String pkgName) { list.add("installed " + pkgName); }
        public void uninstalled(String pkgName) { list.add("uninstalled " + pkgName); }
        public void onDownloadStart() { list.add("start"); }
        public void onDownloadFinish() { list.add("finish"); }
        public void onDownloadFailed(String msg) { list.add("fail " + msg); }
        public void onInstalled(String pkgName) { list.add("installed " + pkgName); }
    }

    @Test
    public void typeOneAdDownloadsInstallsAndTracksItsApp() throws Exception {
        final List<NativeData> ads = new ArrayList<>();
        new NativeAd(app, "b5_app").loadAd(1, new NativeAd.NativeAdLoadListener() {
            public void loadSuccess(List<NativeData> list) { ads.addAll(list); }
            public void loadFailed(String msg) { throw new AssertionError(msg); }
        });
        // Loading is asynchronous, and the ad list arrives in a callback.
        TestSettings.await(() -> !ads.isEmpty());
        Events events = new Events();
        ads.get(0).setDownLoadListener(events);
        // For this ad a click starts the APK download, which is reported to the listener set just
        // before.
        ads.get(0).customClickAd();
        TestSettings.await(() -> events.list.contains("finish"));
        // start must come first, ahead of any progress.
        assertEquals("start", events.list.get(0));
        assertTrue(events.list.contains("progress 100"));
        assertEquals("DL App下载完成，点击安装", title(1));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is handed a content URI whose authority is built from the package name,
        // not a file URI.
        assertEquals(app.getPackageName() + ".videofileProvider", install.getData().getAuthority());
        File served = new File("src/test/resources/sdkserver/files/dl_app.apk");
        // Equal lengths show that the whole served file was written.
        assertEquals(served.length(), new File(install.getData().getPath()).length());

        // ShadowPackageManager sends no broadcasts itself, so each install or removal is followed
        // by the matching broadcast, sent by hand.
        installPackage(true);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        TestSettings.await(() -> events.list.contains("installed " + PKG));
        assertEquals("DL App安装完成，点击打开", title(1));

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        // Removal reaches the listener as a failure with the message App uninstalled.
        TestSettings.await(() -> events.list.contains("fail App uninstalled"));
        assertEquals("DL App已经卸载，点击重新安装", title(1));

        // The notification installs the downloaded file again.
        tap(1);
        TestSettings.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        // Installing again from the notification reuses the downloaded file, so the server saw one
        // request.
        assertEquals(1, downloads("dl_app.apk"));
    }

    @Test
    public void secondRequestWhileDownloadingJoinsTheDownload() throws Exception {
        String url = server.url() + "/files/dl_app.apk";
        Events first = new Events();
        Events second = new Events();
        DownLoader.getInstance().downLod(app, url, DownLoader.TYPE_Apk, first);
        // Polls up to 1000 times 10 ms, about ten seconds, for a file to appear in the apk folder;
        // list() is null while the folder does not exist.
        for (int i = 0; i < 1000 && (apkDir().list() == null || apkDir().list().length == 0); i++) {
            Thread.sleep(10); // until the download thread has started; its results wait for the main looper
        }
        DownLoader.getInstance().downLod(app, url, DownLoader.TYPE_Apk, second);
        // The joining listener gets no start, only progress, and the check runs right after
        // downLod returns, so that progress is delivered before downLod returns.
        assertTrue(second.list.get(0).startsWith("progress "));
        TestSettings.await(() -> first.path != null && second.path != null);
        assertEquals(first.path, second.path);
        // Both listeners get the same path from a single server request.
        assertEquals(1, downloads("dl_app.apk"));
    }

    @Test
    public void failedAndDeletedDownloadsAreDownloadedAgain() throws Exception {
        Events failed = new Events();
        DownLoader.getInstance().downLod(app, server.url() + "/files/dl_missing.apk", DownLoader.TYPE_Apk, failed);
        // A 404 is reported with the HTTP code in the message, and notification 1 offers a retry.
        TestSettings.await(() -> failed.list.contains("fail ApK下载失败,connect errorCode=404"));
        assertEquals("App下载失败，点击重新下载", title(1));
        tap(1);
        // Tapping the notification downloads again and fails again, which gives two fail events
        // and two requests.
        TestSettings.await(() -> failed.list.size() == 2);
        assertEquals(2, downloads("dl_missing.apk"));
        for (File f : apkDir().listFiles()) {
            assertTrue(f.delete()); // the first try's file belongs to no download now
        }

        // Installed (an app without a launcher), then its APK deleted: the user is told, the next request downloads.
        String url = server.url() + "/files/dl_app.apk";
        Events events = new Events();
        DownLoader.getInstance().downLod(app, url, DownLoader.TYPE_Apk, events);
        TestSettings.await(() -> events.path != null);
        // The app is installed without a launcher activity, so nothing can be opened after the
        // install.
        installPackage(false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        TestSettings.await(() -> events.list.contains("installed " + PKG));
        assertTrue(new File(events.path).delete());
        // Deleting the APK of an installed app changes the title of notification 3; the test polls
        // because the change is noticed asynchronously.
        TestSettings.await(() -> "DL App已经被删除，请重新下载".equals(title(3)));
        // This request has no listener, yet the first listener hears its success, so listeners for
        // a URL stay attached to later downloads of it.
        DownLoader.getInstance().downLod(app, url, DownLoader.TYPE_Apk, null);
        TestSettings.await(() -> Collections.frequency(events.list, "success") == 2);

        // Downloaded, not installed, deleted: the next request downloads it again.
        assertTrue(new File(events.path).delete());
        DownLoader.getInstance().downLod(app, url, DownLoader.TYPE_Apk, null);
        TestSettings.await(() -> Collections.frequency(events.list, "success") == 3);
        // Each deletion forced a fresh request, three in all.
        assertEquals(3, downloads("dl_app.apk"));

        // The next process finds the emptied folder: its first download still lands there.
        assertTrue(new File(events.path).delete());
        // Only static fields are reset; the files on disk, the emptied folder included, stay as
        // the previous process left them.
        newProcess();
        Events next = new Events();
        DownLoader.getInstance().downLod(app, url, DownLoader.TYPE_Apk, next);
        TestSettings.await(() -> next.path != null);
    }

    @Test
    public void adVideoThatFailsToPrepareIsReported() throws Exception {
        File videoDir = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "videoDir");
        assertTrue(videoDir.mkdirs()); // left empty by an earlier process
        final List<String> failed = new ArrayList<>();
        new NativeAd(app, "b5_video").loadAd(1, new NativeAd.NativeAdLoadListener() {
            public void loadSuccess(List<NativeData> list) {
                list.get(0).setVideoListener(new NativeAd.NativeAdVideoListener() {
                    public void onVideoLoaded() { }
                    public void onVideoLoadFailed(String msg) { failed.add(msg); }
                    public void onVideoPlayError(String msg) { }
                    public void onVideoPlayStart() { }
                    public void onVideoPlayFinish() { }
                });
            }
            public void loadFailed(String msg) { throw new AssertionError(msg); }
        });
        // The file downloads, but the player (no media info under Robolectric) refuses it at once.
        TestSettings.await(() -> !failed.isEmpty());
        // Exactly one video file stays in the folder despite the failure.
        assertEquals(1, videoDir.list().length);

        // A player error that comes after the game destroyed the ad is dropped.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        final List<NativeData> ads = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each player reports a 1000 ms duration and, with a preparation delay of -1, never
        // finishes preparing on its own, so the test decides when the error fires.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, -1));
        new NativeAd(app, "b5_video").loadAd(1, new NativeAd.NativeAdLoadListener() {
            public void loadSuccess(List<NativeData> list) { ads.addAll(list); }
            public void loadFailed(String msg) { throw new AssertionError(msg); }
        });
        // Waits until the ad is loaded and the first player is still preparing.
        TestSettings.await(() -> !ads.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.PREPARING);
        ads.get(0).destroyAd();
        // No assertion follows: the test fails only if delivering this error after destroyAd
        // throws.
        players.get(0).invokeErrorListener(1, 0);
    }

    /** The downloader as a new process finds it: its statics outlive a test under Robolectric. */
    private static void newProcess() {
        // The static fields are set by name, so renaming them in DownLoader or AppInstallReceiver
        // breaks this reset at run time.
        ReflectionHelpers.setStaticField(DownLoader.class, "mDownLoader", null);
        ReflectionHelpers.setStaticField(DownLoader.class, "apkTime", 0);
        ReflectionHelpers.setStaticField(DownLoader.class, "videoTime", 0);
        ReflectionHelpers.setStaticField(AppInstallReceiver.class, "mReceiver", null);
    }

    /**
     * With launcher set, a MAIN/LAUNCHER activity is added, so the installed package has an
     * activity to open.
     */
    private void installPackage(boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(PKG, PKG + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** Taps the notification. Its broadcast names DownloadReceiver: a device hands it to the manifest's receiver
     * alone, while Robolectric also hands it to the one DownLoader registers, so it is delivered here by hand. */
    private void tap(int id) {
        // The tap is taken from the notification's content PendingIntent, whose saved intent must
        // target DownloadReceiver.
        Intent intent = shadowOf(shadowOf(notificationManager()).getNotification(id).contentIntent).getSavedIntent();
        assertEquals(DownloadReceiver.class.getName(), intent.getComponent().getClassName());
        new DownloadReceiver().onReceive(app, intent);
    }

    private File apkDir() {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk");
    }

    private int downloads(String name) {
        int n = 0;
        for (String request : server.requests()) {
            // Only exact path matches count, so a request that carries a query string is not
            // counted.
            n += request.equals("/files/" + name) ? 1 : 0;
        }
        return n;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String title(int id) {
        Notification n = shadowOf(notificationManager()).getNotification(id);
        // Returns null when the notification is absent, so await conditions can poll before it
        // exists.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
