// Plain stand-in for the offer-wall SDK's points callback (com.newqm.sdkoffer), used so the app's
// code runs here. The stand-in wall pays no points, so it never calls these.
package com.newqm.sdkoffer;

public interface QuMiNotifier {

    void getUpdatePoints(int points);

    void getUpdatePoints(int totalPoints, int changePoints);

    void getUpdatePointsFailed(String error);
}
