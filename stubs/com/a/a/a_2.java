// Stand-in for the analytics client (an analytics service, not rebuilt), under its obfuscated name: keeps what it is given, logs each call and sends nothing.
package com.a.a;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class a_2 {
    private static final String TAG = "a_2";
    private static final a_2 instance = new a_2();

    private String apiKey;
    private String userId;
    private JSONObject userProperties = new JSONObject();

    public static a_2 a() {
        return instance;
    }

    public a_2 a(Application application, String apiKey) {
        this.apiKey = apiKey;
        Log.i(TAG, "initialize: apiKey: " + apiKey);
        return this;
    }

    public a_2 a(boolean enabled) {
        Log.i(TAG, "setting: " + enabled);
        return this;
    }

    public a_2 a(int level) {
        Log.i(TAG, "setting: " + level);
        return this;
    }

    public a_2 a(Application application) {
        Log.i(TAG, "tracking: " + application.getPackageName());
        return this;
    }

    public void a(JSONObject properties) {
        userProperties = properties;
        Log.i(TAG, "userProperties: " + properties);
    }

    public void c(String userId) {
        this.userId = userId;
        Log.i(TAG, "userId: " + userId);
    }

    public String c() {
        return userId;
    }

    public void a(String event, JSONObject properties) {
        Log.i(TAG, "event: " + event + "; properties: " + properties + "; userId: " + userId);
    }
}
