// Stand-in for React Native's WritableArray: a JS array Java builds.
package com.facebook.react.bridge;

/**
 * Only pushMap of React Native's push methods.
 */
public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap value);
}
