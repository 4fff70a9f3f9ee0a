// Stand-in for the Kuaishou ad SDK's KsImage (com.kwad.sdk.api.KsImage): one picture of a message ad.
// Not the real SDK.
package com.kwad.sdk.api;

import android.text.TextUtils;

public class KsImage {
    private final String url;

    KsImage(String url) {
        this.url = url;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }

    public String getImageUrl() {
        return url;
    }
}
