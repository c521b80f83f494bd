package com.wellafen.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Base of SplashScreenActivity, written as Hilt's Gradle plugin would generate it: it injects the activity
 * through its activity component before onCreate.
 */
public abstract class Hilt_SplashScreenActivity extends AppCompatActivity {
    private final ActivityComponentManager componentManager = new ActivityComponentManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SplashScreenActivity_GeneratedInjector) componentManager.generatedComponent())
                .injectSplashScreenActivity((SplashScreenActivity) this);
        // Injection comes first, so loginProvider is set before AppCompatActivity.onCreate and
        // before SplashScreenActivity's own onCreate body. The cast needs a SplashScreenActivity.
        super.onCreate(savedInstanceState);
    }
}
