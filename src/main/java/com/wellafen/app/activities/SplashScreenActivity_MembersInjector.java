/*
 * Fills a SplashScreenActivity's loginProvider field: create wraps a Dagger Provider, and
 * injectMembers fetches a LoginProvider from it and passes it to the static setter.
 */
package com.wellafen.app.activities;

import com.wellafen.app.providers.LoginProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
    private final Provider<LoginProvider> loginProvider;

    public SplashScreenActivity_MembersInjector(Provider<LoginProvider> provider) {
        this.loginProvider = provider;
    }

    public static MembersInjector<SplashScreenActivity> create(Provider<LoginProvider> provider) {
        return new SplashScreenActivity_MembersInjector(provider);
    }

    @Override
    public void injectMembers(SplashScreenActivity splashScreenActivity) {
        // get runs on each injection, so whether screens share one LoginProvider depends on how
        // that binding is scoped.
        injectLoginProvider(splashScreenActivity, this.loginProvider.get());
    }

    /**
     * Assigns the field directly, so that field must not be private and must stay reachable from
     * this package.
     */
    public static void injectLoginProvider(SplashScreenActivity splashScreenActivity, LoginProvider loginProvider) {
        splashScreenActivity.loginProvider = loginProvider;
    }
}
