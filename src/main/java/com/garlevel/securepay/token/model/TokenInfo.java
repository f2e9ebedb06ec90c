/*
 * Holds the token that save read from the query reply; it is "" when the reply had none.
 */
package com.garlevel.securepay.token.model;

/**
 * The token the query reply gives for the order.
 */
public class TokenInfo {
    private final String token;

    public TokenInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
