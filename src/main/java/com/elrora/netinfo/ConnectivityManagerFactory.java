/*
 * Supplies the ConnectivityManager from ServiceProvider as a Dagger Factory, which
 * NetworkServicesComponent wraps in a caching provider. Each get() asks the module again, and a
 * null result becomes a NullPointerException with the given message.
 */
package com.elrora.netinfo;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final ServiceProvider module;

  public ConnectivityManagerFactory(
          ServiceProvider module) {
    // This check runs only when Java assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager();
  }

  public static Factory<ConnectivityManager> create(
      ServiceProvider module) {
    return new ConnectivityManagerFactory(module);
  }

  public ConnectivityManager provideConnectivityManager() {
    return Preconditions.checkNotNull(
        module.getConnectivityManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
