/*
 * Signs a user in with typed credentials, with credentials saved from an earlier successful login,
 * or through a biometric prompt that reuses those saved credentials. onCreate wires every button
 * and link, then reads one shared-preferences file to choose between an automatic login, showing
 * the biometric link, or hiding it. Every successful path ends in the private launch helper, which
 * writes the credentials back to that file and opens MainActivity on an external-login URL in a
 * fresh task. The help links instead open MainActivity with only a "URL" extra.
 */
package com.wellafen.app.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt

import com.wellafen.app.R
import com.wellafen.app.constants.BASE_URL
import com.wellafen.app.providers.BiometricLoginProvider
import com.wellafen.app.providers.LoginProvider

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {
    private val classTag = "LoginActivity.kt"

    /**
     * Hilt fills this during super.onCreate, so it is set before any listener or the automatic
     * login below can use it.
     */
    @Inject
    lateinit var loginProvider: LoginProvider

    /**
     * Runs on the main dispatcher so code after loginAsync can show toasts and start activities
     * directly. onDestroy cancels it, so a login still pending when the activity goes away never
     * launches MainActivity.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Starts true, so the first tap on the reveal button shows the password.
     */
    private var passwordHidden = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Log.d(classTag, "Creating activity")

        val etUsername = findViewById<EditText>(R.id.input_email)
        val etPassword = findViewById<EditText>(R.id.input_password)
        // The file name and the key strings must match those in the launch helper, which writes
        // what this file later reads back.
        val sharedPreferences = this.getSharedPreferences(
            "visiotech_app_login_info",
            Context.MODE_PRIVATE
        )

        // LOGIN
        findViewById<Button>(R.id.btn_login).apply {
            setOnClickListener {
                scope.launch {
                    Log.i(classTag, "Login button clicked")
                    // Both fields are read when the button is clicked, not when onCreate runs, so
                    // the current text is sent.
                    val success = loginProvider.loginAsync(
                        etUsername.text.toString(),
                        etPassword.text.toString()
                    )
                    if (success) {
                        startVisiotechStore(
                            etUsername.text.toString(),
                            etPassword.text.toString()
                        )
                        sharedPreferences
                            .edit()
                            .putBoolean("visiotech_app_biometry", false)
                            .apply()
                    } else {
                        // On failure the fields keep their text, so the user can correct them and
                        // retry.
                        Toast.makeText(
                            this@LoginActivity,
                            R.string.activity_login_error_login,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }

        // VER CONTRASEÑA

        findViewById<ImageButton>(R.id.btn_unveil).apply {
            setOnClickListener {
                // The flag flips first, so the branch below applies the new state.
                passwordHidden = !passwordHidden
                // The caret position is saved before inputType changes and restored after it, so
                // toggling visibility leaves the cursor in place.
                val selection = etPassword.selectionStart
                if (passwordHidden) {
                    setImageResource(R.drawable.ic_unveil)
                    // The text class combined with the password variation gives a masked field.
                    etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    etPassword.setSelection(selection)
                } else {
                    setImageResource(R.drawable.ic_veil)
                    etPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    etPassword.setSelection(selection)
                }
            }
        }

        // NO RECUERDO CONTRASEÑA

        findViewById<TextView>(R.id.link_signup_password).apply {
            // The three links below share one pattern: MainActivity gets the page to open from the
            // "URL" extra, built as BASE_URL plus a path and query.
            setOnClickListener {
                val intent = Intent(
                    this@LoginActivity,
                    MainActivity::class.java
                )
                intent.putExtra(
                    "URL",
                    "${BASE_URL}login?view=reset"
                )
                startActivity(intent)
            }
        }

        // NO RECUERDO USUARIO

        findViewById<TextView>(R.id.link_signup_username).apply {
            setOnClickListener {
                val intent = Intent(
                    this@LoginActivity,
                    MainActivity::class.java
                )
                intent.putExtra(
                    "URL",
                    "${BASE_URL}login?view=remind"
                )
                startActivity(intent)
            }
        }

        // REGISTRO

        findViewById<TextView>(R.id.link_register).apply {
            setOnClickListener {
                val intent = Intent(
                    this@LoginActivity,
                    MainActivity::class.java
                )
                intent.putExtra(
                    "URL",
                    "${BASE_URL}?option=com_altacliente&view=altacliente"
                )
                startActivity(intent)
            }
        }

        // INICIO

        val username = sharedPreferences
            .getString(
                "visiotech_app_username",
                "DEFAULT"
            ) ?: "DEFAULT"

        // A missing value becomes the literal "DEFAULT", which marks "no saved login". The elvis
        // makes the stored value a non-null String for the comparisons further down.
        val password = sharedPreferences
            .getString(
                "visiotech_app_password",
                "DEFAULT"
            ) ?: "DEFAULT"

        // Defaults to false when the key has never been written.
        val biometry = sharedPreferences
            .getBoolean(
                "visiotech_app_biometry",
                false
            )

        // Biometric Code

        val biometricView = findViewById<TextView>(R.id.link_biometry)
        val biometricLoginProvider = BiometricLoginProvider(this.applicationContext)

        // This listener is attached even when the link is hidden later. It checks biometric
        // availability again on each click.
        biometricView.setOnClickListener {
            Log.i(classTag, "Biometric login clicked")
            when (biometricLoginProvider.canAuthenticate()) {
                // Retornará 0 si el dispositivo puede usar la autenticación biométrica
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    val promptInfo = biometricLoginProvider.buildBiometricPrompt()
                    // Only success is overridden. Errors, cancellations and failed matches fall
                    // through to the callback's empty default methods, so the user stays on this
                    // screen.
                    val biometricPrompt = BiometricPrompt(
                        this,
                        biometricLoginProvider.executor,
                        object : BiometricPrompt.AuthenticationCallback() {
                            override fun onAuthenticationSucceeded(
                                result: BiometricPrompt.AuthenticationResult
                            ) {
                                super.onAuthenticationSucceeded(result)
                                sharedPreferences
                                    .edit()
                                    .putBoolean("visiotech_app_biometry", false)
                                    .apply()
                                // These are the values captured when onCreate ran. With nothing
                                // saved, both are "DEFAULT".
                                startVisiotechStore(username, password)
                            }
                        })
                    // This call is what does the actual authentication
                    // The prompt's contents got built using BiometricPrompt.PromptInfo
                    biometricPrompt.authenticate(promptInfo)
                }
                // Retornará 1 si el hardware biométrico no se puede usar temporalmente
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    // Each unavailable status shows its own message and starts no prompt.
                    Toast.makeText(
                        this,
                        R.string.biometric_login_error_unavailable,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Retornará 12 si el hardware biométrico no está presente
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                    Toast.makeText(
                        this,
                        R.string.biometric_login_error_no_hardware,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Retornará 11 si el hardware no está configurado
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    Toast.makeText(
                        this,
                        R.string.biometric_login_error_not_configured,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Retornará -2 si el dispositivo no soporta autenticación biométrica
                BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> {
                    Toast.makeText(
                        this,
                        R.string.biometric_login_error_not_supported,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Retornará un error no definido
                else -> {
                    Toast.makeText(
                        this,
                        R.string.biometric_login_error_unknown,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        // Three cases are possible. With a saved username and biometry false, the app logs in
        // silently. With a saved username, biometry true, API 23 or above and usable biometrics,
        // the biometric link is shown. Otherwise the link is hidden. For example, on first launch
        // the username is "DEFAULT", so the last branch runs.
        if (
            username != "DEFAULT" &&
            !biometry
        ) {
            scope.launch {
                // A failed automatic login shows nothing and leaves the user on the form.
                val success = loginProvider.loginAsync(username, password)
                if (success) {
                    startVisiotechStore(username, password)
                }
            }
        } else if (
            username != "DEFAULT" &&
            biometry &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            biometricLoginProvider.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        ) {
            findViewById<TextView>(R.id.link_biometry).apply {
                visibility = TextView.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.link_biometry).apply {
                visibility = TextView.GONE
            }
        }
    }

    /**
     * Back closes the login screen directly.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        // Pending login coroutines are cancelled before the activity is torn down.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Saves the credentials and opens MainActivity, which performs the web login using the JSON
     * and URL extras.
     */
    private fun startVisiotechStore(username: String, password: String) {
        val intent = Intent(
            applicationContext,
            MainActivity::class.java
        )
        // Writing these keys means the next onCreate finds a saved username and, with biometry
        // false, logs in automatically.
        val sharedPreferences = this@LoginActivity.getSharedPreferences(
            "visiotech_app_login_info",
            Context.MODE_PRIVATE
        ).edit()
        sharedPreferences.putString(
            "visiotech_app_username",
            username
        )
        sharedPreferences.putString(
            "visiotech_app_password",
            password
        )

        sharedPreferences.putBoolean(
            "visiotech_app_biometry",
            false
        )
        // apply writes asynchronously, so the values are not guaranteed to be on disk when
        // MainActivity starts.
        sharedPreferences.apply()
        // Built with JSONObject so quotes or backslashes in the credentials are escaped
        intent.putExtra(
            "LoginJSON",
            JSONObject()
                .put("username", username)
                .put("password", password)
                .toString()
        )
        // This URL targets the external-login task. MainActivity is expected to pair it with the
        // LoginJSON extra.
        intent.putExtra(
            "URL",
            "${BASE_URL}login?task=user.externalLogin"
        )
        // CLEAR_TASK works only together with NEW_TASK. Combined, they remove this activity and
        // the rest of the task, so Back from MainActivity does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
