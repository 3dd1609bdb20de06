/*
 * Hosts the React Native Navigation screens and starts Crashlytics through Fabric when it is
 * created. It passes activity results to the Facebook callback manager shared by MainApplication,
 * and destroying it ends the app process.
 */
package com.elrora.netinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.reactnativenavigation.NavigationActivity;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends NavigationActivity {

    private static Activity currentActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.exit runs after super.onDestroy and ends the process, so static state such as
        // MainApplication's component is rebuilt on the next launch.
        System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results lets the FBSDKPackage, which holds the same callback manager, receive
        // them.
        MainApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

}
