/*
 * Declares the React Native bridge module that JavaScript calls for Wi-Fi connection, network
 * routing, gateway lookup and location checks. Every method returns nothing and takes a Promise as
 * its last argument, so results reach JavaScript only through that promise. A concrete subclass
 * supplies the behaviour.
 */
package com.elrora.netinfo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

abstract public class ConnectionManager extends ReactContextBaseJavaModule {

    public ConnectionManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // This uses ConnectionManager.class rather than getClass(), so any subclass is registered
        // on the bridge under the same module name, ConnectionManager.
        return ConnectionManager.class.getSimpleName();
    }

    @ReactMethod
    public abstract void connectToSecuredWiFi(String ssid, String password, Promise promise);

    @ReactMethod
    public abstract void connectToOpenWiFi(String ssid, Promise promise);

    @ReactMethod
    public abstract void disconnect(String ssid, Promise promise);

    @ReactMethod
    public abstract void getGatewayIPs(int maxNumberOfRetries, int retryIntervalInMS, Promise promise);

    @ReactMethod
    public abstract void getCurrentSSID(Promise promise);

    @ReactMethod
    public abstract void forceNetworkRoute(Promise promise);

    @ReactMethod
    public abstract void resetNetworkRoute(Promise promise);

    @ReactMethod
    public abstract void getLocation(boolean enableHighAccuracy, int timeout, int maxAge, Promise promise);

    @ReactMethod
    public abstract void checkLocationServiceStatus(Promise promise);

    @ReactMethod
    public abstract void checkLocationPermission(Promise promise);

    @ReactMethod
    public abstract void navigateToLocationService(Promise promise);

    @ReactMethod
    public abstract void navigateToPermissionPage(Promise promise);
}
