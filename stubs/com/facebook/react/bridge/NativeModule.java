// Stand-in for React Native's NativeModule: a module that the bridge registers under its name.
package com.facebook.react.bridge;

/**
 * Only getName here, unlike React Native's interface.
 */
public interface NativeModule {
    String getName();
}
