// Stand-in for React Native's NativeModule: a Java object the host exposes to JS under getName().
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
