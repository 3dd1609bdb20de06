// Stand-in for React Native's Arguments: makes the bridge's arrays, held here in plain Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class Arguments {
    public static WritableArray createArray() {
        // A plain-Java list here; React Native returns a native-backed WritableNativeArray.
        return new JavaOnlyArray();
    }

    private static class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
        @Override
        public void pushString(String value) {
            add(value);
        }

        @Override
        public void pushDouble(double value) {
            add(value);
        }

        @Override
        public ArrayList<Object> toArrayList() {
            return new ArrayList<>(this);
        }
    }
}
