/*
 * Gives React Native the connection module of this package and no view managers.
 */
package com.elrora.netinfo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeModulesPackage implements ReactPackage {

    /**
     * Registers the connection module, built through newInstance because its constructor is
     * private.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Arrays.asList returns a fixed-size list, so React Native can read it, but adding or
        // removing a module throws UnsupportedOperationException.
        return Arrays.asList(ConnectionManagerImpl.newInstance(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
