/*
 * A token URL's shape is checked before its address part and token are used.
 */
package com.garlevel.securepay.token.util;

/**
 * A token URL is "scheme://host/path?token=TOKEN": the API addresses are built from the part
 * between "://" and "?token=", and the token follows.
 */
public class TokenUrlValidator {
    public static boolean isValid(String url) {
        if (url == null) {
            return false;
        }
        int scheme = url.indexOf("://");
        int token = url.indexOf("?token=");
        return scheme > 0 && token > scheme + 3 && token + "?token=".length() < url.length();
    }
}
