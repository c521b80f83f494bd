/*
 * Tests MainActivity's WebView screen under Robolectric with no server. The URL and LoginJSON
 * extras, the WebViewClient's and WebChromeClient's callbacks and the page's JavaScript interface
 * are all driven by hand through shadows. It covers the login post and the user-state cookie check
 * that sends users back to LoginActivity. It also covers the loading screen with its
 * slow-connection and refresh steps, links opened outside the app, sharing, back navigation, the
 * status bar's colour on scroll, and history kept across recreation. Time moves by idling the main
 * looper for set spans, not by waiting.
 */
package com.wellafen.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.core.view.WindowInsetsControllerCompat
import com.wellafen.app.activities.LoginActivity
import com.wellafen.app.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * The custom shadow takes the place of Robolectric's WebView shadow for this class, so calls to
 * postUrl are captured.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.PostingWebView::class])
class MainActivityTest {
    /** Robolectric's WebView also records what is posted to it. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        /**
         * The last URL and body given to postUrl, with the body as text. It stays null until
         * something is posted.
         */
        var posted: Pair<String, String>? = null

        @Implementation
        protected fun postUrl(url: String, postData: ByteArray) {
            // Replaces the real postUrl, so nothing loads. Kotlin's String(ByteArray) decodes the
            // body as UTF-8.
            posted = url to String(postData)
        }
    }

    /**
     * Port 1, where no server is expected: page callbacks are called by hand, so nothing here
     * needs the network.
     */
    private val base = "https://localhost:1/"
    private val store = "${base}index.php/tienda"

    init {
        // Set in each instance before any activity reads BASE_URL.
        System.setProperty("wellafen.base_url", base)
    }

    /**
     * Extras left null read back as null, the same as giving none, for tests that only need the
     * screen.
     */
    private fun open(url: String? = null, loginJson: String? = null): ActivityController<MainActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("URL", url).putExtra("LoginJSON", loginJson)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private val MainActivity.web: WebView get() = findViewById(R.id.customwebview)
    private val MainActivity.client get() = shadowOf(web).webViewClient
    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * idleFor advances Robolectric's clock by ms and runs whatever falls due, so the loading
     * screen's timers fire without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The page's part: the page at [url] finished loading, and the loading screen's 500 ms passed. */
    private fun MainActivity.finishPage(url: String) {
        client.onPageFinished(web, url)
        idle(500)
    }

    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity

    @Test
    fun enteringStorePostsLoginAndWaitsForNextPage() {
        val json = """{"username":"u","password":"p"}"""
        val main = open("${base}login?task=user.externalLogin", json).get()
        // The activity posts the LoginJSON extra to the URL extra instead of loading that URL.
        assertEquals("${base}login?task=user.externalLogin" to json, Shadow.extract<PostingWebView>(main.web).posted)
        main.finishPage("${base}login?task=user.externalLogin")
        // Once the login page finishes, the loading screen stays up and nothing starts: the app is
        // expected to wait for the next page.
        assertTrue(main.visible(R.id.splashLoading))
        assertFalse(main.visible(R.id.customwebview))
        assertNull(main.nextStarted())
    }

    @Test
    fun pagesWithoutSessionCookieGoBackToLogin() {
        val main = open().get()
        // The user-state cookie's value is in mixed case here, and the store page still counts as
        // signed in.
        CookieManager.getInstance().setCookie(store, "joomla_user_state=Logged_In")
        main.finishPage(store)
        assertNull(main.nextStarted())
        assertFalse(main.visible(R.id.splashLoading))
        assertTrue(main.visible(R.id.customwebview))

        CookieManager.getInstance().removeAllCookies(null)
        // With no cookie, a page under login?view=reset doesn't send the user back, while the
        // store page does.
        main.finishPage("${base}login?view=reset")
        assertNull(main.nextStarted())
        main.finishPage(store)
        assertEquals(LoginActivity::class.java.name, main.nextStarted().component!!.className)
        val prefs = main.getSharedPreferences("visiotech_app_login_info", Context.MODE_PRIVATE)
        // Going back to login this way leaves biometry set to true. The read's default of false
        // makes a missing key fail.
        assertTrue(prefs.getBoolean("visiotech_app_biometry", false))

        val next = open().get()
        // A login page is caught as soon as it starts loading, not only when it finishes.
        next.client.onPageStarted(next.web, "${base}index.php/login", null)
        assertEquals(LoginActivity::class.java.name, next.nextStarted().component!!.className)
    }

    @Test
    fun loadingScreenShowsSlowConnectionThenRefresh() {
        val main = open().get()
        // Returning false lets the WebView load the cart page itself, while the loading screen
        // covers it.
        assertFalse(main.client.shouldOverrideUrlLoading(main.web, "${base}index.php/carrito"))
        assertTrue(main.visible(R.id.splashLoading))
        assertFalse(main.visible(R.id.customwebview))
        // At 5 s the slow-connection notice appears without the refresh button; by 9 s the button
        // shows too.
        idle(5000)
        assertTrue(main.visible(R.id.slow_con))
        assertFalse(main.visible(R.id.refresh))
        idle(4000)
        assertTrue(main.visible(R.id.refresh))
        // Refresh hides both and reloads the WebView exactly once.
        main.findViewById<View>(R.id.refresh).performClick()
        assertFalse(main.visible(R.id.slow_con) || main.visible(R.id.refresh))
        assertEquals(1, shadowOf(main.web).reloadInvocations)

        // Second load: the page finishes at 5 s, plus 500 ms for the loading screen. The 4 s idled
        // afterwards pass the 9 s mark, so the refresh step must not bring anything back once the
        // page is shown.
        main.client.shouldOverrideUrlLoading(main.web, "${base}index.php/carrito")
        idle(5000)
        CookieManager.getInstance().setCookie(store, "joomla_user_state=logged_in")
        main.finishPage(store)
        idle(4000)
        assertFalse(main.visible(R.id.splashLoading) || main.visible(R.id.slow_con) || main.visible(R.id.refresh))
    }

    @Test
    fun filesDownloadsAndNewWindowsOpenOutsideTheApp() {
        val main = open().get()
        val pdf = "${base}facturas/2026-001.pdf"
        // True means the WebView doesn't load the file; an ACTION_VIEW intent with its URL is
        // started instead.
        assertTrue(main.client.shouldOverrideUrlLoading(main.web, pdf))
        assertEquals(Intent.ACTION_VIEW to pdf, main.nextStarted().let { it.action to it.dataString })

        val csv = "${base}pedidos/2026-001.csv"
        // Downloads take the same path, through the WebView's download listener.
        shadowOf(main.web).downloadListener.onDownloadStart(csv, "", "", "text/csv", 0)
        assertEquals(Intent.ACTION_VIEW to csv, main.nextStarted().let { it.action to it.dataString })

        val link = "https://example.com/catalogo"
        shadowOf(main.web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link))
        // A new window from a tapped link opens the link from the hit test result outside the app.
        // Returning false tells the WebView no window was made, and lastLoadedUrl staying null
        // shows the WebView didn't load it either.
        assertFalse(shadowOf(main.web).webChromeClient.onCreateWindow(main.web, false, true, Message()))
        assertEquals(Intent.ACTION_VIEW to link, main.nextStarted().let { it.action to it.dataString })
        assertNull(shadowOf(main.web).lastLoadedUrl)

        // A window that a script opens has no link under the touch point
        shadowOf(main.web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null))
        // With no link under the touch point there's nothing to open, so nothing starts.
        assertFalse(shadowOf(main.web).webChromeClient.onCreateWindow(main.web, false, false, Message()))
        assertNull(main.nextStarted())
    }

    @Test
    fun pageSharesThroughChooser() {
        val main = open().get()
        // Fetches the object the activity registered under the name android and calls its share
        // method by reflection, as page script would.
        val android = shadowOf(main.web).getJavascriptInterface("android")
        android.javaClass.getMethod("share", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(android, "Taladro", "${base}taladro")
        val chooser = main.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the title, a colon and a space, then the URL.
        assertEquals("Taladro: ${base}taladro", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backGoesBackInWebViewOrFinishes() {
        val main = open().get()
        CookieManager.getInstance().setCookie(store, "joomla_user_state=logged_in")
        main.finishPage(store)
        // With history, back calls goBack once, shows the loading screen again and keeps the
        // activity. Without history, back finishes it.
        shadowOf(main.web).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowOf(main.web).goBackInvocations)
        assertTrue(main.visible(R.id.splashLoading))
        assertFalse(main.isFinishing)
        shadowOf(main.web).setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun statusBarTurnsWhitePastScrollThreshold() {
        val main = open().get()
        val bar = WindowInsetsControllerCompat(main.window, main.window.decorView)
        // With default resources, scrolling to 40 turns the bar white with dark icons, and
        // scrolling back to 20 restores the colour.
        main.web.scrollTo(0, 40)
        assertEquals(Color.WHITE, main.window.statusBarColor)
        assertTrue(bar.isAppearanceLightStatusBars)
        main.web.scrollTo(0, 20)
        assertEquals(Color.parseColor("#B96072"), main.window.statusBarColor)
        assertFalse(bar.isAppearanceLightStatusBars)

        // With the large qualifier, 40, which turned the bar white before, now keeps it coloured,
        // while 70 turns it white.
        RuntimeEnvironment.setQualifiers("+large")
        main.web.scrollTo(0, 40)
        assertEquals(Color.parseColor("#B96072"), main.window.statusBarColor)
        main.web.scrollTo(0, 70)
        assertEquals(Color.WHITE, main.window.statusBarColor)
    }

    @Test
    fun rotationKeepsWebViewHistory() {
        val controller = open()
        // recreate() rebuilds the activity as on rotation. The new WebView's url is the pushed
        // page, so history survives.
        shadowOf(controller.get().web).pushEntryToHistory(store)
        controller.recreate()
        assertEquals(store, controller.get().web.url)
    }
}
