package com.wellafen.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Base of MainActivity, written as Hilt's Gradle plugin would generate it: it injects the activity
 * through its activity component before onCreate.
 */
public abstract class Hilt_MainActivity extends AppCompatActivity {
    private final ActivityComponentManager componentManager = new ActivityComponentManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((MainActivity_GeneratedInjector) componentManager.generatedComponent())
                .injectMainActivity((MainActivity) this);
        // Injection has to precede super.onCreate, so that the fields are set for anything the
        // superclass runs. The cast requires a MainActivity.
        super.onCreate(savedInstanceState);
    }
}
