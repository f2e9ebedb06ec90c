/*
 * Starts UnionPayActivity with the trade number and a two-digit mode string; the answer comes back
 * later as an event.
 */
package com.brabevio.unionpay;

import android.app.Activity;
import android.content.Intent;

/** Starts a UnionPay payment; its answer is posted as a {@link UnionPayEvent} by {@link UnionPayActivity}. */
public class UnionPayLauncher {

    /**
     * @param tradeNo 流水号
     * @param mode    环境: 0 生产 ("00"), 1 测试 ("01")
     */
    public void launch(Activity activity, String tradeNo, int mode) {
        // %02d pads the mode to two digits, so 0 becomes "00", 1 becomes "01", and 12 stays "12".
        activity.startActivity(new Intent(activity, UnionPayActivity.class)
                .putExtra(UnionPayActivity.EXTRA_TRADE_NO, tradeNo)
                .putExtra(UnionPayActivity.EXTRA_MODE, String.format("%02d", mode)));
    }
}
