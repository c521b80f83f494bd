/*
 * Checks the app's start path under Robolectric. The manifest's launcher is SplashScreenActivity,
 * Hilt injects it, and it hands over to LoginActivity, which is injected too and shows its login
 * button.
 */
package com.wellafen.app

import com.wellafen.app.activities.LoginActivity
import com.wellafen.app.activities.SplashScreenActivity
import com.wellafen.app.application.VisiotechApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherIsInjectedAndOpensLogin() {
        // RuntimeEnvironment gives the Application that Robolectric built from the manifest, so
        // this check passes only if the manifest names VisiotechApplication.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is VisiotechApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launch.component!!.className)

        // setup() runs create through resume. The splash finishes inside onCreate, so isFinishing
        // is already true, and its start of LoginActivity is only recorded on the shadow, not run.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        assertNotNull(splash.loginProvider)
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        // The recorded intent is launched by hand to reach the next screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.loginProvider)
        assertNotNull(login.findViewById(R.id.btn_login))
    }
}
