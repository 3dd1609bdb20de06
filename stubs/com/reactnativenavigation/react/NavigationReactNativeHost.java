// Stand-in for react-native-navigation's NavigationReactNativeHost: the React Native host, which has nothing to start here.
package com.reactnativenavigation.react;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * Does not extend ReactNativeHost, unlike the real host.
 */
public class NavigationReactNativeHost {
    public NavigationReactNativeHost(Application application, boolean isDebug, List<ReactPackage> additionalReactPackages) {
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }
}
