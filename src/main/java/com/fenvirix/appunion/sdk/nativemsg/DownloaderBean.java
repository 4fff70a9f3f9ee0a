/*
 * A mutable record of one download. It holds the download's type, its state and progress, the
 * saved file path and its notification id. For an app it also holds the name and package, plus the
 * listeners waiting on the download. AppInstallReceiver matches these records by pkgName to update
 * their install state.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个下载地址的下载信息(视频或APK)
 */
public class DownloaderBean {
    private int type;
    private int downloadState;
    private String downloadUrl;
    private String path;
    private int progress;
    private int notificationId = -1000;
    private String appName;
    private String pkgName;
    /**
     * getList returns this list itself, so callers add and remove listeners on it directly. It is
     * a plain ArrayList with no locking.
     */
    private List<DownLoader.DownListener> list = new ArrayList<DownLoader.DownListener>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Returns the live list, so changes made through it change this record.
     */
    public List<DownLoader.DownListener> getList() {
        return list;
    }
}
