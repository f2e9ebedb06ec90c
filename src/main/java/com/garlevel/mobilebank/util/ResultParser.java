/*
 * Text that is not a JSON object makes parse throw JSONException; it never returns null for such
 * text.
 */
package com.garlevel.mobilebank.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON result a bank app hands back.
 */
public class ResultParser {
    public static JSONObject parse(String result) throws JSONException {
        return new JSONObject(result);
    }
}
