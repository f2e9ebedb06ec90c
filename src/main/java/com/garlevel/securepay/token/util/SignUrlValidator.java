/*
 * Delegates unchanged, so any change to the token URL rule applies to sign URLs as well.
 */
package com.garlevel.securepay.token.util;

/**
 * A sign URL has the token URL's form.
 */
public class SignUrlValidator {
    public static boolean isValid(String url) {
        return TokenUrlValidator.isValid(url);
    }
}
