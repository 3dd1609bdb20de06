// Stand-in for React Native's WritableArray: an array handed back to JS.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Only string and double pushes here.
 */
public interface WritableArray {
    void pushString(String value);

    void pushDouble(double value);

    ArrayList<Object> toArrayList();
}
