// Plain stand-in for the banner/offer-wall ad SDK's AdManager (net.youmi.android), used so the
// app's code runs here. init only records that it was called; nothing is contacted.
package net.youmi.android;

import android.content.Context;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing here; the SDK sets itself up.
     */
    public void init(String appId, String appSecret, boolean testMode) {
    }
}
