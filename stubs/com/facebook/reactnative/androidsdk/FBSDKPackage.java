// Stand-in for the Facebook SDK's React Native package (sign-in, not rebuilt): a ReactPackage that adds no module here.
package com.facebook.reactnative.androidsdk;

import com.facebook.CallbackManager;
import com.facebook.react.ReactPackage;

public class FBSDKPackage implements ReactPackage {
    /**
     * The callback manager is ignored here.
     */
    public FBSDKPackage(CallbackManager callbackManager) {
    }
}
