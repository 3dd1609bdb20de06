/*
 * Registers nothing with React Native, because both lists it returns are empty.
 */
package com.elrora.netinfo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CryptoReactPackage implements ReactPackage {

    /**
     * No module of this code belongs to this package.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Collections.emptyList is one shared immutable list, so React Native can read it, but any
        // attempt to add a module to it throws UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
