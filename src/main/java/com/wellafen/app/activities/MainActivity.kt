/*
 * Hosts web pages in a single WebView and puts a loading overlay, a spinning icon with timed
 * prompts, in front of them while they load. onCreate binds the views, adds a scroll listener that
 * switches the status bar color, exposes a JavaScript bridge, and installs web and chrome clients,
 * then picks the first page from intent extras. Most navigations call openLoadingScreen, which
 * hides the page and schedules a slow-connection message and then a refresh button. When a page
 * finishes, closeLoadingScreen cancels those prompts and shows the page again. A session cookie
 * read at page finish decides whether the user is sent to LoginActivity.
 */
package com.wellafen.app.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.wellafen.app.R
import com.wellafen.app.constants.BASE_URL
import com.wellafen.app.utils.Utils

import dagger.hilt.android.AndroidEntryPoint

import java.util.Locale

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(){
    /**
     * Posted only by showSlowConnectionMessage, so the refresh button appears 4 s after that
     * message, 9 s after openLoadingScreen, unless closeLoadingScreen removes it first.
     */
    private val showRefresh = object:Runnable{
        override fun run() {
            tvRefresh.visibility = View.VISIBLE
        }

    }

    /**
     * Kept as a field, not a lambda, so that removeCallbacks in closeLoadingScreen can cancel this
     * exact instance.
     */
    private val showSlowConnectionMessage = object: Runnable{
        override fun run() {
            tvSlowCon.visibility = View.VISIBLE
            mHandler.postDelayed(showRefresh, 4000)
        }

    }

    /**
     * Uses the main looper, so every posted runnable changes views on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private lateinit var loadingIcon: ImageView
    private lateinit var tvRefresh: TextView
    private lateinit var tvSlowCon: TextView

    private class WebViewJavaScriptInterface(val ctx: Context) {
        /**
         * Called from page scripts as android.share(title, body); opens the system share sheet.
         */

        @JavascriptInterface
        fun share(title: String, body: String) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // With title "Cam" and body "4K", the shared text is "Cam: 4K".
            sendIntent.putExtra(Intent.EXTRA_TEXT, "$title: $body")
            sendIntent.type = "text/plain"
            val shareIntent = Intent.createChooser(sendIntent, "Product")
            ContextCompat.startActivity(ctx, shareIntent, null)
        }
    }

    private lateinit var webView: WebView
    /**
     * Read and set only by openLoginPage and never reset, so it lasts as long as this activity
     * instance.
     */
    private var loginPageOpened = false

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //App Initialization
        webView = findViewById(R.id.customwebview)
        loadingIcon = findViewById(R.id.splashLoading)
        tvRefresh = findViewById(R.id.refresh)
        tvSlowCon = findViewById(R.id.slow_con)

        val rotation = AnimationUtils.loadAnimation(this@MainActivity, R.anim.rotate_refresh)
        // The spinner starts at once, so the overlay is visible from launch until the first
        // closeLoadingScreen.
        loadingIcon.startAnimation(rotation)
        tvRefresh.setOnClickListener {
            refreshWebView()
        }
        //Status bar color follows the scroll position
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val location = IntArray(2)
            val wic = WindowInsetsControllerCompat(window, decorView)

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            webView.getLocationInWindow(location)
            // Phones switch to a white bar with dark icons at 35 dp of scroll, large screens at 64
            // dp. At 40 dp a phone turns white, while a tablet keeps the colored bar until it
            // reaches 64 dp.
            webView.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if ((Utils.pxToDp(
                        scrollY,
                        applicationContext.resources.displayMetrics
                    ) >= 35 && !isTablet(applicationContext)) || (Utils.pxToDp(
                        scrollY,
                        applicationContext.resources.displayMetrics
                    ) >= 64 && isTablet(applicationContext))
                ) {
                    window.statusBarColor = Color.WHITE
                    wic.isAppearanceLightStatusBars = true
                } else {
                    window.statusBarColor = Color.parseColor("#B96072")
                    wic.isAppearanceLightStatusBars = false
                }
            })
        }
        val settings = webView.settings
        // Needed so that window.open and target=_blank links reach onCreateWindow below.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.defaultTextEncodingName = "utf-8"


        // Page scripts reach the bridge as window.android.
        webView.addJavascriptInterface(WebViewJavaScriptInterface(this@MainActivity), "android")

        webView.webViewClient = object : WebViewClient() {
            // A URL ending in "login" leaves for LoginActivity before the page loads. URLs
            // containing "altacliente", "reset" or "remind" drop the overlay with no delay.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {


                if (url != null) {
                    if (url.endsWith("login")) {
                        openLoginPage()
                    }
                    if (url.contains("altacliente") || url.contains("reset") || url.contains("remind")) {
                        closeLoadingScreen(false)
                    }
                }
                super.onPageStarted(view, url, favicon)
            }
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val cookies = getCookies(url)

                // These pages return before the login check, the script injection and
                // closeLoadingScreen, so the overlay stays up until a following page finishes.
                if(url.contains("externalLogin"))
                {
                    return
                }
                // Counts as logged in only when the cookie exists and its value, lowercased with
                // Locale.US so that locale case rules can't alter it, equals "logged_in".
                val isLoggedIn = (cookies.containsKey("joomla_user_state")) && (cookies["joomla_user_state"]?.lowercase(Locale.US) == "logged_in")
                if (!isLoggedIn) {
                    // The same three URL markers are exempt, so those pages stay open without a
                    // session.
                    if (!(url.contains("remind") || url.contains("reset") || url.contains("altacliente"))) {
                        openLoginPage()
                    }
                }
                //Code to disable zoom

                view.loadUrl("javascript:(function() { " + "var meta = document.createElement('meta');" + "meta.name = 'viewport';" + "meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';" + "var head = document.getElementsByTagName('head')[0]; " + "head.appendChild(meta);"
                        + "document.getElementsByTagName('html')[0].style.backgroundColor = '#F3F3F3';"
                        +"})()"
                )
                // Each element is removed only if getElementById finds it, so pages that lack one
                // don't throw.
                view.loadUrl("javascript:(function() { var footer = document.getElementById('footerScroll');" +
                        "if (footer) { footer.remove(); }" +"var feedbackButton = document.getElementById('feedback-button');" +
                        "if (feedbackButton) { feedbackButton.remove(); }" +"var invoiceDownloadButton = document.getElementById('boton-descarga-factura');" +
                        "if (invoiceDownloadButton) { invoiceDownloadButton.remove(); }" +"var orderCsvGenerateButton = document.getElementById('btn_download_order_csv');" +
                        "if (orderCsvGenerateButton) { orderCsvGenerateButton.remove(); }"+"})()")
                // Other pages wait 500 ms before the overlay goes, while the three exempt kinds
                // close after 0 ms.
                val isRegisterDomain =
                    url.contains("remind") || url.contains("reset") || url.contains("altacliente")
                if (!isRegisterDomain) {
                    closeLoadingScreen(true)
                }else{
                    closeLoadingScreen(false)
                }
            }

            @SuppressLint("DefaultLocale")
            override fun shouldOverrideUrlLoading(
                view: WebView, url: String
            ): Boolean { //PDF files are opened outside the app
                // endsWith is case-sensitive, so a link ending in ".PDF" loads inside the WebView.
                // Returning true stops the WebView from loading the link, and no overlay is shown
                // for it.
                if (url.endsWith(".pdf")) {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(i)
                    return true
                } else {
                    // The overlay shown here is cleared when onPageFinished calls
                    // closeLoadingScreen.
                    openLoadingScreen()
                    return false // Let the WebView handle it
                }
            }

            // Parses the "name=value; name2=value2" string that CookieManager returns for the URL.
            // Names are trimmed of the space after each ';', a bare name maps to "", and a
            // repeated name keeps its last value. For example, "a=1; b" gives {a=1, b=}, and a
            // null string gives an empty map.
            private fun getCookies(siteName: String): Map<String, String> {
                val cookieManager = CookieManager.getInstance()
                val dictionary = mutableMapOf<String, String>()

                val cookies = cookieManager.getCookie(siteName)
                if (cookies != null) {
                    val pairs = cookies.split(";").dropLastWhile { it.isEmpty() }
                    for (pair in pairs) {
                        val nameAndValue = pair.split("=").dropLastWhile { it.isEmpty() }
                        if (nameAndValue.size >= 2) {
                            dictionary[nameAndValue[0].trim()] = nameAndValue[1]
                        } else if (nameAndValue.size == 1) {
                            dictionary[nameAndValue[0].trim()] = ""
                        }
                    }
                }

                return dictionary
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                // History updates are intentionally ignored
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // No new WebView is created; returning false declines the window. The link under the
            // touch point opens in an external app instead; with no link there, nothing opens.
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // extra holds the URL of what lies under the last touch, if there is one.
                val result = view.hitTestResult
                val data = result.extra ?: return false
                val context = view.context
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
                context.startActivity(browserIntent)
                return false
            }
        }

        // Each download is handed to whatever app handles ACTION_VIEW for the URL; the WebView
        // saves nothing itself.
        webView.setDownloadListener { url, _, _, _, _ ->
            //intent to open that file
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        }

        // Extras from the launching activity choose the first page. "externalLogin" together with
        // LoginJSON POSTs the JSON bytes to the login task under BASE_URL, and URLs with reset,
        // remind or altacliente load by GET.
        val url = intent.getStringExtra("URL")
        val loginDataJSON = intent.getStringExtra("LoginJSON")
        if (url != null) {
            if(url.contains("externalLogin") && loginDataJSON != null) {
                webView.postUrl("${BASE_URL}login?task=user.externalLogin", loginDataJSON.toByteArray())
            }
            if (url.contains("reset") || url.contains("remind") || url.contains("altacliente")) {
                webView.loadUrl(url)
            }
        }

    }

    /**
     * History navigation doesn't pass through shouldOverrideUrlLoading, so the overlay is shown
     * here; onPageFinished hides it again.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            openLoadingScreen()
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Stores the WebView's back/forward list in the same bundle that onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }

    private fun isTablet(context: Context): Boolean {
        // The masked size values rise from small to xlarge, so both LARGE and XLARGE count as
        // tablets.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Hides both prompts and reloads without reshowing the overlay; when the reload finishes,
     * onPageFinished calls closeLoadingScreen.
     */
    private fun refreshWebView(){
        tvSlowCon.visibility = View.GONE
        tvRefresh.visibility = View.GONE
        webView.reload()
    }

    private fun closeLoadingScreen(waitForRender: Boolean) {
        // With a delay of 0 the runnable still waits for the next handler turn, which comes after
        // the current WebView callback returns.
        mHandler.postDelayed(object: Runnable{
            override fun run() {
                loadingIcon.clearAnimation()
                loadingIcon.visibility = View.GONE
                webView.visibility = View.VISIBLE
                //Reset refresh button and loading message
                mHandler.removeCallbacks(showSlowConnectionMessage)
                mHandler.removeCallbacks(showRefresh)
                tvRefresh.visibility = View.GONE
                tvSlowCon.visibility = View.GONE
                //Status Bar Color rollback color and color mode
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val window = this@MainActivity.window
                    val decorView = window.decorView
                    val wic = WindowInsetsControllerCompat(window, decorView)
                    // Restores the colored bar with light icons off, undoing the white bar set in
                    // openLoadingScreen.
                    window.statusBarColor = Color.parseColor("#B96072")
                    wic.isAppearanceLightStatusBars = false
                }

            }

        },if (waitForRender) 500 else 0)

    }
    private fun openLoadingScreen() {
        val rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh)
        webView.visibility = View.GONE
        loadingIcon.visibility = View.VISIBLE
        loadingIcon.startAnimation(rotation)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val wic = WindowInsetsControllerCompat(window, decorView)
            window.statusBarColor = Color.WHITE
//Black status bar icons
            wic.isAppearanceLightStatusBars = true
        }

        // Each call posts another copy; if the page never finishes, the message shows after 5 s
        // and refresh after 9 s.
        mHandler.postDelayed(showSlowConnectionMessage, 5000)
    }

    private fun openLoginPage() {
        // The biometry flag is written with commit(), so it is on disk before LoginActivity
        // starts. NEW_TASK with CLEAR_TASK removes this activity from the stack. It opens once, whether
        // page start or page finish asks first.
        if (loginPageOpened) return
        loginPageOpened = true
        // The flag is only ever set to true here, right before LoginActivity starts.
        val sharedPref = getSharedPreferences("visiotech_app_login_info", MODE_PRIVATE)
        val editor = sharedPref.edit()
        val intent = Intent(applicationContext,LoginActivity::class.java)
        intent.flags   = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        editor.putBoolean("visiotech_app_biometry", true)
        editor.commit()
        startActivity(intent)
    }
}
