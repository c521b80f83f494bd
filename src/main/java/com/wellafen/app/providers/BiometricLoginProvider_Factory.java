/*
 * Builds BiometricLoginProvider objects for Dagger, looking up a Context from the injected
 * provider each time an instance is requested.
 */
package com.wellafen.app.providers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BiometricLoginProvider_Factory implements Factory<BiometricLoginProvider> {
  private final Provider<Context> contextProvider;

  public BiometricLoginProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BiometricLoginProvider get() {
    // Each call looks up the Context again and returns a new object, since nothing is cached here.
    return newInstance(contextProvider.get());
  }

  public static BiometricLoginProvider_Factory create(Provider<Context> contextProvider) {
    return new BiometricLoginProvider_Factory(contextProvider);
  }

  public static BiometricLoginProvider newInstance(Context context) {
    return new BiometricLoginProvider(context);
  }
}
