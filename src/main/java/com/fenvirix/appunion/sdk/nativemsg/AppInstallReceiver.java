/*
 * Keeps the download records in step with package installs and removals. One receiver per process
 * is registered on the application context for PACKAGE_ADDED and PACKAGE_REMOVED. Each broadcast
 * is matched by package name against the shared map of DownloaderBean records, and each match is
 * reported to DownLoader.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

/**
 * 监听应用的安装和卸载,更新对应APK的下载状态
 */
public class AppInstallReceiver extends BroadcastReceiver {
    /**
     * Guards against registering twice; it is never cleared, so later calls with another map are
     * ignored.
     */
    private static AppInstallReceiver mReceiver;
    /**
     * Holds the caller's map object itself, so records added to it later are still matched.
     */
    private final HashMap<String, DownloaderBean> mBeanMap;

    private AppInstallReceiver(HashMap<String, DownloaderBean> beanMap) {
        mBeanMap = beanMap;
    }

    static void registerReceiver(Context context, HashMap<String, DownloaderBean> beanMap) {
        if (mReceiver == null) {
            mReceiver = new AppInstallReceiver(beanMap);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, and without this scheme the filter would
            // match none of them.
            intentFilter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a package: URI the scheme-specific part is the bare package name.
        String pkgName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        for (DownloaderBean bean : mBeanMap.values()) {
            // Every bean with this package name is updated, not only the first one found.
            if (pkgName != null && pkgName.equals(bean.getPkgName())) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    DownLoader.getInstance().setAPKInstalled(context, bean);
                } else {
                    DownLoader.getInstance().setAPKUninstalled(context, bean);
                }
            }
        }
    }
}
