/*
 * Immutable holder of one token string. The value is "" when the init reply had no token.
 */
package com.garlevel.mobilebank.session;

/**
 * The pay token the init reply gives for the order.
 */
public class PayToken {
    private final String value;

    public PayToken(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
