// Plain stand-in for the offer-wall SDK's AppConnect (cn.waps), used so the app's code runs here:
// the wall is a dialog naming it; it pays no points.
package cn.waps;

import android.content.Context;

import com.beltedex.stubs.OfferWallDialog;

public class AppConnect {

    private static final AppConnect INSTANCE = new AppConnect();

    private AppConnect() {
    }

    public static AppConnect getInstance(String appId, String publisherId, Context context) {
        return INSTANCE;
    }

    public static AppConnect getInstance(Context context) {
        return INSTANCE;
    }

    public void showOffers(Context context, String userId) {
        OfferWallDialog.show(context, AppConnect.class, userId);
    }
}
