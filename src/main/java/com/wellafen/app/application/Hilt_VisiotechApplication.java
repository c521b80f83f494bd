package com.wellafen.app.application;

import android.app.Application;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of VisiotechApplication, written as Hilt's Gradle plugin would generate it: it builds the
 * singleton component and injects the application before onCreate.
 */
public abstract class Hilt_VisiotechApplication extends Application implements GeneratedComponentManager<Object> {
    /**
     * This stays null until onCreate runs, so generatedComponent returns null if it is called any
     * earlier.
     */
    private VisiotechApplication_HiltComponents.SingletonC component;

    @Override
    public final Object generatedComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        // This is built before super.onCreate and before any activity starts, because every
        // activity's component comes from this singleton component.
        component = DaggerVisiotechApplication_HiltComponents_SingletonC.builder()
                .applicationContextModule(new ApplicationContextModule(this))
                .build();
        component.injectVisiotechApplication((VisiotechApplication) this);
        super.onCreate();
    }
}
