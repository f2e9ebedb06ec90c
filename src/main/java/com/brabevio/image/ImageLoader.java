/*
 * Only records that init has been called. isInitialized reports that flag, and volatile makes it
 * visible across threads.
 */
package com.brabevio.image;

/** The app's image loading, over Fresco's pipeline once Fresco is set up. */
public class ImageLoader {
    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
