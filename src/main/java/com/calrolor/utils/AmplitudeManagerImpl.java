/*
 * Implements the analytics bridge module by forwarding each call to AmplitudeLogger. The class is
 * package-private and its constructor is private, so newInstance is the only way to build it.
 */
package com.calrolor.utils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

class AmplitudeManagerImpl extends AmplitudeManager {

    private AmplitudeManagerImpl(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    static public AmplitudeManager newInstance(ReactApplicationContext reactApplicationContext) {
        return new AmplitudeManagerImpl(reactApplicationContext);
    }

    @ReactMethod
    public Map<String, Object> getConstants() {
        // Adds nothing of its own and returns the inherited constants.
        return super.getConstants();
    }

    @ReactMethod
    public void logEvent(String event) {
        AmplitudeLogger.logEvent(event);
    }

    @ReactMethod
    public void logEventWithProperties(String event, ReadableMap params) {
        // toHashMap turns the bridge map into a plain Java map, nested maps and arrays included,
        // before it is copied into JSON.
        AmplitudeLogger.logEventWithProperties(event, params.toHashMap());
    }

    @ReactMethod
    public void setUserProperties(ReadableMap params) {
        AmplitudeLogger.setUserProperties(params.toHashMap());
    }

    @ReactMethod
    public void setUserID(String id) {
        AmplitudeLogger.setUserID(id);
    }

    @ReactMethod
    public void getUserID(Promise promise) {
        // Resolves with whatever user ID is stored on the shared instance.
        promise.resolve(AmplitudeLogger.getUserID());
    }
}
