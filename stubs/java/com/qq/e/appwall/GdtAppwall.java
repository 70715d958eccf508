// Plain stand-in for the app-wall SDK's GdtAppwall (com.qq.e.appwall), used so the app's code
// runs here: the wall is a dialog naming it; it pays no points.
package com.qq.e.appwall;

import android.app.Activity;

import com.beltedex.stubs.OfferWallDialog;

public class GdtAppwall {

    private final Activity activity;

    public GdtAppwall(Activity activity, String appId, String positionId, boolean testMode) {
        this.activity = activity;
    }

    public void doShowAppWall() {
        OfferWallDialog.show(activity, GdtAppwall.class, null);
    }
}
