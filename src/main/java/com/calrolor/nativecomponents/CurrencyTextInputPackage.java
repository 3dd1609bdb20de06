/*
 * Registers one native module with React Native, the currency input manager built by its factory,
 * and no view managers.
 */
package com.calrolor.nativecomponents;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CurrencyTextInputPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Each call builds a new module instance; the returned list has a fixed size.
        return Arrays.asList(CurrencyTextInputManagerImpl.newInstance(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
