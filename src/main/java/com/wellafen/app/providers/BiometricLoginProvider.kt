/*
 * Offers two things to a biometric login screen: a check of whether the device can use weak-class
 * or stronger biometrics, and the prompt configuration, whose texts come from string resources. It
 * uses the application context, so it holds no activity.
 */
package com.wellafen.app.providers

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt.PromptInfo
import com.wellafen.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject

class BiometricLoginProvider @Inject constructor(@ApplicationContext val context: Context) {

  /**
   * A single worker thread created with each provider instance; tasks given to it run one at a
   * time, in the order they were submitted.
   */
  val executor: ExecutorService = Executors.newSingleThreadExecutor()

  fun canAuthenticate(): Int {
    val biometricManager: BiometricManager = BiometricManager.from(context)
    // Returns a BiometricManager status code, such as BIOMETRIC_SUCCESS when a usable biometric is
    // enrolled; callers compare it against those constants.
    return biometricManager.canAuthenticate(BIOMETRIC_WEAK)
  }

  fun buildBiometricPrompt(): PromptInfo {

    // The negative button text is required because device credentials are not allowed as a
    // fallback; without it, build() throws.
    return PromptInfo.Builder()
        .setTitle(context.getString(R.string.biometric_login_dialog_title))
        .setSubtitle(context.getString(R.string.biometric_login_dialog_subtitle))
        .setDescription(context.getString(R.string.biometric_login_dialog_description))
        .setNegativeButtonText(context.getString(R.string.biometric_login_dialog_button_cancel))
        .build()
  }
}
