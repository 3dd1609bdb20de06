package com.elrora.netinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.calrolor.utils.AmplitudeManager;
import com.calrolor.utils.Utils;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStart() {
        AppHarness harness = new AppHarness();
        NetworkServices component = MainApplication.getComponent();
        assertSame(harness.app, component.getContext());
        assertSame(harness.app.getSystemService(Context.WIFI_SERVICE), component.getWifiManager());
        assertSame(component.getConnectivityManager(), component.getConnectivityManager());
        assertSame(harness.app.getSystemService(Context.CONNECTIVITY_SERVICE), component.getConnectivityManager());

        String apiKey = harness.app.getString(R.string.amplitude_api_key);
        assertTrue(logged("a_2", "apiKey: " + apiKey));

        List<String> names = new ArrayList<>();
        for (NativeModule module : harness.modules) {
            names.add(module.getName());
        }
        assertEquals(Arrays.asList("ConnectionManager", "Utils", "AmplitudeManager", "CurrencyTextInputManager"), names);
    }

    @Test
    public void amplitudeManager() {
        AmplitudeManager amplitude = new AppHarness().module("AmplitudeManager");
        amplitude.setUserID("u-42");
        AppHarness.Call call = new AppHarness.Call();
        amplitude.getUserID(call);
        assertEquals("u-42", call.value);

        amplitude.logEvent("open");
        assertTrue(logged("b", "event: open; data: {}"));
        assertTrue(logged("a_2", "event: open; properties: {}"));

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("price", 3);
        ReadableMap params = () -> properties;
        amplitude.logEventWithProperties("buy", params);
        assertTrue(logged("b", "event: buy; data: {\"price\":3}"));
        assertTrue(logged("a_2", "event: buy; properties: {\"price\":3}"));

        amplitude.setUserProperties(params);
        assertTrue(logged("a_2", "userProperties: {\"price\":3}"));
    }

    @Test
    public void getDeviceID() {
        AppHarness harness = new AppHarness();
        Settings.Secure.putString(harness.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppHarness.Call call = new AppHarness.Call();
        harness.<Utils>module("Utils").getDeviceID(call);
        assertEquals("9774d56d682e549c", call.value);
    }
}
