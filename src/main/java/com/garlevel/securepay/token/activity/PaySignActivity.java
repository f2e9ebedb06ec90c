/*
 * Shows only the order header under its own title.
 */
package com.garlevel.securepay.token.activity;

/**
 * Signing a card to pay the order with.
 */
public class PaySignActivity extends OrderScreen {
    @Override
    String getScreenTitle() {
        return "签约银行卡";
    }
}
