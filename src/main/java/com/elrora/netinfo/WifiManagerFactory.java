/*
 * Supplies the WifiManager from ServiceProvider as a Dagger Factory for NetworkServicesComponent.
 * Each get() asks the module again, and a null result becomes a NullPointerException with the
 * given message. The assert in the constructor runs only when assertions are enabled.
 */
package com.elrora.netinfo;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WifiManagerFactory implements Factory<WifiManager> {
  private final ServiceProvider module;

  public WifiManagerFactory(
          ServiceProvider module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public WifiManager get() {
    return provideWifiManager();
  }

  public static Factory<WifiManager> create(
      ServiceProvider module) {
    return new WifiManagerFactory(module);
  }

  public WifiManager provideWifiManager() {
    return Preconditions.checkNotNull(
        module.getWifiManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
