// Stand-in for SoLoader: it only loads React Native's native libraries, which are stood in here too.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    /**
     * Does nothing, unlike the real SoLoader.
     */
    public static void init(Context context, boolean nativeExopackage) {
    }
}
