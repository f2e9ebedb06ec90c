/*
 * Shared string and numeric constants for the token pay and sign flows, layered on BaseConstants.
 * Several names share a value: FLAG_SIGN_PENDING, FLAG_ACTIVE, JOIN_MODE_QUICK and STATE_PASSWORD
 * are all "1". A value compared at runtime cannot tell which of them it came from.
 */
package com.garlevel.securepay.token;

import com.garlevel.core.BaseConstants;

public class TokenConstants extends BaseConstants {

    public static final String FLAG_SIGN_PENDING = "1";

    public static final String FLAG_SIGN_DONE = "2";

    public static final String FLAG_BIND_PENDING = "3";

    public static final String FLAG_BIND_DONE = "4";

    public static final String FLAG_NONE = "0";

    public static final String FLAG_ACTIVE = "1";

    public static final String FLAG_PAY_QUICK = "5";

    public static final String FLAG_PAY_CARD = "8";

    public static final String API_VERSION_1_0 = "1.0";

    public static final String API_VERSION_1_1 = "1.1";

    public static final String SDK_VERSION_1_0 = "1.0";

    public static final String API_VERSION_1_2 = "1.2";

    public static final String SDK_VERSION_1_1 = "1.1";

    public static final String SDK_VERSION_1_0_ALT = "1.0";

    public static final int MODE_PAY = 1;

    public static final int MODE_SIGN = 2;

    /**
     * These two join-mode values match the join_mode strings that PayTokenFlow.submitPayOrder
     * checks before adding agreement or card details.
     */
    public static final String JOIN_MODE_QUICK = "1";

    public static final String JOIN_MODE_CARD = "4";

    /**
     * Same value as the "A" mod_passwd accepted by PayTokenFlow.checkAndSubmitPay.
     */
    public static final String STATE_AGREEMENT = "A";

    public static final String STATE_NONE = "0";

    public static final String STATE_PASSWORD = "1";

    public static final String PRODUCT_CARD = "8";

    public static final String RESULT_OK = "0";

    public static final String RESULT_PENDING = "1";

    public static final int CODE_LENGTH_A = 13;

    public static final int CODE_LENGTH_B = 19;

    public static final int RETRY_COUNT = 3;

    public static final int TIMEOUT_SHORT = 6;

    public static final int TIMEOUT_LONG = 4;

    public static final int MAX_ITEMS = 10;

    public static final String ERROR_NONE = "0";

    public static byte BYTE_OFF = 0;

    public static byte BYTE_ON = 1;

}
