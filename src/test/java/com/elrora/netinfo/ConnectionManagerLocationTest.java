/*
 * Robolectric tests of ConnectionManager's location calls. Each test gets a fresh AppHarness whose
 * app has fine-location permission and both the GPS and network providers on. A test then reshapes
 * the shadowed LocationManager or the permission and calls a module method, passing an
 * AppHarness.Call as its promise. It checks how that call settles: a [latitude, longitude] array,
 * a boolean, or a message carrying the module's error code.
 */
package com.elrora.netinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.facebook.react.bridge.WritableArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerLocationTest {
    private AppHarness harness;
    private ConnectionManager module;
    private LocationManager locationManager;

    @Before
    public void startApp() {
        harness = new AppHarness();
        module = harness.module("ConnectionManager");
        locationManager = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
        // Permission and both providers are set up front, so each test only switches off what it
        // checks.
        shadowOf(harness.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Timestamps the fix ageMs before now, so the module's maxAge check sees its age: 1_000 passes
     * a maxAge of 60_000, and 600_000 does not.
     */
    private static Location fix(String provider, double latitude, double longitude, long ageMs) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis() - ageMs);
        return location;
    }

    /**
     * Returns the call unsettled, because the module may be waiting for an update; the caller
     * chooses how long to settle it.
     */
    private AppHarness.Call getLocation(boolean enableHighAccuracy, int timeout, int maxAge) {
        AppHarness.Call call = new AppHarness.Call();
        module.getLocation(enableHighAccuracy, timeout, maxAge, call);
        return call;
    }

    private static void assertLocation(AppHarness.Call call, double latitude, double longitude) {
        assertTrue(call.toString(), call.value instanceof WritableArray);
        // Both sides hold boxed Doubles, matching the stub array's pushDouble, so 52.5 and 13.4
        // compare equal element by element.
        assertEquals(Arrays.<Object>asList(latitude, longitude), ((WritableArray) call.value).toArrayList());
    }

    @Test
    public void getLocationAnswersFromLastFixOrUpdate() throws Exception {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 1_000));
        // A GPS fix 1 s old is within the 60 s maxAge, so the call resolves without waiting for an
        // update.
        assertLocation(getLocation(true, 5_000, 60_000).settle(0), 52.5, 13.4);

        // Too old a last fix: the network provider is asked for one update.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 2, 600_000));
        AppHarness.Call call = getLocation(false, 5_000, 60_000).settle(1_000);
        // Still open after 1 s, because no update has arrived and the 5 s timeout has not run out.
        assertFalse(call.settled);
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.1, 11.6, 0));
        assertLocation(call.settle(1_000), 48.1, 11.6);
        // Once it has answered, the module has removed its update listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getLocationFailures() throws Exception {
        // There is no last fix and no update within the 5 s timeout, so after 6 s the call is
        // rejected with 1007.
        AppHarness.Call noUpdate = getLocation(true, 5_000, 60_000).settle(6_000);
        assertTrue(noUpdate.toString(), String.valueOf(noUpdate.message).contains("code: 1007,"));

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // GPS is still on, yet this low-accuracy call fails at settle(0), so it does not fall back
        // to GPS.
        AppHarness.Call off = getLocation(false, 5_000, 60_000).settle(0);
        assertTrue(off.toString(), String.valueOf(off.message).contains("code: 1007,"));
    }

    private Object resolved(java.util.function.Consumer<AppHarness.Call> method) {
        AppHarness.Call call = new AppHarness.Call();
        method.accept(call);
        // The method must answer before it returns, with no error code; its value is handed back
        // for comparison.
        assertTrue(call.toString(), call.settled && call.code == null);
        return call.value;
    }

    @Test
    public void checkLocationServiceStatus() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Either provider being on is enough: network alone gives true, neither gives false, and
        // GPS alone gives true again.
        assertEquals(true, resolved(module::checkLocationServiceStatus));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, resolved(module::checkLocationServiceStatus));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, resolved(module::checkLocationServiceStatus));
    }

    @Test
    public void checkLocationPermission() {
        assertEquals(true, resolved(module::checkLocationPermission));
        shadowOf(harness.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer follows the ACCESS_FINE_LOCATION grant: true as set up, false once denied.
        assertEquals(false, resolved(module::checkLocationPermission));
    }

    @Test
    public void navigateToSettings() {
        resolved(module::navigateToLocationService);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(harness.app).getNextStartedActivity().getAction());

        resolved(module::navigateToPermissionPage);
        Intent intent = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The app-details page is opened for the app's own package, given as a package: URI.
        assertEquals("package:com.elrora.netinfo", intent.getDataString());
    }
}
