package com.norneVio;

import android.app.Activity;

/**
 * An ad source's adapter, created by ADManager from the class name in the ad settings.
 */
public abstract class BaseAdapter {

    protected Activity mActivity;

    /**
     * ADManager ignores the return value. A subclass that overrides this must still set mActivity,
     * for example through super.init.
     */
    public boolean init(Activity activity) {
        setActivity(activity);
        return true;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Tells ADManager that the adapter is ready; its positions load from then on.
     */
    public void onInitFinish() {
        ADManager.getInstance().onInitFinish(this);
    }

    /**
     * Returns false by default, meaning the back press is not handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onResume(Activity activity) {
    }

    /**
     * The launch splash of the ad settings; adapters without one ignore it.
     */
    public void openSplash(String adid, String appname, String appid, String extra) {
    }

    public abstract String getName();

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadAD(ADParam adParam);

    public abstract void openAD(ADParam adParam);

    public abstract void closeAD(ADParam adParam);

    public abstract void checkAd(ADParam adParam);
}
