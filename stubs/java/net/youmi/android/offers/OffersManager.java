// Plain stand-in for the offer-wall SDK's OffersManager (net.youmi.android.offers), used so the
// app's code runs here: the wall is a dialog naming it; it pays no points.
package net.youmi.android.offers;

import android.content.Context;

import com.beltedex.stubs.OfferWallDialog;

public class OffersManager {

    private static final OffersManager INSTANCE = new OffersManager();
    private Context context;
    private String userId;

    private OffersManager() {
    }

    /** One instance; the wall opens on the context of the latest call. */
    public static OffersManager getInstance(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public void setCustomUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Does nothing here; the SDK prepares its offer wall at launch.
     */
    public void onAppLaunch() {
    }

    public void showOffersWall() {
        OfferWallDialog.show(context, OffersManager.class, userId);
    }
}
