/*
 * Process-wide static state for the token flow. The whole query reply is kept as it is, and each
 * order or holder getter reads its field from it on every call. The token and the card list are
 * pulled out when the reply is saved. BaseProcessTask changes only the cards, so the other fields
 * come from the last saved query reply.
 */
package com.garlevel.securepay.token.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the token or sign query reply stores for the running flow: partner, user, order, amount,
 * token, mod_passwd, join_mode, agreement, card and holder fields, and the saved cards.
 */
public class PayStateStore {
    private static String tokenUrl;
    /**
     * Starts as an empty object, so the getters return "" instead of throwing before the first
     * save.
     */
    private static JSONObject reply = new JSONObject();
    private static TokenInfo tokenInfo;
    /**
     * Never null: both reset and saveCards put in a new list.
     */
    private static List<BankCard> bankCards = new ArrayList<BankCard>();

    public static void reset() {
        tokenUrl = null;
        reply = new JSONObject();
        tokenInfo = null;
        // New objects are created instead of clearing the old ones, so a list a caller already
        // holds keeps its old cards.
        bankCards = new ArrayList<BankCard>();
    }

    public static void save(JSONObject queryReply) {
        // The reply object itself is kept, so later changes to it show up in the getters.
        reply = queryReply;
        tokenInfo = new TokenInfo(queryReply.optString("token"));
        // A reply without a cards array leaves the previous cards in place.
        saveCards(queryReply.optJSONArray("cards"));
    }

    /** Replaces the saved cards by those of a reply's "cards" array, when it has one. */
    public static void saveCards(JSONArray cards) {
        if (cards == null) {
            return;
        }
        List<BankCard> list = new ArrayList<BankCard>();
        // Keeps the array's index order, so the list matches the reply.
        for (int i = 0; i < cards.length(); i++) {
            list.add(new BankCard(cards.optJSONObject(i)));
        }
        bankCards = list;
    }

    public static void setTokenUrl(String url) {
        tokenUrl = url;
    }

    public static String getTokenUrl() {
        return tokenUrl;
    }

    public static TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public static List<BankCard> getBankCards() {
        // Returns the stored list itself, not a copy.
        return bankCards;
    }

    public static String getOidPartner() {
        return reply.optString("oid_partner");
    }

    public static String getUserId() {
        return reply.optString("user_id");
    }

    public static String getNoOrder() {
        return reply.optString("no_order");
    }

    public static String getMoneyOrder() {
        return reply.optString("money_order");
    }

    public static String getModPasswd() {
        return reply.optString("mod_passwd");
    }

    public static String getJoinMode() {
        return reply.optString("join_mode");
    }

    public static String getNoAgree() {
        return reply.optString("no_agree");
    }

    public static String getCardNo() {
        return reply.optString("card_no");
    }

    public static String getAcctName() {
        return reply.optString("acct_name");
    }

    public static String getBindMob() {
        return reply.optString("bind_mob");
    }

    public static String getIdType() {
        return reply.optString("id_type");
    }

    public static String getIdNo() {
        return reply.optString("id_no");
    }
}
