/*
 * Builds the app the way a device would: MainActivity is started under Robolectric, and the
 * application it runs in is taken as MainApplication. Every package that MainApplication returns
 * is then handed to one ReactApplicationContext, and the resulting modules are kept in a list that
 * module searches by name. runLooper and Call let a test drive the main looper and wait for a
 * promise to settle, including a promise settled by work on other threads.
 */
package com.elrora.netinfo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amplitude.api.Amplitude;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does and hands its modules to one bridge context as React Native
 * does; shared by the tests and the start example.
 */
public final class AppHarness {
    public final MainApplication app;
    public final ReactApplicationContext reactContext;
    /** The modules of MainApplication's packages, in the order they are registered. */
    public final List<NativeModule> modules = new ArrayList<>();

    public AppHarness() {
        // setup runs the activity through create, start and resume, so whatever launch sets up,
        // such as MainApplication.getComponent(), is ready before the modules are built.
        Robolectric.buildActivity(MainActivity.class).setup();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The device here has no way to the internet: the analytics client keeps its events.
        Amplitude.getInstance().setOffline(true);
        reactContext = new ReactApplicationContext(app);
        // The packages are asked directly, without a React Native host, so only the packages that
        // createAdditionalReactPackages lists contribute modules.
        for (ReactPackage reactPackage : app.createAdditionalReactPackages()) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                // The cast is unchecked, so a wrong T shows up as a ClassCastException at the
                // caller's assignment, not here.
                return (T) module;
            }
        }
        throw new AssertionError("no module registered as " + name);
    }

    /** Runs the main looper for the given time, in steps, so posted and delayed work runs. */
    public static void runLooper(long millis) {
        // idleFor advances the looper's clock, so delayed work that falls due within millis runs;
        // 0 runs only the work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A promise as JS holds it: records how the call settled. */
    public static class Call implements Promise {
        /**
         * Volatile because settle reads it on the test thread while a module may resolve the call
         * on a thread of its own.
         */
        public volatile boolean settled;
        public Object value;
        public String code;
        public String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled = true;
        }

        @Override
        public void reject(Throwable throwable) {
            // The exception's simple class name becomes the code, so such a failure prints as, for
            // example, "rejected: SecurityException" followed by its message.
            reject(throwable.getClass().getSimpleName(), throwable.getMessage());
        }

        /**
         * Runs the main looper, and gives the call's own threads time, until the call settles or
         * maxMillis of looper time have passed.
         */
        public Call settle(long maxMillis) throws InterruptedException {
            // idle first runs whatever is already due, so a call settled by posted work needs no
            // waiting.
            shadowOf(Looper.getMainLooper()).idle();
            // Each round sleeps 5 ms of real time for other threads and then advances the looper
            // 100 ms, so maxMillis counts looper time: settle(60000) makes at most 600 rounds.
            for (long waited = 0; !settled && waited < maxMillis; waited += 100) {
                Thread.sleep(5);
                runLooper(100);
            }
            return this;
        }

        @Override
        public String toString() {
            // Resolution and rejection are told apart by code, which only reject sets.
            return !settled ? "not settled" : code == null ? "resolved: " + value : "rejected: " + code + " " + message;
        }
    }
}
