// Part of the stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not of the real SDK: the ads a test or
// a run registers for a position id. A load of that id answers with an ad made from the registration;
// a load of an id with none answers onError. last(posId) gives the ad object last handed out for the id,
// whose listeners let the caller play what the real SDK reports.
package com.kwad.sdk.api;

import java.util.HashMap;
import java.util.Map;

public final class KsAdRegistry {
    /** The error code of a load for a position id with no registered ad. */
    public static final int ERROR_NO_AD = 40003;

    private static final Map<Long, Ad> ADS = new HashMap<Long, Ad>();
    private static final Map<Long, Object> HANDED_OUT = new HashMap<Long, Object>();

    private KsAdRegistry() {
    }

    /** What a load of a position answers with. */
    public static class Ad {
        public String title;
        public String description;
        public String actionDescription;
        public String iconUrl;
        public String[] imageUrls;
        /** 1 video, 2 single image, 3 image group (for message ads). */
        public int materialType;
        /** 1 download an app, 2 open a page. */
        public int interactionType = 1;
        /** How many ads a load answers with; 0 gives an empty answer. */
        public int count = 1;

        public Ad(String title, String description, String iconUrl, int materialType, String... imageUrls) {
            this.title = title;
            this.description = description;
            this.iconUrl = iconUrl;
            this.materialType = materialType;
            this.imageUrls = imageUrls;
        }
    }

    /** Registers the ad for the position id (null removes it); later loads of the id answer with it. */
    public static synchronized void register(long posId, Ad ad) {
        if (ad == null) {
            ADS.remove(posId);
        } else {
            ADS.put(posId, ad);
        }
    }

    /** The ad object last handed out for the position id (a KsSplashScreenAd, KsNativeAd, ...), or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T last(long posId) {
        return (T) HANDED_OUT.get(posId);
    }

    static synchronized Ad find(long posId) {
        return ADS.get(posId);
    }

    static synchronized <T> T handOut(long posId, T ad) {
        HANDED_OUT.put(posId, ad);
        return ad;
    }
}
