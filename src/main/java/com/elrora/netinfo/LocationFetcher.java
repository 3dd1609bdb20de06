/*
 * Asks Android's LocationManager for one fix and turns the outcome into a callback. start stores
 * the callback and posts the request to the main looper. request then either answers at once or
 * registers for a single live update guarded by a timeout. Every path ends in answer, which takes
 * the callback and sets it to null before doing anything else, so any later fix or timeout is
 * ignored. The handler, the listener registration and the timeout runnable are shared between
 * these steps, and all of them run on the main thread.
 */
package com.elrora.netinfo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calrolor.utils.DebugLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;

/**
 * Fetches one location fix and answers the callback exactly once, on the main thread: with
 * [latitude, longitude], or with a null location and error 1007.
 */
class LocationFetcher implements LocationListener {

    private static final String TAG = LocationFetcher.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs only when no fix has arrived by the time the timeout expires; answer removes it as soon
     * as any outcome is delivered.
     */
    private final Runnable timeoutNotifier = () -> answer(null, "Location request timed out.");
    private LocationManager locationManager;
    private ConnectionManagerImpl.LocationCallback callback;

    /**
     * timeout and maxAge are milliseconds: timeout goes to postDelayed and maxAge is compared with
     * a difference of millisecond clocks. The callback is stored before the request is posted, so
     * no outcome can arrive while it is still unset.
     */
    void start(final boolean enableHighAccuracy, final int timeout, final int maxAge, ConnectionManagerImpl.LocationCallback callback) {
        this.callback = callback;
        // enableHighAccuracy selects GPS, otherwise the network provider is used; posting the
        // request keeps all LocationManager work on the main looper.
        handler.post(() -> request(enableHighAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, timeout, maxAge));
    }

    private void request(String provider, int timeout, int maxAge) {
        locationManager = (LocationManager) MainApplication.getComponent().getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (!locationManager.isProviderEnabled(provider)) {
                answer(null, "Location provider " + provider + " is disabled.");
                return;
            }
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            // For example, with maxAge 60000 a fix taken 30 s ago is answered at once, while a fix
            // taken 90 s ago leads to a live request.
            if (lastKnown != null && System.currentTimeMillis() - lastKnown.getTime() <= maxAge) {
                answer(lastKnown, null);
                return;
            }
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            // The timeout is armed only after the live request; the early returns above answer
            // without ever posting it.
            handler.postDelayed(timeoutNotifier, timeout);
        } catch (SecurityException e) {
            DebugLog.logException(TAG, e);
            answer(null, "Location permission denied.");
        }
    }

    private void answer(Location location, String message) {
        if (callback == null) {
            return;
        }
        // The callback is taken and cleared first, so a second call of answer, such as a late fix
        // after the timeout, returns at the null check above.
        ConnectionManagerImpl.LocationCallback answered = callback;
        callback = null;
        handler.removeCallbacks(timeoutNotifier);
        // locationManager was set in request, which every path to answer passes through first.
        locationManager.removeUpdates(this);

        if (location != null) {
            // Position carries the fix time as well, but only the two coordinates are pushed to
            // JS.
            Position position = new Position(location.getTime(), new Coordinates(location.getLatitude(), location.getLongitude()));
            WritableArray array = Arguments.createArray();
            array.pushDouble(position.coords.latitude);
            array.pushDouble(position.coords.longitude);
            answered.onResult(array, null);
        } else {
            answered.onResult(null, new ConnectionError(ConnectionError.DOMAIN, 1007, message));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        answer(location, null);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
