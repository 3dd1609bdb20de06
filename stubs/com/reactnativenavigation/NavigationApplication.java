// Stand-in for react-native-navigation's NavigationApplication: starts the React gateway with the app.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.reactnativenavigation.react.ReactGateway;

import java.util.List;

public abstract class NavigationApplication extends Application {
    protected ReactGateway reactGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        reactGateway = createReactGateway();
    }

    protected abstract ReactGateway createReactGateway();

    public abstract boolean isDebug();

    public abstract List<ReactPackage> createAdditionalReactPackages();
}
