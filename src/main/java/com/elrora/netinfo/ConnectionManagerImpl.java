/*
 * Implements the bridge module by delegating to OpenNetworkConnector, NetworkUtils,
 * LocationFetcher and the system services held by MainApplication's component. The connection and
 * location calls are asynchronous and settle their promise from a WifiCallback or
 * LocationCallback. The gateway lookup polls on its own thread, and the routing calls bind or
 * unbind the whole process to a Wi-Fi network. The remaining calls answer at once. Most failures
 * reject under the code "native" with a ConnectionError's string form, while getGatewayIPs rejects
 * with a bare exception.
 */
package com.elrora.netinfo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.calrolor.utils.DebugLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

/**
 * Each bridge method settles its promise through resolve or reject.
 */
class ConnectionManagerImpl extends ConnectionManager {

    /**
     * The same timeout is passed to the connector by both connect methods.
     */
    private static final int CONNECTION_TIMEOUT_SEC = 20;

    private static final String TAG = ConnectionManagerImpl.class.getSimpleName();

    /**
     * The constructor is private, so instances come only from newInstance, which gives callers the
     * abstract ConnectionManager type.
     */
    private ConnectionManagerImpl(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static ConnectionManager newInstance(ReactApplicationContext reactContext) {
        return new ConnectionManagerImpl(reactContext);
    }

    @Override
    @ReactMethod
    public void connectToSecuredWiFi(final String ssid, final String password, final Promise promise) {
        DebugLog.logDebug(TAG, "connectToSecuredWiFi : ssid : " + ssid);
        // The raw string is wrapped in Ssid before it reaches the connector; connectToOpenWiFi
        // passes its ssid unwrapped.
        final Ssid ssidValue = new Ssid(ssid);
        OpenNetworkConnector.getInstance().configureNetworkIfWifiOn(ssidValue, password, true, CONNECTION_TIMEOUT_SEC, new WifiCallback() {
            @Override
            public void onSuccess(String gatewayAddress) {
                // The gateway address is dropped, so JavaScript learns only that the connection
                // succeeded.
                promise.resolve(null);
            }

            @Override
            public void onFailure(ConnectionError error) {
                // The connector's own error is discarded and replaced by a fixed code 1006 error,
                // so every failure on this path looks the same to JavaScript.
                promise.reject("native", new ConnectionError(ConnectionError.DOMAIN, 1006, "Failed to connect to secured Wifi.").toString());
            }
        });
    }

    @Override
    @ReactMethod
    public void connectToOpenWiFi(final String ssid, final Promise promise) {
        DebugLog.logDebug(TAG, "connectToOpenWiFi : ssid : " + ssid);
        OpenNetworkConnector.getInstance().connectToOpenNetwork(ssid, CONNECTION_TIMEOUT_SEC, new WifiCallback() {
            @Override
            public void onSuccess(String gatewayAddress) {
                promise.resolve(null);
            }

            @Override
            public void onFailure(ConnectionError error) {
                // Unlike the secured path, the connector's error is passed through unchanged.
                promise.reject("native", error.toString());
            }
        });
    }

    @Override
    @ReactMethod
    public void disconnect(String ssid, Promise promise) {
        DebugLog.logDebug(TAG, "disconnect : ssid : " + ssid);
        // The promise resolves with the given ssid only when it matches the current SSID and a
        // disconnect was requested. Otherwise it resolves with null and the connection is left
        // alone; for example, disconnect("A") while on "B" gives null. ssid must be non-null
        // because equals is called on it.
        String result = null;
        String currentSsid = NetworkUtils.getCurrentSsid();
        if (ssid.equals(currentSsid)) {
            result = ssid;
            OpenNetworkConnector.getInstance().disconnect();
        }
        promise.resolve(result);

    }

    @Override
    @ReactMethod
    public void getGatewayIPs(int maxNumberOfRetries, int retryIntervalInMS, Promise promise) {
        DebugLog.logDebug(TAG, "getGatewayIPs : maxNumberOfRetries : " + maxNumberOfRetries + ", retryIntervalInMS : " + retryIntervalInMS);
        // Polling runs on a new thread, so the sleeps never block the bridge thread that invoked
        // this method.
        Thread t = new Thread(() -> {
            String gatewayAddress = null;
            // Each attempt that finds no address sleeps before the next, including the last one.
            // With 3 retries and 500 ms, the call can take about 1500 ms before rejecting. Zero or
            // negative retries skip the loop and reject at once.
            for (int i = 0; i < maxNumberOfRetries; i++) {
                try {
                    gatewayAddress = OpenNetworkConnector.getInstance().getGatewayAddress();
                    if (!TextUtils.isEmpty(gatewayAddress)) {
                        break;
                    }
                    Thread.sleep(retryIntervalInMS);
                } catch (InterruptedException e) {
                    // An interrupt stops retrying, and whatever address was found so far still
                    // decides the outcome.
                    break;
                }
            }
            if (!TextUtils.isEmpty(gatewayAddress)) {
                // On success the promise resolves with a one-element array holding the address.
                WritableArray array = Arguments.createArray();
                array.pushString(gatewayAddress);
                promise.resolve(array);
            } else {
                // A null or empty address rejects with an exception that carries no code or
                // message.
                promise.reject(new Exception());
            }
        });
        t.start();
    }

    @Override
    @ReactMethod
    public void getCurrentSSID(Promise promise) {
        String ssid = NetworkUtils.getCurrentSsid();
        DebugLog.logDebug(TAG, "getCurrentSSID : ssid : " + ssid);
        promise.resolve(ssid);
    }

    @Override
    @ReactMethod
    public void forceNetworkRoute(Promise promise) {
        DebugLog.logDebug(TAG, "forceNetworkRoute");
        // getActiveNetwork and bindProcessToNetwork need API 23. On older devices, or when
        // NetworkUtils reports that mobile data is not allowed, the call resolves without changing
        // routing.
        if (Build.VERSION.SDK_INT >= 23 && NetworkUtils.isMobileDataAllowed()) {
            final ConnectivityManager connectivityManager = MainApplication.getComponent().getConnectivityManager();
            Network network = connectivityManager.getActiveNetwork();
            DebugLog.logDebug(TAG, "default network : " + network);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // The request matches only Wi-Fi networks with internet capability, and the promise is
            // settled only when such a network reaches onAvailable.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            NetworkRequest request = builder.build();
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    try {
                        DebugLog.logDebug(TAG, "obtained network : " + network.toString());
                        // Binding the process sends its later sockets over this network instead of
                        // the system default, until resetNetworkRoute unbinds it. A false result
                        // and a thrown exception are both reported as the same code 1008 error.
                        if (connectivityManager.bindProcessToNetwork(network)) {
                            Network currentNetwork = connectivityManager.getActiveNetwork();
                            DebugLog.logDebug(TAG, "bound network : " + currentNetwork);
                            promise.resolve(null);
                        } else {
                            promise.reject("native", new ConnectionError(ConnectionError.DOMAIN, 1008, "Binding network failed.").toString());
                        }
                    } catch (Exception e) {
                        DebugLog.logException(TAG, e);
                        promise.reject("native", new ConnectionError(ConnectionError.DOMAIN, 1008, "Binding network failed.").toString());
                    } finally {
                        // The callback is unregistered whether or not the bind succeeded.
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                }
            });
        } else {
            promise.resolve(null);
        }
    }

    @Override
    @ReactMethod
    public void resetNetworkRoute(Promise promise) {
        DebugLog.logDebug(TAG, "resetNetworkRoute");
        // This uses the same gate as forceNetworkRoute, so wherever forcing is skipped, resetting
        // is skipped too and simply resolves.
        if (Build.VERSION.SDK_INT >= 23 && NetworkUtils.isMobileDataAllowed()) {
            try {
                ConnectivityManager connectivityManager = MainApplication.getComponent().getConnectivityManager();
                Network network = connectivityManager.getActiveNetwork();
                DebugLog.logDebug(TAG, "current network : " + network);
                // Passing null clears any process binding and returns routing to the system
                // default network.
                if (connectivityManager.bindProcessToNetwork(null)) {
                    network = connectivityManager.getActiveNetwork();
                    DebugLog.logDebug(TAG, "reset network to : " + network);
                    promise.resolve(null);
                } else {
                    promise.reject("native", new ConnectionError(ConnectionError.DOMAIN, 1008, "Binding network failed.").toString());
                }
            } catch (Exception e) {
                DebugLog.logException(TAG, e);
                promise.reject("native", new ConnectionError(ConnectionError.DOMAIN, 1008, "Binding network failed.").toString());
            }
        } else {
            promise.resolve(null);
        }
    }

    @Override
    @ReactMethod
    public void getLocation(boolean enableHighAccuracy, int timeout, int maxAge, final Promise promise) {
        // A new LocationFetcher is created for each call, so concurrent requests do not share
        // fetcher state.
        LocationFetcher locationFetcher = new LocationFetcher();
        locationFetcher.start(enableHighAccuracy, timeout, maxAge, new LocationCallback() {
            @Override
            public void onResult(WritableArray location, ConnectionError error) {
                // A non-null location means success. Otherwise error must be non-null, because its
                // toString is called for both the log and the rejection.
                if (location != null) {
                    DebugLog.logDebug(TAG, "getLocation : " + location);
                    promise.resolve(location);
                } else {
                    DebugLog.logDebug(TAG, "getLocation : " + error.toString());
                    promise.reject("native", error.toString());
                }
            }
        });
    }

    @Override
    @ReactMethod
    public void checkLocationServiceStatus(Promise promise) {
        LocationManager locationManager = (LocationManager) MainApplication.getComponent().getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The result is true when either the network or the GPS provider is enabled; no other
        // providers are checked.
        promise.resolve(network_enabled || gps_enabled);
    }

    @Override
    @ReactMethod
    public void checkLocationPermission(Promise promise) {
        // Only fine location is checked, so a grant of coarse location alone yields false.
        boolean result = ContextCompat.checkSelfPermission(MainApplication.getComponent().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        DebugLog.logDebug(TAG, "checkLocationPermission : " + result);
        promise.resolve(result);
    }

    @Override
    @ReactMethod
    public void navigateToLocationService(Promise promise) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        MainApplication.getComponent().getContext().startActivity(intent);
        // The promise resolves as soon as the settings screen is started, not when the user comes
        // back.
        promise.resolve(null);
    }

    @Override
    @ReactMethod
    public void navigateToPermissionPage(Promise promise) {
        Context context = MainApplication.getComponent().getContext();
        try {
            //Open the specific App Info page:
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI limits the details screen to this app. If no activity can handle it,
            // the catch opens the general settings screen instead.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //Open the generic Apps page:
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
        // The promise resolves with null after either screen is launched.
        promise.resolve(null);
    }

    /**
     * Connector result: onSuccess receives the gateway address, which may be null, onFailure the
     * error.
     */
    interface WifiCallback {
        void onSuccess(String gatewayAddress);

        void onFailure(ConnectionError error);
    }

    /**
     * Callers in this class treat a non-null location as success and otherwise read error.
     */
    interface LocationCallback {
        void onResult(WritableArray location, ConnectionError error);
    }
}
