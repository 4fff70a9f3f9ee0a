// Stand-in for the Kuaishou ad SDK's entry point (com.kwad.sdk.api.KsAdSDK), which is not served by a
// public registry. Not the real SDK: it keeps the config and hands out the stand-in load manager, whose
// loads answer with the ads registered on KsAdRegistry.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static SdkConfig sConfig;
    private static final KsLoadManager sLoadManager = new KsLoadManager();

    public static void init(Context context, SdkConfig config) {
        sConfig = config;
    }

    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }

    static boolean isInited() {
        return sConfig != null;
    }
}
