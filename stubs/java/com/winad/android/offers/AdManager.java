// Plain stand-in for the offer-wall SDK's AdManager (com.winad.android.offers), used so the app's
// code runs here: the wall is a dialog naming it; it pays no points.
package com.winad.android.offers;

import android.content.Context;

import com.beltedex.stubs.OfferWallDialog;

public class AdManager {

    private static String userId;

    private AdManager() {
    }

    /**
     * The app id is dropped here; the SDK keeps it.
     */
    public static void setAPPID(Context context, String appId) {
    }

    public static void setUserID(Context context, String id) {
        userId = id;
    }

    public static void showAdOffers(Context context) {
        OfferWallDialog.show(context, AdManager.class, userId);
    }
}
