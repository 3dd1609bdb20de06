/*
 * Holds sentinel time values and converts seconds to milliseconds by multiplying by 1000.
 */
package com.calrolor.utils;

public class TimeUtils {
    public static long UNSET_TIME = -1;
    public static long MIN_TIME = Long.MIN_VALUE;

    public static long secondsToMillis(long seconds) {
        return seconds*1000;
    }
}
