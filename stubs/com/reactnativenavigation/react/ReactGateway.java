// Stand-in for react-native-navigation's ReactGateway: joins the app to its React Native host.
package com.reactnativenavigation.react;

import android.app.Application;

public class ReactGateway {
    private final NavigationReactNativeHost host;

    public ReactGateway(Application application, boolean isDebug, NavigationReactNativeHost host) {
        this.host = host;
    }
}
