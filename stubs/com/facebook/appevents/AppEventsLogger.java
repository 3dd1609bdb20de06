// Stand-in for the Facebook SDK's app-event logging (an analytics service, not rebuilt).
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /**
     * Logs no app activation here, unlike the SDK.
     */
    public static void activateApp(Application application) {
    }
}
