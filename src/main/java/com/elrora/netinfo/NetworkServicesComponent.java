/*
 * Implements NetworkServices on top of a ServiceProvider. The builder must be given that module,
 * and build then wires one factory per service. Each factory is wrapped in DoubleCheck, so the
 * first get() asks ServiceProvider and later calls return the same cached object, even across
 * threads. The three services are therefore created lazily and at most once per component.
 */
package com.elrora.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkServicesComponent implements NetworkServices {
  private Provider<Context> contextProvider;

  private Provider<WifiManager> wifiManagerProvider;

  private Provider<ConnectivityManager> connectivityManagerProvider;

  private NetworkServicesComponent(ServicesComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static ServicesComponentBuilder builder() {
    return new ServicesComponentBuilder();
  }

  private void initialize(final ServicesComponentBuilder builder) {
    // All three providers share the builder's module, so they all draw on the same application
    // context.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.module));
    this.wifiManagerProvider = DoubleCheck.provider(WifiManagerFactory.create(builder.module));
    this.connectivityManagerProvider =
        DoubleCheck.provider(ConnectivityManagerFactory.create(builder.module));
  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public WifiManager getWifiManager() {
    return wifiManagerProvider.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return connectivityManagerProvider.get();
  }

  public static final class ServicesComponentBuilder {
    private ServiceProvider module;

    private ServicesComponentBuilder() {}

    public NetworkServices build() {
      // Building without setModule fails fast with IllegalStateException, and setModule itself
      // rejects null with a NullPointerException.
      if (module == null) {
        throw new IllegalStateException(ServiceProvider.class.getCanonicalName() + " must be set");
      }
      return new NetworkServicesComponent(this);
    }

    public ServicesComponentBuilder setModule(ServiceProvider module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
