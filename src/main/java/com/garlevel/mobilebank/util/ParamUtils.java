/*
 * Converts between the fields of a JSONObject and a URL query string. buildUrl encodes only the
 * values, and parseParams decodes them back as UTF-8.
 */
package com.garlevel.mobilebank.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query strings: built from a JSON object, and read back into one.
 */
public class ParamUtils {
    /**
     * Appends the object's fields as "k=v&..." to url ("?" or "&" as needed; an empty url gives
     * the query alone). Values are URL-encoded in charset, or left as they are when it is null.
     */
    public static String buildUrl(String url, JSONObject params, String charset) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives a non-string value as its text; for example, the number 12 becomes
            // "12".
            String value = params.optString(key);
            if (charset != null) {
                try {
                    value = URLEncoder.encode(value, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Keys are appended as they are; only values are encoded. The first pair gets no "&".
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(value);
        }
        if (url == null || url.length() == 0) {
            return sb.toString();
        }
        // Example: "a?x=1" with {b:"2"} gives "a?x=1&b=2", and "a" gives "a?b=2". An empty params
        // object still adds the separator, so "a" becomes "a?".
        return url + (url.contains("?") ? "&" : "?") + sb;
    }

    /** Reads "k=v&..." (the part after "?" when there is one) into a JSON object, URL-decoded. */
    public static JSONObject parseParams(String query) throws JSONException {
        JSONObject json = new JSONObject();
        // indexOf returns -1 when there is no "?", so the +1 starts at 0 and the whole string is
        // read. query must not be null.
        String q = query.substring(query.indexOf('?') + 1);
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no "=" or an empty key, such as "flag" or "=v". A repeated
            // key keeps its last value.
            if (eq > 0) {
                try {
                    json.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
