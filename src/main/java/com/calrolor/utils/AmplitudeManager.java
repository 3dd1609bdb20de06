/*
 * Declares the analytics bridge module that JavaScript calls to log events, to set user properties
 * or the user ID, and to read that ID back. getName registers it under this base class name.
 */
package com.calrolor.utils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public abstract class AmplitudeManager extends ReactContextBaseJavaModule {

    public AmplitudeManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return AmplitudeManager.class.getSimpleName();
    }

    @ReactMethod
    public abstract void logEvent(String event);

    @ReactMethod
    public abstract void logEventWithProperties(String event, ReadableMap params);

    @ReactMethod
    public abstract void setUserProperties(ReadableMap params);

    @ReactMethod
    public abstract void setUserID(String id);

    /**
     * The ID comes back through the Promise, because this bridge method returns nothing directly.
     */
    @ReactMethod
    public abstract void getUserID(Promise promise);
}
