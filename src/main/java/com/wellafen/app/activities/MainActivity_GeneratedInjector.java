/*
 * Declares the method a component implements to inject a MainActivity's fields.
 */
package com.wellafen.app.activities;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
