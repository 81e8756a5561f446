/*
 * Stand-in for Alipay's SDK class com.alipay.sdk.app.PayTask (a billing service, not had here).
 * It takes no payment: every pay() answers unpaid, in Alipay's
 * "resultStatus={..};memo={..};result={..}" form, unless a test has set another answer itself.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Alipay's answer when the user left the payment without paying. */
    public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Only a test's own call sets another answer; null restores the unpaid one. */
    public static void setAnswerForTest(String result) {
        answer = result == null ? UNPAID : result;
    }

    /**
     * Ignores orderInfo; Alipay's pays the order it names.
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return answer;
    }
}
