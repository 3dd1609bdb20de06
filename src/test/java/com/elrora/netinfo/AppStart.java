/*
 * start builds the harness, fakes the scan results, ANDROID_ID and location permission, and
 * attaches a listener that prints text events; then it sends each call through perform. perform
 * splits the call into words, refreshes the gateway and position, and then either types into the
 * text input or finds the public @ReactMethod of that name by reflection, converts the words to
 * its parameter types and invokes it. After each call, leaveNetworkOutOfRange undoes a join to a
 * network that is not in range, and settle drives the looper and answers pending network requests
 * until the promise settles or CALL_TIME_MS of looper time pass.
 */
package com.elrora.netinfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextChangedEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays React Native's and the device's part. Starts MainActivity, prints the modules'
 * names as JS sees them, renders one text input, then performs the bridge calls given in the
 * system property "calls" (separated by ';', each "Module.method arg ..."; a JSON object is a
 * ReadableMap; the Promise comes last; "type TAG TEXT" types into the text input) and prints how
 * each settles. The device has the networks in range of "wifi", the gateway of "gateway", the
 * position of "location", and an ANDROID_ID. Not part of the plain test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * A JSON object is taken whole, from its brace to the last closing brace, so its spaces do not
     * split it; everything else splits on whitespace. For example, Module.method {"a": 1} 5 gives
     * the words Module.method, {"a": 1} and 5.
     */
    private static final Pattern ARGUMENT = Pattern.compile("\\{.*}|\\S+");
    /**
     * Looper time, not real time, that a promise call is driven before it is reported as not
     * settled.
     */
    private static final long CALL_TIME_MS = 60_000;

    private AppHarness harness;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private ReactEditText textInput;
    /** The SSIDs of the networks in range. */
    private final Set<String> inRange = new HashSet<>();

    @Test
    public void start() throws Exception {
        harness = new AppHarness();
        // These are the instances the component hands out, as AppModulesTest checks, so shadow
        // changes made through them are seen by the modules.
        wifiManager = (WifiManager) harness.app.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NativeModule module : harness.modules) {
            System.out.println("module: " + module.getName());
        }
        scanResults(System.getProperty("wifi", ""));
        // A fixed ANDROID_ID makes the device-id call give the same answer on every run.
        Settings.Secure.putString(harness.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60");
        if (System.getProperty("location") != null) {
            // Location permission is granted only when a position is given.
            shadowOf(harness.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        UIManagerModule uiManager = harness.reactContext.getNativeModule(UIManagerModule.class);
        textInput = new ReactEditText(harness.app);
        // addRootView gives the input its tag, and a type call must name that tag.
        System.out.println("text input: tag " + uiManager.addRootView(textInput));
        uiManager.getEventDispatcher().addListener(event -> {
            ReactTextChangedEvent changed = (ReactTextChangedEvent) event;
            System.out.println("event to JS: tag " + changed.getViewTag() + ", text " + changed.getText()
                    + ", count " + changed.getEventCount());
        });
        for (String call : System.getProperty("calls", "").split(";")) {
            // Blank pieces, such as the one after a trailing ';', are skipped.
            if (!call.isBlank()) {
                String outcome;
                try {
                    outcome = perform(call.trim());
                } catch (InvocationTargetException e) {
                    outcome = "threw: " + e.getCause();
                } catch (RuntimeException e) {
                    outcome = "threw on the main thread: " + e;
                }
                System.out.println(call.trim() + " -> " + outcome);
                // Activities started during the call are drained one by one, so each call prints
                // only the screens it started.
                for (Intent screen; (screen = shadowOf(harness.app).getNextStartedActivity()) != null; ) {
                    System.out.println("screen: " + screen.getAction() + (screen.getData() == null ? "" : " " + screen.getData()));
                }
            }
        }
    }

    /** Each "SSID [capabilities]" becomes a scan result with a BSSID of its own. */
    private void scanResults(String wifi) {
        List<ScanResult> scanResults = new ArrayList<>();
        for (String network : wifi.split(";")) {
            if (!network.isBlank()) {
                // Capabilities are everything from the first '[' on, so "Home [WPA2-PSK]" gives
                // the SSID Home and the capabilities [WPA2-PSK]; without a '[' they are empty,
                // which counts as an open network.
                int capabilities = network.indexOf('[');
                ScanResult scanResult = new ScanResult();
                scanResult.SSID = (capabilities < 0 ? network : network.substring(0, capabilities)).trim();
                scanResult.capabilities = capabilities < 0 ? "" : network.substring(capabilities).trim();
                // BSSIDs count up from 02:00:00:00:00:01 in input order, so they stay unique and
                // pass isMacAddress.
                scanResult.BSSID = String.format("02:00:00:00:00:%02x", scanResults.size() + 1);
                scanResults.add(scanResult);
                inRange.add(scanResult.SSID);
            }
        }
        shadowOf(wifiManager).setScanResults(scanResults);
    }

    /** The gateway and the position, as the device has them when a call is made. */
    private void prepareDevice() throws Exception {
        String gateway = System.getProperty("gateway");
        if (gateway != null) {
            DhcpInfo dhcpInfo = new DhcpInfo();
            dhcpInfo.gateway = ByteBuffer.wrap(InetAddress.getByName(gateway).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
            shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        }
        String location = System.getProperty("location");
        if (location != null) {
            LocationManager locationManager = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
            String[] coordinates = location.split(",");
            // Both providers get the same fix, so it is found whether enableHighAccuracy selects
            // GPS or the network provider.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(coordinates[0].trim()));
                fix.setLongitude(Double.parseDouble(coordinates[1].trim()));
                // The fix is stamped anew before each call, so its age stays near zero and
                // LocationFetcher answers with it unless maxAge is smaller than the few
                // milliseconds that pass.
                fix.setTime(System.currentTimeMillis());
                shadowOf(locationManager).setLastKnownLocation(provider, fix);
            }
        }
    }

    /** The radio joins only a network in range: off any other, Wi-Fi stays on, not connected. */
    private void leaveNetworkOutOfRange() {
        // getCurrentSsid reads the shadow's connection info, so whatever set that info during the
        // call to a network not in range is undone: the WifiInfo is emptied, mobile becomes the
        // active network, and Wi-Fi is marked available but not connected.
        String joined = NetworkUtils.getCurrentSsid();
        if (joined != null && !inRange.contains(joined)) {
            shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
            shadowOf(connectivityManager).setActiveNetworkInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
            shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        }
    }

    /** Settles the call, answering each pending network request with Wi-Fi while the device is on it. */
    private String settle(AppHarness.Call promise) throws InterruptedException {
        for (long waited = 0; !promise.settled && waited < CALL_TIME_MS; waited += 100) {
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
            // Pending NetworkCallbacks are answered only while Wi-Fi is active and connected,
            // which is the case after the call joined a network in range.
            if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI && active.isConnected()) {
                // A copy of the callback list is walked, because a callback may unregister itself
                // while it is called, which would change the list.
                for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivityManager).getNetworkCallbacks())) {
                    callback.onAvailable(connectivityManager.getActiveNetwork());
                }
            }
            // Each round gives the call 100 ms of looper time, so CALL_TIME_MS bounds the wait at
            // 600 rounds.
            promise.settle(100);
        }
        return promise.toString();
    }

    /** Types the text one character at a time, as a keyboard does. */
    private String type(int tag, String text) {
        // The input's id is the tag addRootView gave it.
        if (tag != textInput.getId()) {
            return "no text input with tag " + tag;
        }
        for (char character : text.toCharArray()) {
            textInput.append(String.valueOf(character));
            // The looper runs after every character, so whatever a character posts has run before
            // the next one arrives.
            AppHarness.runLooper(0);
        }
        return "shows: " + textInput.getText();
    }

    private String perform(String call) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher matcher = ARGUMENT.matcher(call);
        while (matcher.find()) {
            words.add(matcher.group());
        }
        // The device is refreshed before every call, so each call sees the gateway and a position
        // stamped just now.
        prepareDevice();
        // target[0] is the module name and target[1] the method; "type" has no dot, so there
        // target has only one element.
        String[] target = words.remove(0).split("\\.");
        if (target[0].equals("type")) {
            return type(Integer.parseInt(words.get(0)), words.get(1));
        }
        NativeModule module = harness.module(target[0]);
        // getMethods gives only public methods, inherited ones included; the first method whose
        // name matches and that carries @ReactMethod is called, so only one overload is ever
        // tried.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(target[1]) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                AppHarness.Call promise = new AppHarness.Call();
                for (int i = 0; i < types.length; i++) {
                    // Words are taken by parameter position, which is why the Promise must come
                    // last; too few words throw IndexOutOfBoundsException, and start prints that
                    // as thrown.
                    args[i] = types[i] == Promise.class ? promise : convert(types[i], words.get(i));
                }
                method.setAccessible(true);
                Object returned = method.invoke(module, args);
                // This runs right after invoke, so a join the call made to a network not in range
                // is undone before the promise is driven.
                leaveNetworkOutOfRange();
                // Without a trailing Promise the call is synchronous: the looper runs once and the
                // return value is printed, which is null for a void method.
                if (types.length == 0 || types[types.length - 1] != Promise.class) {
                    AppHarness.runLooper(0);
                    return "returned: " + returned;
                }
                return settle(promise);
            }
        }
        return "no bridge method " + target[1];
    }

    /**
     * int and Integer, boolean, double and ReadableMap are parsed, and any other type gets the
     * word as a String. Boolean.valueOf gives false for anything but "true" in any letter case,
     * and a malformed number throws NumberFormatException.
     */
    private static Object convert(Class<?> type, String word) throws Exception {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == boolean.class) {
            return Boolean.valueOf(word);
        } else if (type == double.class) {
            return Double.valueOf(word);
        } else if (type == ReadableMap.class) {
            JSONObject json = new JSONObject(word);
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            // The map is copied on each read, so a module that changes what it reads cannot change
            // the next read; nested objects and arrays stay JSONObject and JSONArray values, not
            // maps.
            return (ReadableMap) () -> new HashMap<>(map);
        }
        return word;
    }
}
