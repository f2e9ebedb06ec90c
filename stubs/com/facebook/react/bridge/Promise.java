// Stand-in for React Native's Promise: the JS promise a @ReactMethod settles.
package com.facebook.react.bridge;

/**
 * React Native's Promise also has reject overloads that take a code and a message, which this stub
 * leaves out.
 */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
