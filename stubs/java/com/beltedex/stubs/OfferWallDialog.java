// Plain stand-in code shared by the offer-wall SDK stand-ins in stubs/java, used so the app's code
// runs here: opening a wall only shows a dialog naming it. No wall pays points.
package com.beltedex.stubs;

import android.app.AlertDialog;
import android.content.Context;

public final class OfferWallDialog {

    private OfferWallDialog() {
    }

    /**
     * Shows a plain dialog naming the wall (the stand-in class) and, if one was set, the user id.
     * The context must be an Activity, as every caller passes.
     */
    public static void show(Context context, Class<?> wall, String userId) {
        String message = "积分墙：" + wall.getSimpleName();
        if (userId != null && userId.length() > 0) {
            message += "\n用户 id：" + userId;
        }
        new AlertDialog.Builder(context)
                .setTitle("积分墙")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
