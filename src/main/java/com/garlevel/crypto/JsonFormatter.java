/*
 * Copies a JSON object's top-level entries through a TreeMap so the keys come out in String order.
 * Only the top level is reordered; nested objects and arrays are kept as they are.
 */
package com.garlevel.crypto;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Gives a copy of a request with its top-level keys in sorted order, so a request's text does not
 * depend on the order its fields were put in.
 */
public class JsonFormatter {
    public static JSONObject format(JSONObject json) {
        // For example, {"b":1,"a":2} becomes {"a":2,"b":1}. Keys are unique in the source, so
        // nothing collides.
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            sorted.put(key, json.opt(key));
        }
        JSONObject result = new JSONObject();
        for (String key : sorted.keySet()) {
            // A failed put is printed and skipped, so that key is missing from the result instead
            // of the call failing.
            try {
                result.put(key, sorted.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
