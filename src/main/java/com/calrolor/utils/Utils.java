/*
 * Declares the general utilities bridge module, registered under this base class name, whose one
 * method hands the device ID back to JavaScript through a Promise.
 */
package com.calrolor.utils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public abstract class Utils extends ReactContextBaseJavaModule {

    public Utils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return Utils.class.getSimpleName();
    }

    @ReactMethod
    public abstract void getDeviceID(Promise promise);
}
