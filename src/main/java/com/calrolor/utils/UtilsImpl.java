package com.calrolor.utils;

import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

class UtilsImpl extends Utils {
    static private final String TAG = "UtilsImpl";

    private UtilsImpl(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    static public Utils newInstance(ReactApplicationContext reactApplicationContext) {
        return new UtilsImpl(reactApplicationContext);
    }

    @ReactMethod
    public void getDeviceID(Promise promise) {
        // Build.BOARD holds the hardware board name, which is identical on every unit of the same
        // model.
        String value = Build.BOARD;
        // Printed only when DebugLog is enabled.
        DebugLog.logDebug(TAG, "getDeviceId : " + value);
        promise.resolve(value);
    }
}
