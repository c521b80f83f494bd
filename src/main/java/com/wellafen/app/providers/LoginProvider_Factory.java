/*
 * Supplies new LoginProvider objects for Dagger, with one shared factory instance because no
 * dependencies are needed.
 */
package com.wellafen.app.providers;

import dagger.internal.Factory;

public final class LoginProvider_Factory implements Factory<LoginProvider> {
  @Override
  public LoginProvider get() {
    return newInstance();
  }

  public static LoginProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LoginProvider newInstance() {
    return new LoginProvider();
  }

  /**
   * The shared factory is created only when create() first reads it.
   */
  private static final class InstanceHolder {
    private static final LoginProvider_Factory INSTANCE = new LoginProvider_Factory();
  }
}
