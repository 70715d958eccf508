// Plain stand-in for the offer-wall SDK's Dianle (com.dlnetwork), used so the app's code runs
// here: the wall is a dialog naming it; it pays no points.
package com.dlnetwork;

import android.app.Activity;
import android.content.Context;

import com.beltedex.stubs.OfferWallDialog;

public class Dianle {

    private static String userId;

    private Dianle() {
    }

    public static void initGoogleContext(Activity activity, String appId) {
    }

    public static void showOffers(Context context) {
        OfferWallDialog.show(context, Dianle.class, userId);
    }

    public static void setCurrentUserID(Context context, String id) {
        userId = id;
    }
}
