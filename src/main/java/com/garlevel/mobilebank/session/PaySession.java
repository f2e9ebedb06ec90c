/*
 * Keeps the running payment in static fields, so one payment at a time is shared by every caller
 * in the process. reset clears all of it, and save overwrites only the order fields, not payUrl.
 */
package com.garlevel.mobilebank.session;

import org.json.JSONObject;

/**
 * The running mobile-bank payment: the pay URL it was started with and the order the init reply
 * gave, with the bank code that picks the pay view.
 */
public class PaySession {
    private static String payUrl;
    private static PayToken token;
    private static String oidPartner;
    private static String userId;
    private static String noOrder;
    private static String moneyOrder;
    private static String bankCode;

    /**
     * Run before a new payment so that no field of an earlier payment remains.
     */
    public static void reset() {
        payUrl = null;
        token = null;
        oidPartner = null;
        userId = null;
        noOrder = null;
        moneyOrder = null;
        bankCode = null;
    }

    /** Keeps the order fields of the init reply. */
    public static void save(JSONObject reply) {
        // optString gives "" for a missing key, so after save each order getter returns a non-null
        // string. The reply itself must not be null.
        token = new PayToken(reply.optString("token"));
        oidPartner = reply.optString("oid_partner");
        userId = reply.optString("user_id");
        noOrder = reply.optString("no_order");
        moneyOrder = reply.optString("money_order");
        bankCode = reply.optString("bank_code");
    }

    /**
     * Kept apart from save: the pay URL is set on its own, and save never touches it.
     */
    public static void setPayUrl(String url) {
        payUrl = url;
    }

    public static String getPayUrl() {
        return payUrl;
    }

    public static PayToken getToken() {
        return token;
    }

    public static String getOidPartner() {
        return oidPartner;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getNoOrder() {
        return noOrder;
    }

    public static String getMoneyOrder() {
        return moneyOrder;
    }

    public static String getBankCode() {
        return bankCode;
    }
}
