// Stand-in for Fabric (crash reporting, a service not rebuilt): starts the kits it is given, none of which report here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Starts no kits here.
     */
    public static void with(Context context, Object... kits) {
    }
}
