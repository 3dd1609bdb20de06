/*
 * Wraps an Android context and looks up the Wi-Fi and connectivity system services from it on
 * every call. NetworkServicesComponent caches what these methods return.
 */
package com.elrora.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

class ServiceProvider {
  private Context context;

  public ServiceProvider(Context context) {
    this.context = context;
  }

  Context getContext() {
    return context;
  }

  WifiManager getWifiManager() {
    return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
  }

  ConnectivityManager getConnectivityManager() {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }
}
