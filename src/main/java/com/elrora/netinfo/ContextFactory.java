/*
 * Supplies the application Context from ServiceProvider as a Dagger Factory for
 * NetworkServicesComponent. Each get() asks the module again, and a null context becomes a
 * NullPointerException.
 */
package com.elrora.netinfo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final ServiceProvider module;

  public ContextFactory(
          ServiceProvider module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext();
  }

  public static Factory<Context> create(
      ServiceProvider module) {
    return new ContextFactory(module);
  }

  public Context provideContext() {
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
