// Plain stand-in for the banner ad SDK's AdView (net.youmi.android.banner), used so the app's code
// runs here: a plain text view saying "广告" that reports a received ad once it is on screen.
package net.youmi.android.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdViewListener listener;

    /**
     * Size is ignored and no ad is fetched, unlike the SDK's network-loaded banner.
     */
    public AdView(Context context, AdSize size) {
        super(context);
        setText("广告");
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdViewListener listener) {
        this.listener = listener;
        if (isAttachedToWindow()) {
            notifyReceived();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyReceived();
    }

    private void notifyReceived() {
        if (listener != null) {
            listener.onReceivedAd(this);
        }
    }
}
