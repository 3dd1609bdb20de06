/*
 * Hands React Native the native modules of this package, the device-id module and then the
 * analytics module, and no view managers; the order of the list is the order in which the modules
 * are registered.
 */
package com.calrolor.utils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CryptoboxReactPackage implements ReactPackage {

    /**
     * Registers the device-id and analytics modules, both built through newInstance because their
     * constructors are private.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // The explicit NativeModule type argument makes asList build a List<NativeModule> from two
        // different module classes, which the declared return type needs.
        return Arrays.<NativeModule>asList(
                UtilsImpl.newInstance(context),
                AmplitudeManagerImpl.newInstance(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
