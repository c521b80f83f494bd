/*
 * Declares the method a component implements to inject a SplashScreenActivity's fields.
 */
package com.wellafen.app.activities;

public interface SplashScreenActivity_GeneratedInjector {
    void injectSplashScreenActivity(SplashScreenActivity splashScreenActivity);
}
