// Plain stand-in for the score-wall SDK's ScoreWallSDK (org.adver.score.scorewall), used so the
// app's code runs here: the wall is a dialog naming it; it pays no points.
package org.adver.score.scorewall;

import android.content.Context;

import com.beltedex.stubs.OfferWallDialog;

import org.adver.score.sdk.YjfSDK;

public class ScoreWallSDK {

    private final Context context;

    private ScoreWallSDK(Context context) {
        this.context = context;
    }

    public static ScoreWallSDK getInstance(Context context) {
        return new ScoreWallSDK(context);
    }

    public void showScoreWall() {
        OfferWallDialog.show(context, ScoreWallSDK.class,
                YjfSDK.getInstance(context, null).getCoopInfo());
    }
}
