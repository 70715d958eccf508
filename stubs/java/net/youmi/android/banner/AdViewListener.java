// Plain stand-in for the banner ad SDK's AdViewListener (net.youmi.android.banner), used so the
// app's code runs here.
package net.youmi.android.banner;

public interface AdViewListener {

    void onSwitchedAd(AdView adView);

    void onReceivedAd(AdView adView);

    void onFailedToReceivedAd(AdView adView);
}
