// Plain stand-in for the banner ad SDK's AdSize (net.youmi.android.banner), used so the app's
// code runs here.
package net.youmi.android.banner;

public final class AdSize {

    public static final AdSize FIT_SCREEN = new AdSize();

    private AdSize() {
    }
}
