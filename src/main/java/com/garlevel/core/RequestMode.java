/*
 * Holds two request-mode version strings plus the static gateway URL and app key that the request
 * code reads.
 */
package com.garlevel.core;

/**
 * Request modes and the gateway URL the request addresses are built from.
 */
public class RequestMode {
    public static final String DEFAULT = "1.0";
    public static final String ALTERNATE = "1.1";

    /**
     * Stays "" until initFromUrl runs.
     */
    private static String gatewayUrl = "";
    private static String appKey = "";

    /** Keeps the pay URL ("...?token=...") whose part before "?token=" addresses the APIs. */
    public static void initFromUrl(String url) {
        // The whole URL is stored as given, query string included, and nothing is split here.
        gatewayUrl = url;
    }

    public static String getGatewayUrl() {
        return gatewayUrl;
    }

    /** Private key that opens encrypted ("ue1_0_1") replies. */
    public static String getAppKey() {
        return appKey;
    }
}
