// Plain stand-in for the offer-wall SDK's QuMiConnect (com.newqm.sdkoffer), used so the app's code
// runs here: the wall is a dialog naming it; it pays no points.
package com.newqm.sdkoffer;

import android.content.Context;

import com.beltedex.stubs.OfferWallDialog;

public class QuMiConnect {

    private static final QuMiConnect INSTANCE = new QuMiConnect();
    private String userId;

    private QuMiConnect() {
    }

    public static void ConnectQuMi(Context context, String appId, String appSecret, String channel,
            String userId) {
        INSTANCE.userId = userId;
    }

    public static QuMiConnect getQumiConnectInstance() {
        return INSTANCE;
    }

    public void showOffers(Context context) {
        OfferWallDialog.show(context, QuMiConnect.class, userId);
    }
}
