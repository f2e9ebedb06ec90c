/*
 * Names only. BaseJsonTask takes whichever API name its caller passes, while BaseProcessTask
 * always sends to PAY_PROCESS.
 */
package com.garlevel.securepay.token.model;

/**
 * API names of the token flows, appended to the address taken from the pay URL.
 */
public class ApiEndpoints {
    public static final String PAY_TOKEN_QUERY = "paytokenquery.htm";
    public static final String SIGN_TOKEN_QUERY = "signtokenquery.htm";
    public static final String PAY_PROCESS = "payprocess.htm";
}
