/*
 * Declares the method a component implements to inject a LoginActivity's fields.
 */
package com.wellafen.app.activities;

public interface LoginActivity_GeneratedInjector {
    void injectLoginActivity(LoginActivity loginActivity);
}
