/*
 * Fills a LoginActivity's loginProvider field: create wraps a Dagger Provider, and injectMembers
 * fetches a LoginProvider from it and passes it to the static setter.
 */
package com.wellafen.app.activities;

import com.wellafen.app.providers.LoginProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
    private final Provider<LoginProvider> loginProvider;

    public LoginActivity_MembersInjector(Provider<LoginProvider> loginProvider) {
        this.loginProvider = loginProvider;
    }

    public static MembersInjector<LoginActivity> create(Provider<LoginProvider> loginProvider) {
        return new LoginActivity_MembersInjector(loginProvider);
    }

    @Override
    public void injectMembers(LoginActivity loginActivity) {
        // get runs on each injection, so whether activities share one LoginProvider depends on how
        // that binding is scoped.
        injectLoginProvider(loginActivity, this.loginProvider.get());
    }

    public static void injectLoginProvider(LoginActivity loginActivity, LoginProvider loginProvider) {
        loginActivity.loginProvider = loginProvider;
    }
}
