/*
 * Plugs KSAgent into the BaseAdapter framework. init creates the agent, and loadAD, openAD and
 * closeAD pick an agent method from the ADParam type string and, for "msg", from its substyle.
 * init must run before setActivity, onResume and the ad calls, because all of them dereference
 * mKSAgent. openSplash does not use the agent; it runs KSSpalsh's own load-then-show path, which
 * reports through ADManagerNative rather than an ADParam.
 */
package com.norneVio.adapter;

import android.app.Activity;

import com.norneVio.ADAgents.KSAgent;
import com.norneVio.ADAgents.KSSpalsh;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseAdapter;

public class KuaiShouAdapter extends BaseAdapter {

    private static final String adapterName = "kuaishou";
    private KSAgent mKSAgent;

    @Override
    public boolean init(Activity activity) {
        // init reports completion through onInitFinish at once and always returns true.
        mKSAgent = new KSAgent();
        super.init(activity);
        onInitFinish();
        return true;
    }

    @Override
    public String getName() {
        return adapterName;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        mKSAgent.setActivity(activity);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        // Only initializes the SDK with the source's app id; no ad is loaded here.
        KSAgent.initKsSDK(mActivity.getApplication(),adSourceParam.getAppId());
    }

    /**
     * extra is ignored; a fresh KSSpalsh per call is enough because the loaded ad is shared
     * through its static field.
     */
    public void openSplash(String adid, String appname, String appid, String extra) {
        KSSpalsh spalsh = new KSSpalsh();
        spalsh.openSplash(adid,appname,appid);
    }

    @Override
    public void loadAD(ADParam adParam) {
        // "plaque" and "plaqueVideo" share the interstitial path. "natVideo" is accepted but does
        // nothing, so no status is set, and any other type is marked load-failed.
        switch (adParam.getType()) {
            case "splash":
                mKSAgent.loadSplash(adParam);
                break;
            case "plaque":
            case "plaqueVideo":
                mKSAgent.loadInterstitial(adParam);
                break;
            case "video":
                mKSAgent.loadVideo(adParam);
                break;
            case "msg":
                mKSAgent.loadMsg(adParam);
                break;
            case "natVideo":
                break;
            default:
                adParam.setStatusLoadFail();
                break;
        }
    }

    @Override
    public void openAD(ADParam adParam) {
        // Types missing from this switch, including "natVideo", are ignored here without any
        // status change, unlike in loadAD.
        switch (adParam.getType()) {
            case "splash":
                mKSAgent.openSplash(adParam);
                break;
            case "plaque":
            case "plaqueVideo":
                mKSAgent.openInterstitial(adParam);
                break;
            case "video":
                mKSAgent.openVideo(adParam);
                break;
            case "msg":
                // Substyle 1 opens the full-screen view, 3 opens the no-button view, and any other
                // value opens the standard one; substyle 2, for example, goes to openMsg.
                switch (adParam.getSubstyle()) {
                    case 1:
                        mKSAgent.openFullScreenMsg(adParam);
                        break;
                    case 3:
                        mKSAgent.openNoButtonMsg(adParam);
                        break;
                    default:
                        mKSAgent.openMsg(adParam);
                        break;
                }
                break;
            case "natVideo":
                break;
        }
    }

    @Override
    public void closeAD(ADParam adParam) {
        // "splash" has no close case; the "msg" mapping mirrors openAD, so a close reaches the
        // same kind of view that was opened.
        switch (adParam.getType()) {
            case "plaqueVideo":
            case "plaque":
                mKSAgent.closeIntersitial(adParam);
                break;
            case "video":
                mKSAgent.closeVideo(adParam);
                break;
            case "msg":
                // Same substyle values as in openAD: 1 full-screen, 3 no-button, anything else
                // standard.
                switch (adParam.getSubstyle()) {
                    case 1:
                        mKSAgent.closeFullScreenMsg(adParam);
                        break;
                    case 3:
                        mKSAgent.closeNoButtonMsg(adParam);
                        break;
                    default:
                        mKSAgent.closeMsg(adParam);
                        break;
                }
                break;
        }
    }

    @Override
    public void checkAd(ADParam adParam) {

    }

    @Override
    public void onResume(Activity activity){
        // Re-points both the base adapter and the agent to the resumed activity through the
        // setActivity override.
        super.onResume(activity);
        setActivity(activity);
    }
}
