// Stand-in for SoLoader (com.facebook.soloader:soloader), the native library loader React Native
// starts with. The served 0.10.5 AAR does not start under Robolectric: init builds its
// application library source from ApplicationInfo.nativeLibraryDir, which Robolectric leaves null
// (NullPointerException in File.<init>). This host has no native libraries to load on the JVM, so
// init has nothing to set up.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
