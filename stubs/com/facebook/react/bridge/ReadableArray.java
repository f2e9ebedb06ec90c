// Stand-in for React Native's ReadableArray: a JS array as Java sees it.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Far fewer getters than React Native's.
 */
public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
