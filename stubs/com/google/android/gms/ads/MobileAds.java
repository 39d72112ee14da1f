// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only what MainActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * This stub does nothing, whereas the SDK's initialize starts the ads library for the app.
     */
    public static void initialize(Context context, String appId) {
    }
}
