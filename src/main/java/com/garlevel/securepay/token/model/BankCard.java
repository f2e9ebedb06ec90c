/*
 * Read once from one entry of a reply's cards array; every field is final.
 */
package com.garlevel.securepay.token.model;

import org.json.JSONObject;

/**
 * A card the user has signed: its agreement number, bank and (masked) card number.
 */
public class BankCard {
    private final String noAgree;
    private final String bankName;
    private final String cardNo;

    /**
     * A missing key becomes "". json must not be null.
     */
    public BankCard(JSONObject json) {
        noAgree = json.optString("no_agree");
        bankName = json.optString("bank_name");
        cardNo = json.optString("card_no");
    }

    public String getNoAgree() {
        return noAgree;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }
}
