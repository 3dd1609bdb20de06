/*
 * Sets up the application. It builds the NetworkServices component that native modules reach
 * through getComponent, initializes native library loading, Amplitude and the Facebook SDK, and
 * logs the app's signing-certificate hashes. It also lists the React packages loaded into the
 * navigation host. onCreate must run before getComponent returns anything usable.
 */
package com.elrora.netinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import co.apptailor.googlesignin.RNGoogleSigninPackage;

import com.appsee.reactnative.AppseeReactPackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.calrolor.nativecomponents.CurrencyTextInputPackage;
import com.calrolor.utils.AmplitudeLogger;
import com.calrolor.utils.CryptoboxReactPackage;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.facebook.soloader.SoLoader;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.reactnativenavigation.react.ReactGateway;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;

import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.auth.RNFirebaseAuthPackage;
import io.invertase.firebase.messaging.RNFirebaseMessagingPackage;
import io.invertase.firebase.notifications.RNFirebaseNotificationsPackage;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {

    /**
     * This field stays null until onCreate assigns it. ConnectionManagerImpl reads it through the
     * static getComponent.
     */
    private static NetworkServices component;
    /**
     * Created at class load, so the same instance is handed to FBSDKPackage and fed by
     * MainActivity.onActivityResult.
     */
    private static CallbackManager callbackManager = CallbackManager.Factory.create();

    protected static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected ReactGateway createReactGateway() {
        NavigationReactNativeHost host = new NavigationReactNativeHost(this, isDebug(), createAdditionalReactPackages()) {
            @Override
            protected String getJSMainModuleName() {
                // The JavaScript bundle's entry module is index.
                return "index";
            }
        };
        return new ReactGateway(this, isDebug(), host);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ServiceProvider wraps this application as the context for every system service the
        // component returns.
        component = NetworkServicesComponent.builder()
                .setModule(new ServiceProvider(this)).build();
        SoLoader.init(this, /* native exopackage */ false);
        AmplitudeLogger.initialize(this, getString(R.string.amplitude_api_key));
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (isDebug()) {
            AppEventsLogger.activateApp(this);
        }

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // For each signing certificate, MessageDigest "SHA" gives a SHA-1 digest, which is
            // Base64-encoded and written to the debug log. Any failure is only printed, so startup
            // continues.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT also appends a line break.
                String hash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.d(MainApplication.class.getName(), hash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NetworkServices getComponent() {
        return component;
    }

    /**
     * createAdditionalReactPackages returns this list, so these are the packages the navigation
     * host registers.
     */
    protected List<ReactPackage> getReactPackages() {
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new ReactVideoPackage(),
                new RandomBytesPackage(),
                new RNGoogleSigninPackage(),
                new RNFirebasePackage(),
                new ReactNativeContacts(),
                new AppseeReactPackage(),
                new ReactVideoPackage(),
                new FBSDKPackage(callbackManager),
                new NativeModulesPackage(),
                new CryptoboxReactPackage(),
                new CurrencyTextInputPackage(),
                new RNFirebaseAuthPackage(),
                new RNFirebaseMessagingPackage(),
                new RNFirebaseNotificationsPackage(),
                new CryptoReactPackage()
        );
    }

    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        return getReactPackages();
    }

    @Override
    public boolean isDebug() {
        // Because this is fixed to false, the React host and ReactGateway are always built in
        // non-debug mode.
        return false;
    }
}
