// Stand-in for react-native-navigation's ReactGateway: joins the app to its React Native host, which has nothing to start here.
package com.reactnativenavigation.react;

import android.app.Application;

public class ReactGateway {
    /**
     * Ignores all three arguments here.
     */
    public ReactGateway(Application application, boolean isDebug, NavigationReactNativeHost host) {
    }
}
