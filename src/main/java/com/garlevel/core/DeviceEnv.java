/*
 * Static state for one pay or sign flow, shared across the SDK without instances. The entry sets
 * the callback and modes. PayResultSender reads the callback to deliver the result. reset returns
 * every field to null or 0 before the next flow.
 */
package com.garlevel.core;

/**
 * State of the running pay or sign flow: the caller's callback and the modes the entry was given.
 */
public class DeviceEnv {
    /**
     * While this is null, sendResult still closes the screens but delivers the result to no one.
     */
    private static PayCallback callback;
    private static int payType;
    private static int runMode;
    private static int env;
    private static int gateType;
    private static int envType;

    /**
     * After reset, getRunMode returns 0 and getCallback returns null until the entry sets them
     * again.
     */
    public static void reset() {
        callback = null;
        payType = 0;
        runMode = 0;
        env = 0;
        gateType = 0;
        envType = 0;
    }

    public static PayCallback getCallback() {
        return callback;
    }

    public static void setCallback(PayCallback payCallback) {
        callback = payCallback;
    }

    public static void setPayType(int type) {
        payType = type;
    }

    public static void setRunMode(int mode) {
        runMode = mode;
    }

    /** The run mode set by the entry; 1 selects the alternate request mode. */
    public static int getRunMode() {
        return runMode;
    }

    public static void setEnv(int environment) {
        env = environment;
    }

    public static int getEnvironment() {
        // Returns the value last given to setEnv, or 0 after reset.
        return env;
    }

    public static int getGateType() {
        return gateType;
    }

    public static int getEnvType() {
        return envType;
    }
}
