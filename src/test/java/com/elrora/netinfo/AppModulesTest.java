/*
 * Starts the app through AppHarness and checks three areas. First, that MainApplication's
 * component hands out the app's own context and system services, that the analytics client got the
 * key from resources, and that the modules are registered in order. Second, that the analytics
 * module logs each event and stores events, the user id and user properties in the analytics
 * client's database. Third, that the device-id module resolves to the ANDROID_ID set on the
 * device.
 */
package com.elrora.netinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.amplitude.api.Amplitude;
import com.calrolor.utils.AmplitudeManager;
import com.calrolor.utils.Utils;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {

    private static boolean logged(String tag, String text) {
        // ShadowLog keeps every log call made during the test, so a match in any line under the
        // tag counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A field of the analytics client, or of its database helper; both live as long as the JVM. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so the name must be declared on that
        // class itself.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The events and identifies that the client has stored to send, once its thread stored last. */
    private static String stored(String last) throws Exception {
        File file = (File) field(field(Amplitude.getInstance(), "dbHelper"), "file");
        String stored = "";
        // The analytics client stores on a thread of its own, so the database is read every 50 ms,
        // at most 100 times (about 5 s), until last appears. On a timeout the last read, possibly
        // empty, is returned, and the asserts print it as their message.
        for (int i = 0; i < 100 && !stored.contains(last); i++) {
            Thread.sleep(50);
            if (file.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Events and identifies live in two tables; UNION ALL puts both event columns into
                // one dump for the contains checks.
                stored = DatabaseUtils.dumpCursorToString(db.rawQuery("SELECT event FROM events UNION ALL SELECT event FROM identifys", null));
                db.close();
            }
        }
        return stored;
    }

    @Test
    public void appStart() throws Exception {
        AppHarness harness = new AppHarness();
        NetworkServices component = MainApplication.getComponent();
        assertSame(harness.app, component.getContext());
        assertSame(harness.app.getSystemService(Context.WIFI_SERVICE), component.getWifiManager());
        // Two calls returning the same instance show that the component keeps one
        // ConnectivityManager instead of fetching a new one on each call.
        assertSame(component.getConnectivityManager(), component.getConnectivityManager());
        assertSame(harness.app.getSystemService(Context.CONNECTIVITY_SERVICE), component.getConnectivityManager());

        String apiKey = harness.app.getString(R.string.amplitude_api_key);
        // The client was initialised at app start; its key is read back from a private field.
        assertEquals(apiKey, field(Amplitude.getInstance(), "apiKey"));

        List<String> names = new ArrayList<>();
        for (NativeModule module : harness.modules) {
            names.add(module.getName());
        }
        // The order follows MainApplication's package order and, within a package, the order of
        // that package's list.
        assertEquals(Arrays.asList("ConnectionManager", "Utils", "AmplitudeManager", "CurrencyTextInputManager"), names);
    }

    @Test
    public void amplitudeManager() throws Exception {
        AmplitudeManager amplitude = new AppHarness().module("AmplitudeManager");
        amplitude.setUserID("u-42");
        amplitude.logEvent("open");
        // The module logs under the tag "b" as "event: NAME; data: JSON", with {} when there are
        // no properties.
        assertTrue(logged("b", "event: open; data: {}"));

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("price", 3);
        // A lambda serves as ReadableMap, so the interface as built here has one abstract method,
        // which returns the property map.
        ReadableMap params = () -> properties;
        amplitude.logEventWithProperties("buy", params);
        assertTrue(logged("b", "event: buy; data: {\"price\":3}"));
        amplitude.setUserProperties(params);

        // $set appears only in the identify sent last, so the poll waits for it.
        String stored = stored("$set");
        assertTrue(stored, stored.contains("\"event_type\":\"open\",\"timestamp\""));
        assertTrue(stored, stored.contains("\"event_type\":\"buy\",\"timestamp\""));
        assertTrue(stored, stored.contains("\"user_id\":\"u-42\""));
        assertTrue(stored, stored.contains("\"event_properties\":{\"price\":3}"));
        assertTrue(stored, stored.contains("\"user_properties\":{\"$set\":{\"price\":3}}"));
        AppHarness.Call call = new AppHarness.Call();
        amplitude.getUserID(call);
        // value is read without settling the call, so getUserID must resolve before it returns.
        assertEquals("u-42", call.value);
    }

    @Test
    public void getDeviceID() {
        AppHarness harness = new AppHarness();
        // ANDROID_ID is set after the modules are built, so the value only matches if the module
        // reads Settings.Secure at call time.
        Settings.Secure.putString(harness.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppHarness.Call call = new AppHarness.Call();
        harness.<Utils>module("Utils").getDeviceID(call);
        assertEquals("9774d56d682e549c", call.value);
    }
}
