/*
 * Gives native code the shared Android context, Wi-Fi manager and connectivity manager.
 */
package com.elrora.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

interface NetworkServices {
  Context getContext();
  WifiManager getWifiManager();
  ConnectivityManager getConnectivityManager();
}
