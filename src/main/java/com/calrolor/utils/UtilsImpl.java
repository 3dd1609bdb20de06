/*
 * Implements the utilities module by reading the Android secure setting ANDROID_ID and resolving
 * the Promise with it.
 */
package com.calrolor.utils;

import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

class UtilsImpl extends Utils {
    static private final String TAG = "UtilsImpl";

    private UtilsImpl(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    /**
     * The constructor is private, so this factory is the only way to build the module.
     */
    static public Utils newInstance(ReactApplicationContext reactApplicationContext) {
        return new UtilsImpl(reactApplicationContext);
    }

    @ReactMethod
    public void getDeviceID(Promise promise) {
        // ANDROID_ID differs from device to device (from O on, also per signing key and user).
        String value = Settings.Secure.getString(getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // This line appears only when DebugLog is enabled.
        DebugLog.logDebug(TAG, "getDeviceId : " + value);
        promise.resolve(value);
    }
}
