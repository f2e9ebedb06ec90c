/*
 * Shows only the order header under this screen's own title.
 */
package com.garlevel.securepay.token.activity;

/**
 * Signing a card with the holder's four elements, for the order.
 */
public class SignCardFourPreActivity extends OrderScreen {
    @Override
    String getScreenTitle() {
        return "四要素签约";
    }
}
