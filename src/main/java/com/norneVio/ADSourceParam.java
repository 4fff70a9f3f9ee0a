package com.norneVio;

/**
 * One ad source of the settings: the app id its adapter initialises the ad SDK with.
 */
public class ADSourceParam {
    private String appId;

    /**
     * appId is "" when the source has no "appid", since ADManager reads it with optString.
     */
    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
