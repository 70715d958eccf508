// Plain stand-in for the score-wall SDK's YjfSDK (org.adver.score.sdk), used so the app's code
// runs here. It keeps the user id that ScoreWallSDK shows.
package org.adver.score.sdk;

import android.content.Context;

public class YjfSDK {

    private static final YjfSDK INSTANCE = new YjfSDK();
    private String coopInfo;

    private YjfSDK() {
    }

    /** The caller passes null as the listener; it is not used. */
    public static YjfSDK getInstance(Context context, Object listener) {
        return INSTANCE;
    }

    /**
     * Ignores every argument; the SDK initialises itself with them.
     */
    public void initInstance(String appId, String appKey, String coopId, String sdkVersion) {
    }

    public void setCoopInfo(String userId) {
        coopInfo = userId;
    }

    public String getCoopInfo() {
        return coopInfo;
    }
}
