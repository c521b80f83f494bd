/*
 * Drives LoginActivity under Robolectric against a StoreServer on localhost. It covers typed,
 * refused and unreachable logins, credentials kept in shared preferences, and the automatic and
 * biometric logins that reuse them. It also covers the password's show/hide button and the help
 * links. BASE_URL points at the server through the wellafen.base_url property for the whole class.
 * Each test reads what the activity started from its shadow's nextStartedActivity, and uses await
 * where the result arrives asynchronously.
 */
package com.wellafen.app

import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.wellafen.app.activities.LoginActivity
import com.wellafen.app.activities.MainActivity
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import StoreServer

// Conscrypt, Robolectric's default TLS, fails its handshake with the JDK's HTTPS server of stubs/: use the JDK's TLS
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LoginActivityTest {
    /**
     * Shared by all tests: one server per class, started before the first test and stopped after
     * the last. USER and PASSWORD must be an account the server accepts, or the right-password
     * test gets a 401.
     */
    companion object {
        const val USER = "cliente@example.com"
        const val PASSWORD = "Secreta-123"
        lateinit var server: StoreServer
        lateinit var base: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the system pick a free port, and port() reads the one actually bound, so
            // base holds the real address.
            server = StoreServer(0)
            base = "https://localhost:${server.port()}/"
            // Set before any activity is built, since BASE_URL reads the property on every access.
            // The URLs checked below all start with base.
            System.setProperty("wellafen.base_url", base)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            // Cleared so that later test classes fall back to the default address.
            System.clearProperty("wellafen.base_url")
        }
    }

    /**
     * The same preferences file and keys the activity uses for saved credentials, as the
     * assertions show. Robolectric gives each test a fresh application, so each test starts with
     * them empty.
     */
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("visiotech_app_login_info", Context.MODE_PRIVATE)

    /**
     * setup() takes the activity through create, start and resume, so anything begun in onCreate
     * is already under way when this returns.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * commit() writes synchronously, so the values are in place before open() builds the activity
     * that reads them.
     */
    private fun save(biometry: Boolean) = prefs.edit().putString("visiotech_app_username", USER)
        .putString("visiotech_app_password", PASSWORD).putBoolean("visiotech_app_biometry", biometry).commit()

    /** Lets the main looper and the login's network thread run until [what] gives a value, for 10 s at most. */
    private fun <T> await(what: () -> T?): T? {
        // Polls every 20 ms. Idling the main looper between polls runs what the other thread
        // posted back, such as starting the next activity or showing a toast. A timeout yields
        // null, which the callers' !! turn into a test failure.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun logIn(login: LoginActivity, username: String, password: String) {
        login.findViewById<EditText>(R.id.input_email).setText(username)
        login.findViewById<EditText>(R.id.input_password).setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
    }

    @Test
    fun rightPasswordSavesCredentialsAndOpensStore() {
        val login = open()
        logIn(login, USER, PASSWORD)
        // The server's answer comes back off the main thread, so the started activity shows up
        // only after a few polls.
        val store = await { shadowOf(login).nextStartedActivity }!!
        assertEquals(MainActivity::class.java.name, store.component!!.className)
        // MainActivity receives the externalLogin URL and the credentials as JSON;
        // MainActivityTest checks that it posts them there.
        assertEquals("${base}login?task=user.externalLogin", store.getStringExtra("URL"))
        val json = JSONObject(store.getStringExtra("LoginJSON")!!)
        assertEquals(USER, json.getString("username"))
        assertEquals(PASSWORD, json.getString("password"))
        assertEquals(USER, prefs.getString("visiotech_app_username", null))
        assertEquals(PASSWORD, prefs.getString("visiotech_app_password", null))
        // A typed login saves biometry as false. The read's default of true makes a missing key
        // fail this check.
        assertEquals(false, prefs.getBoolean("visiotech_app_biometry", true))
    }

    @Test
    fun refusedOrFailedLoginShowsErrorAndSavesNothing() {
        // A wrong password, which the server refuses, then a server that doesn't answer
        try {
            // First pass: the server answers 401 to the wrong password. Second pass: port 1 on
            // localhost, where no server is expected, so the connection fails. Both must end in
            // the same error toast.
            for (address in listOf(base, "https://localhost:1/")) {
                System.setProperty("wellafen.base_url", address)
                // Without the reset, the second pass could read the first pass's toast and pass
                // before its own login had failed.
                ShadowToast.reset()
                val login = open()
                logIn(login, USER, "wrong")
                val toast = await { ShadowToast.getTextOfLatestToast() }
                assertEquals(login.getString(R.string.activity_login_error_login), toast)
                assertNull(shadowOf(login).nextStartedActivity)
                // Preferences start empty in each test, so any username found here could only come
                // from this failed login.
                assertNull(prefs.getString("visiotech_app_username", null))
            }
        } finally {
            // Restores the class's server address even when an assertion throws, so the tests
            // after this one still reach the server.
            System.setProperty("wellafen.base_url", base)
        }
    }

    @Test
    fun firstStartSendsNoLoginAndHidesBiometry() {
        // loginChecks counts every checkLogin request across the whole class. Reading it before
        // opening means an unchanged count shows that opening with empty preferences sent none.
        val checks = server.loginChecks.get()
        val login = open()
        // With no result to poll for, a fixed half second gives any unexpected request time to
        // reach the server before the count is compared.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(checks, server.loginChecks.get())
        assertEquals(View.GONE, login.findViewById<View>(R.id.link_biometry).visibility)
    }

    @Test
    fun savedLoginOpensStoreByItself() {
        // With credentials saved and biometry off, the activity logs in on opening, with nothing
        // typed.
        save(biometry = false)
        val login = open()
        val store = await { shadowOf(login).nextStartedActivity }!!
        assertEquals(MainActivity::class.java.name, store.component!!.className)
    }

    @Test
    fun biometricLoginShowsPromptOrTellsWhyNot() {
        save(biometry = true)
        val login = open()
        val link = login.findViewById<View>(R.id.link_biometry)
        // Saved credentials with biometry on make the link visible.
        assertEquals(View.VISIBLE, link.visibility)
        link.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        // Robolectric reports a successful authentication, after which the activity logs in with
        // the saved username.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        val store = await { shadowOf(login).nextStartedActivity }!!
        assertEquals(USER, JSONObject(store.getStringExtra("LoginJSON")!!).getString("username"))

        // From here the biometric manager reports that authentication can't be done. A new
        // activity then hides the link, and clicking it anyway toasts the no-hardware message.
        Shadow.extract<ShadowBiometricManager>(login.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(false)
        val refused = open()
        assertEquals(View.GONE, refused.findViewById<View>(R.id.link_biometry).visibility)
        refused.findViewById<View>(R.id.link_biometry).performClick()
        assertEquals(refused.getString(R.string.biometric_login_error_no_hardware), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unveilTogglesPasswordKeepingCursor() {
        val login = open()
        val password = login.findViewById<EditText>(R.id.input_password)
        val unveil = login.findViewById<ImageButton>(R.id.btn_unveil)
        password.setText("secret")
        // The cursor is placed mid-text so the test can see it stay at 3 after each toggle.
        password.setSelection(3)
        unveil.performClick()
        // The first click changes the input type and shows the veil icon; the second restores the
        // earlier input type and the unveil icon.
        assertEquals(144, password.inputType)
        assertEquals(R.drawable.ic_veil, shadowOf(unveil.drawable).createdFromResId)
        assertEquals(3, password.selectionStart)
        unveil.performClick()
        assertEquals(129, password.inputType)
        assertEquals(R.drawable.ic_unveil, shadowOf(unveil.drawable).createdFromResId)
        assertEquals(3, password.selectionStart)
    }

    @Test
    fun helpLinksOpenTheirPagesInTheStore() {
        // Each help link with the page, relative to base, that it must open in MainActivity.
        val links = mapOf(
            R.id.link_signup_password to "login?view=reset",
            R.id.link_signup_username to "login?view=remind",
            R.id.link_register to "?option=com_altacliente&view=altacliente"
        )
        for ((id, page) in links) {
            val login = open()
            login.findViewById<View>(id).performClick()
            val intent: Intent = shadowOf(login).nextStartedActivity
            assertEquals(base + page, intent.getStringExtra("URL"))
            // Building MainActivity from that very intent checks that its WebView loads the URL
            // extra unchanged.
            val store = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            assertEquals(base + page, shadowOf(store.findViewById<android.webkit.WebView>(R.id.customwebview)).lastLoadedUrl)
        }
    }
}
