package com.wellafen.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Base of LoginActivity, written as Hilt's Gradle plugin would generate it: it injects the activity
 * through its activity component before onCreate.
 */
public abstract class Hilt_LoginActivity extends AppCompatActivity {
    private final ActivityComponentManager componentManager = new ActivityComponentManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((LoginActivity_GeneratedInjector) componentManager.generatedComponent())
                .injectLoginActivity((LoginActivity) this);
        // Injecting before this call means @Inject fields are already set while
        // AppCompatActivity.onCreate runs. The cast throws unless this object is a LoginActivity.
        super.onCreate(savedInstanceState);
    }
}
