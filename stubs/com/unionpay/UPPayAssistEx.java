// Stand-in for the UnionPay (Cloud QuickPass) payment SDK's entry point: the SDK is not served by
// any Maven repository and pays through a bank app and a billing server. Like the SDK, it starts its
// pay screen for a result and answers through onActivityResult, with "pay_result" in the data. Being
// a billing stand-in, it answers unpaid ("cancel") unless a test's own call sets another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    static final String EXTRA_TN = "tn";
    static final String EXTRA_MODE = "mode";
    static volatile String answer = "cancel";

    /** For tests only: the answer ("success", "fail", "cancel") the pay screen gives next. */
    public static void setAnswer(String payResult) {
        answer = payResult;
    }

    /**
     * The mode reaches PayActivity unread, while UnionPay's SDK chooses live or test service by
     * it.
     */
    public static void startPay(Activity activity, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class)
                .putExtra(EXTRA_TN, tn).putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
