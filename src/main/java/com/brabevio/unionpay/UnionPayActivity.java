/*
 * Runs one UnionPay payment per launch. onCreate passes the trade number and mode extras from
 * UnionPayLauncher to UPPayAssistEx.startPay. onActivityResult turns the SDK's "pay_result" extra
 * into a status text, posts a UnionPayEvent on the EventBus and closes the screen.
 */
package com.brabevio.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brabevio.abc.core.event.EventBus;
import com.unionpay.UPPayAssistEx;

/** Hands the trade to the UnionPay SDK and turns the SDK's answer into a {@link UnionPayEvent}. */
public class UnionPayActivity extends Activity {
    static final String EXTRA_TRADE_NO = "tradeNo";
    static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity does not call startPay again.
        if (savedInstanceState == null) {
            UPPayAssistEx.startPay(this, getIntent().getStringExtra(EXTRA_TRADE_NO),
                    getIntent().getStringExtra(EXTRA_MODE));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = data == null ? null : data.getStringExtra("pay_result");
        // Missing data or a missing extra counts as "cancel", so an event is always posted.
        if (code == null) {
            code = "cancel";
        }
        String statusInfo;
        // Matching ignores case and the event keeps the raw code. For example, "FAIL" gets the
        // failure text, and any code other than success or fail gets the cancel text.
        if ("success".equalsIgnoreCase(code)) {
            statusInfo = "支付成功";
        } else if ("fail".equalsIgnoreCase(code)) {
            statusInfo = "支付失败";
        } else {
            statusInfo = "用户取消了支付";
        }
        EventBus.getInstance().onEvent(new UnionPayEvent(code, statusInfo));
        // The screen closes only after the event has been posted.
        finish();
    }
}
