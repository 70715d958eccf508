// Plain stand-in for the app-update SDK's UmengUpdateAgent (com.umeng.update), used so the app's
// code runs here: a check always answers "no update" (status 1) and contacts nothing.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    /**
     * Ignored here, unlike Umeng's agent, which then checks only on Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Answers the registered listener on the main thread: no update, no response. */
    public static void update(Context context) {
        final UmengUpdateListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    /** Nothing to show: update() never reports an update. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
