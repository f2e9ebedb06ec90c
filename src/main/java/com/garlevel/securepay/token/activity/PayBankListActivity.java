/*
 * Shows one line per stored card, in the order of the reply's cards array, under the order header.
 */
package com.garlevel.securepay.token.activity;

import android.os.Bundle;

import com.garlevel.securepay.token.model.BankCard;
import com.garlevel.securepay.token.model.PayStateStore;

/**
 * The saved cards the flow stored, to pay the order with.
 */
public class PayBankListActivity extends OrderScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty list, because no cards array has been saved or the store was reset, leaves only
        // the order line.
        for (BankCard card : PayStateStore.getBankCards()) {
            addLine(card.getBankName() + " " + card.getCardNo());
        }
    }

    @Override
    String getScreenTitle() {
        return "选择银行卡";
    }
}
