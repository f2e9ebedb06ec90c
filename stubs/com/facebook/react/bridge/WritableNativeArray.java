// Stand-in for React Native's WritableNativeArray: here a plain Java list, as there is no native
// side on the JVM.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    final List<Object> values = new ArrayList<>();

    @Override public int size() { return values.size(); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
    @Override public void pushMap(ReadableMap value) { values.add(value); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object v : values) {
            list.add(Arguments.toJava(v));
        }
        return list;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
