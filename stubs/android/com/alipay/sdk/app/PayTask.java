// Billing stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves:
// only the members this app calls. It takes no money.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers every payment as not paid (resultStatus 6001, the user cancelled), unless a test's own call
 * to setTestResultPaid(true) made it answer paid (resultStatus 9000). Nothing in the app calls that setter.
 */
public class PayTask {
    private static volatile boolean testResultPaid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: whether pay() answers paid.
     */
    public static void setTestResultPaid(boolean paid) {
        testResultPaid = paid;
    }

    /**
     * Pays the order; blocks, so call it off the main thread.
     *
     * @return resultStatus={...};memo={...};result={...}
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (testResultPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
