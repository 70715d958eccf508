// Plain stand-in for the offer-wall SDK's AdcocoaOfferWall (com.adcocoa.sdk.offerwalllibrary),
// used so the app's code runs here: the wall is a dialog naming it; it pays no points.
package com.adcocoa.sdk.offerwalllibrary;

import android.content.Context;

import com.beltedex.stubs.OfferWallDialog;

public class AdcocoaOfferWall {

    private static String userId;

    private AdcocoaOfferWall() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setPlatformId(String platformId) {
    }

    public static void init(Context context) {
    }

    /** Shows the wall, then reports that it opened. */
    public static void open(Context context, AdcocoaOfferWallListener<Void> listener) {
        OfferWallDialog.show(context, AdcocoaOfferWall.class, userId);
        if (listener != null) {
            listener.onSucceed(null);
        }
    }
}
