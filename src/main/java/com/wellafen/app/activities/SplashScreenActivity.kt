/*
 * Launch screen: once the Hilt base has injected loginProvider, onCreate starts LoginActivity and
 * finishes itself, so back never returns here.
 */
package com.wellafen.app.activities

import android.content.Intent
import android.os.Bundle

import com.wellafen.app.providers.LoginProvider

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class SplashScreenActivity : Hilt_SplashScreenActivity() {
    @Inject
    lateinit var loginProvider: LoginProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
