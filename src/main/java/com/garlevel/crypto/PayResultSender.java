/*
 * Ends a flow: sendResult finishes every activity ActivityTracker holds, then passes the JSON
 * result to DeviceEnv's callback if one is set. prepare keeps the caller's context in a static
 * field. hasPhonePermission checks READ_PHONE_STATE for the given context. randomString builds
 * one-time keys from a shared SecureRandom.
 */
package com.garlevel.crypto;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.garlevel.core.ActivityTracker;
import com.garlevel.core.DeviceEnv;
import com.garlevel.core.PayCallback;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Hands the flow's result to the caller's PayCallback and closes the SDK's tracked pay screens.
 */
public class PayResultSender {
    /**
     * 62 characters: lowercase, uppercase and digits.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each prepare call overwrites it, so only the latest flow's context is kept.
     */
    private static Context callerContext;

    /** Keeps the caller's context for the flow that starts. */
    public static void prepare(Context context) {
        callerContext = context;
    }

    public static boolean hasPhonePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void sendResult(JSONObject result) {
        // The screens are finished first and the callback runs second; the caller gets the result
        // after finishAll has emptied the tracker.
        ActivityTracker.getInstance().finishAll();
        PayCallback callback = DeviceEnv.getCallback();
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /** Random letters and digits, used for the one-time keys of a request packet. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        // Each character is drawn uniformly from the 62 in CHARS. A length of 0 gives "", and a
        // negative length makes the StringBuilder constructor throw.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
