// Stand-in for the Facebook SDK's FacebookSdk (sign-in and app events, not rebuilt).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Does nothing here, whereas the SDK initializes itself.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
