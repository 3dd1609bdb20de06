/*
 * Declares the bridge module through which JavaScript attaches and detaches currency formatting on
 * a text input, identified by its view tag.
 */
package com.calrolor.nativecomponents;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public abstract class CurrencyTextInputManager extends ReactContextBaseJavaModule {
    public CurrencyTextInputManager(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // Uses the base class name, so any subclass registers under this same name rather than its
        // own.
        return CurrencyTextInputManager.class.getSimpleName();
    }

    @ReactMethod
    public abstract void mount(Integer viewTag);

    @ReactMethod
    public abstract void unmount(Integer viewTag);
}
