/*
 * A parameter is invalid only when it is null or zero-length; a string of spaces passes.
 */
package com.garlevel.mobilebank.util;

import android.text.TextUtils;

public class ParamChecker {
    /** A missing or empty parameter is invalid. */
    public static boolean isInvalid(String param) {
        return TextUtils.isEmpty(param);
    }
}
