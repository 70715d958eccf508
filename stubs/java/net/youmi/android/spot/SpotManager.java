// Plain stand-in for the interstitial ad SDK's SpotManager (net.youmi.android.spot), used so the
// app's code runs here. It never shows an interstitial, so there is none to close.
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {

    private static final SpotManager INSTANCE = new SpotManager();

    private SpotManager() {
    }

    public static SpotManager getInstance(Context context) {
        return INSTANCE;
    }

    /** Returns whether an interstitial was closed: never, as none is shown. */
    public boolean disMiss(boolean animate) {
        return false;
    }
}
