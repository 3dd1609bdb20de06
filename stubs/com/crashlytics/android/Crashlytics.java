// Stand-in for Crashlytics (crash reporting, a service not rebuilt): the kit handed to Fabric.
package com.crashlytics.android;

public class Crashlytics {
}
