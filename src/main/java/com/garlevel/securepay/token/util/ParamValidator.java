/*
 * True for null or a zero-length string; a string of spaces is not empty.
 */
package com.garlevel.securepay.token.util;

import android.text.TextUtils;

public class ParamValidator {
    public static boolean isEmpty(String params) {
        return TextUtils.isEmpty(params);
    }
}
