package com.elrora.netinfo;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays React Native's part. Starts MainActivity, prints the modules' names as JS sees
 * them, then performs the bridge calls given in the system property "calls" (separated by ';',
 * each "Module.method arg ..."; a JSON object is a ReadableMap; the Promise comes last) and prints
 * how each settles. Not part of the plain test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final Pattern ARGUMENT = Pattern.compile("\\{.*}|\\S+");
    private static final long CALL_TIME_MS = 60_000;

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        for (NativeModule module : harness.modules) {
            System.out.println("module: " + module.getName());
        }
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isBlank()) {
                String outcome;
                try {
                    outcome = perform(harness, call.trim());
                } catch (InvocationTargetException e) {
                    outcome = "threw: " + e.getCause();
                } catch (RuntimeException e) {
                    outcome = "threw on the main thread: " + e;
                }
                System.out.println(call.trim() + " -> " + outcome);
            }
        }
    }

    private static String perform(AppHarness harness, String call) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher matcher = ARGUMENT.matcher(call);
        while (matcher.find()) {
            words.add(matcher.group());
        }
        String[] target = words.remove(0).split("\\.");
        NativeModule module = harness.module(target[0]);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(target[1]) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                AppHarness.Call promise = new AppHarness.Call();
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == Promise.class ? promise : convert(types[i], words.get(i));
                }
                method.setAccessible(true);
                Object returned = method.invoke(module, args);
                if (types.length == 0 || types[types.length - 1] != Promise.class) {
                    AppHarness.runLooper(0);
                    return "returned: " + returned;
                }
                return promise.settle(CALL_TIME_MS).toString();
            }
        }
        return "no bridge method " + target[1];
    }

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
            return (ReadableMap) () -> new HashMap<>(map);
        }
        return word;
    }
}
