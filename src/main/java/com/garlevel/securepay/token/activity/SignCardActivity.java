/*
 * Shows only the order header under its own title.
 */
package com.garlevel.securepay.token.activity;

/**
 * Signing a card for the order.
 */
public class SignCardActivity extends OrderScreen {
    @Override
    String getScreenTitle() {
        return "银行卡签约";
    }
}
