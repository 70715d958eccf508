// Plain stand-in for the payment SDK's PayTask (com.alipay.sdk.app), used so the app's code runs
// here: it contacts nothing and answers "unpaid" (status 6001). Only a test can make it answer
// "paid" (status 9000), with setPaidForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
    static final String PAID = "resultStatus={9000};memo={};result={}";

    private static volatile boolean paidForTest;
    private static volatile String lastOrder;

    /**
     * The activity is ignored here; Alipay's PayTask uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** Records the order and answers with the result string. Runs on a worker thread. */
    public String pay(String orderInfo) {
        lastOrder = orderInfo;
        return paidForTest ? PAID : UNPAID;
    }

    /** For tests only: makes pay answer paid (true) or unpaid (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** The order string of the latest pay call, or null if none. */
    public static String getLastOrder() {
        return lastOrder;
    }
}
