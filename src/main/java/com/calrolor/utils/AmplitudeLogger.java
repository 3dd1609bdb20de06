/*
 * Wraps the shared Amplitude analytics instance in static methods. initialize configures that
 * instance, and the other methods set the user or log events on it. Property maps are copied into
 * a JSONObject first, and every event is also written to the Android log before it is sent.
 */
package com.calrolor.utils;

import android.app.Application;
import android.util.Log;

import com.amplitude.api.Amplitude;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeLogger {
    static private final String LOG_TAG = "b";

    public static void initialize(Application application,
                                  String apiKey) {
        // Turns off the SDK's own logging and enables foreground tracking for this application.
        Amplitude.getInstance()
            .initialize(application, apiKey)
            .enableLogging(false)
            .setLogLevel(Log.DEBUG)
            .enableForegroundTracking(application);
    }

    public static void logEventWithProperties(String event, Map<String, Object> params) {
        sendEvent(event, toJson(params));
    }

    public static void setUserProperties(Map<String, Object> params) {
        JSONObject jsonObject = toJson(params);
        Amplitude.getInstance().setUserProperties(jsonObject);
    }

    public static void setUserID(String id) {
        Amplitude.getInstance().setUserId(id);
    }

    public static String getUserID() {
        return Amplitude.getInstance().getUserId();
    }

    public static void logEvent(String event) {
        sendEvent(event, new JSONObject());
    }

    private static void sendEvent(String event, JSONObject json) {
        Log.d(LOG_TAG, String.format("logged: event: %s; data: %s", event, json.toString()));
        Amplitude.getInstance().logEvent(event, json);
    }

    private static JSONObject toJson(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException ends the loop, so keys before the failing one are kept and keys
            // after it are dropped; a null map throws.
            for (String key : map.keySet()) {
                json.put(key, map.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
