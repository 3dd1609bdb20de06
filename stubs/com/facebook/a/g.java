// Stand-in for the Facebook SDK's app-event logging (an analytics service, not rebuilt), under its obfuscated name.
package com.facebook.a;

import android.app.Application;

public class g {
    public static void a(Application application) {
    }
}
